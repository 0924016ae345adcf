/*
 * Carries a conversation id and canal code with Lombok-generated accessors.
 */
package ec.tws2.back.lhia.marcimex.models.response;

import lombok.Data;

@Data
public class StartConversationResponse {
    Long idConversation;
    String canalCode;
}
