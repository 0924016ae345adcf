/*
 * Declares two calls that each return an untyped Map<String, Object>, one for a QuestionRequest
 * and one for a LhiaRequest. Callers must know the keys in order to read the results.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.LhiaRequest;
import ec.tws2.back.lhia.marcimex.models.request.QuestionRequest;

import java.util.Map;

public interface OpenAiClientRepository {
    Map<String, Object> correctMessage(QuestionRequest request);
    Map<String, Object> questionLhia(LhiaRequest request);
}
