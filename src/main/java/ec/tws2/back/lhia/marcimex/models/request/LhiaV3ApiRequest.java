/*
 * Lombok builds accessors and an all-fields constructor; Jackson writes uuidConversation as
 * uuid_conversation, and the other fields keep their names.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LhiaV3ApiRequest {
    @JsonProperty("uuid_conversation")
    private String uuidConversation;
    private String question;
    private int count;
    private String resumePurchase;

}
