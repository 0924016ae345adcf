/*
 * Passes conversation requests straight to two repositories and returns their results unchanged.
 * Message correction and LHIA questions go to OpenAiClientRepository, and the question flow goes
 * to LhiaRepository. The class holds no state besides these two injected collaborators.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.facade;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.LhiaRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.OpenAiClientRepository;
import ec.tws2.back.lhia.marcimex.models.data.LhiaRequest;
import ec.tws2.back.lhia.marcimex.models.request.QuestionFlowRequest;
import ec.tws2.back.lhia.marcimex.models.request.QuestionRequest;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class ConversationFacade {

    private static final Logger log = LoggerFactory.getLogger(ConversationFacade.class);
    private final LhiaRepository lhiaRep;
    private final OpenAiClientRepository openAiClientRepo;

    public ConversationFacade(LhiaRepository lhiaRep, OpenAiClientRepository openAiClientRepo) {
        this.lhiaRep = lhiaRep;
        this.openAiClientRepo = openAiClientRepo;
    }


    /**
     * The map comes back exactly as the repository built it, with no checks or logging added here.
     */
    public Map<String, Object> correctMessage(QuestionRequest request) {
        return openAiClientRepo.correctMessage(request);
    }

    public Map<String, Object> questionLhia(LhiaRequest request) {
        return openAiClientRepo.questionLhia(request);
    }


    /**
     * The repository builds the whole HTTP response, status and body included, and this method
     * returns it as is.
     */
    public ResponseEntity<?> getQuestionFlow(QuestionFlowRequest request) {
        return lhiaRep.getQuestionFlow(request);
    }

}
