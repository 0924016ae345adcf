/*
 * Lombok data holder summarising one client: name, phone, spending totals and nested lists of
 * purchases, interactions and product queries.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ClienteResumenDTO {
    private String nombre;
    private String telefono;
    /**
     * Boxed types, so the total and the count can be null when unset.
     */
    private Double totalGastado;
    private Integer numeroCompras;
    private List<CompraResumenDTO> compras;
    private List<InteraccionDTO> interacciones;
    private List<ConsultaProductoDTO> consultasProductos;
}
