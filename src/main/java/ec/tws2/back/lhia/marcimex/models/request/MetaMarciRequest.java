/*
 * Lombok gives a builder and accessors for six String fields; builder fields left unset stay null.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MetaMarciRequest {
    private String conversationId;
    private String callbackId;
    private String nick;
    private String initialMessage;
    private String event;
    private String tipo;
}
