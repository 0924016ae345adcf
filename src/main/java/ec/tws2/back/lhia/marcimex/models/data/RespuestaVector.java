package ec.tws2.back.lhia.marcimex.models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Respuesta del servicio de búsqueda vectorial de productos: {@code contenido} lleva un producto
 * por línea, en la forma que lee ProductVectorMapper.transformarRespuestaALista.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class RespuestaVector {
    private String contenido;
}
