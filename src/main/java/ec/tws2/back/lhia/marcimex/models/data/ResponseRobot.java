package ec.tws2.back.lhia.marcimex.models.data;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Respuesta del bot: texto, conversación y productos encontrados.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseRobot {
    private String response;
    private String uuid;
    private List<ProductVectorial> listProductVectorial;
}
