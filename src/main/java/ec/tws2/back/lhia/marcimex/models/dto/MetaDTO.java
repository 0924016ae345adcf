/*
 * Lombok data holder for file content and its type, with fields for both Base64 text and raw
 * bytes.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MetaDTO {
    private String contentType;
    private String fileContentBase64;
    private byte[] fileContentBytes;
}
