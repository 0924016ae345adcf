/*
 * Lombok data holder for one client row in a list, with every value, the last-interaction time
 * included, kept as plain text.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ClienteListaDTO {
    private String numeroCelular;
    private String nombreUsuario;
    private String ultimoCanal;
    private String fechaUltimaInteraccion;
}
