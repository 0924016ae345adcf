/*
 * Lombok @Data holder pairing a Long conversation id with a question text.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import lombok.Data;

@Data
public class QuestionFlowRequest {
    private Long idConversation;
    private String questionMessage;
}
