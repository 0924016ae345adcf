/*
 * Lombok @Data bean whose fields are all strings, so valor and fecha are kept as unparsed text.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import lombok.Data;

@Data
public class DepositConfirmation {
    private String nombreCliente;
    private String cedula;
    private String bancoEmisor;      // Banco de origen
    private String bancoReceptor;    // Banco de destino
    private String numeroComprobante;
    private String valor;
    private String fecha;
}
