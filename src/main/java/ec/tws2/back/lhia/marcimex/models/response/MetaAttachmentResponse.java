/*
 * Holds attachment metadata fields; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package ec.tws2.back.lhia.marcimex.models.response;

import lombok.Data;

@Data
public class MetaAttachmentResponse {
    private String url;
    private String mime_type;
    private String sha256;
    private long file_size;
    private String id;
    private String messaging_product;
}
