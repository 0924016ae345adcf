/*
 * Declares one operation that maps a QuestionFlowRequest to a ResponseEntity with an untyped body.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.request.QuestionFlowRequest;

import org.springframework.http.ResponseEntity;

public interface LhiaRepository {
    ResponseEntity<?> getQuestionFlow(QuestionFlowRequest request);
}
