/*
 * Summary of one purchase: id, total amount, payment method, date, a completion flag and its
 * products as a list of strings.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CompraResumenDTO {
    private Long idCompra;
    private Double montoTotal;
    private String metodoPago;
    private Date fecha;
    private Boolean completada;
    private List<String> productos;
}
