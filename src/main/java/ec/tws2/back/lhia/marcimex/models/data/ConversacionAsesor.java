package ec.tws2.back.lhia.marcimex.models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Un mensaje de la sala de chat con el asesor, tal como lo devuelve el servicio de chat.
 * {@code createdAt} viene en formato yyyy-MM-dd'T'HH:mm:ss.SSSSSS; un mensaje trae texto o URL.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversacionAsesor {
    private String createdAt;
    private String origin;
    private String text;
    private String url;
}
