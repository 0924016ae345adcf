package ec.tws2.back.lhia.marcimex.models.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Archivo adjunto de un correo (nombre y contenido en base64).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileVoucher {
    private String fileName;
    private String fileBase64;
}
