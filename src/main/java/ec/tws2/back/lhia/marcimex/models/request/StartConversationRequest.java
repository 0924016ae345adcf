/*
 * Lombok @Data holder of six String fields; platform is plain text, not the Platform enum.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import lombok.Data;

@Data
public class StartConversationRequest {
    private String identification;
    private String user;
    private String platformId;
    private String platform;
    private String rol;
    private String messageInitial;
}
