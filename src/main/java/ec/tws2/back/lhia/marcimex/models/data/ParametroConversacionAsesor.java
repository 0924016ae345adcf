package ec.tws2.back.lhia.marcimex.models.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Cuerpo de la consulta de mensajes de una sala al servicio de chat con el asesor.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParametroConversacionAsesor {
    private String roomId;
}
