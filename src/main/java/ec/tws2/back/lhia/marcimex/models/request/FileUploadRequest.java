/*
 * Lombok @Data holder for a base64 payload, its content type and its target folder.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import lombok.Data;

@Data
public class FileUploadRequest {
    private String base64;
    private String contentType;
    private String folder;
}
