/*
 * Lombok data bean for an email: destinatarios list, asunto, contenido with its contentisHtml
 * flag, codigoEmail and a list of FileVoucher archivos.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EmailVoucher {
    private List<String> destinatarios;
    private boolean contentisHtml;
    private String asunto;
    private String contenido;
    private String codigoEmail;
    private List<FileVoucher> archivos;

}
