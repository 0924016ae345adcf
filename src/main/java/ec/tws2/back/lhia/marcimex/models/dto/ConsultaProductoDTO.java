/*
 * A product query entry: the product as text, its productId and the date.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConsultaProductoDTO {
    private String producto;
    private Long productId;
    private Date fecha;
}
