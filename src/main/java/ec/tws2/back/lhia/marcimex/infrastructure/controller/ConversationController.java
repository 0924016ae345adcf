/*
 * Routes conversation requests to ConversationRepository. They cover the last conversation history
 * for a given identification, a count of unique users between two optional dates, and starting a
 * new conversation. Two handlers return the repository's ResponseEntity as is. The count returns a
 * bare map, which Spring serializes as the JSON body with status 200.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ConversationRepository;
import ec.tws2.back.lhia.marcimex.models.data.ConversationHistory;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.request.StartConversationRequest;

import java.util.Date;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("conversation")
@SuppressWarnings({"PMD.AtLeastOneConstructor",
        "PMD.LawOfDemeter"
})
public class ConversationController {

    private ConversationRepository conversationRepository;

    @PostMapping("history")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<ResponseResult<?>> getHistoryConversation(
            @RequestBody final ConversationHistory conversationHistory) {
        // The repository decides both the status and the ResponseResult body.
        return this.conversationRepository.getIdentificationLastConversationHistory(conversationHistory);
    }

    // The dates arrive as request fields fecha1 and fecha2; either may be omitted, in which case
    // null is passed to the repository.
    @PostMapping(value = "uniqueUserCount", produces = "application/json")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public Map<String, Long> getLastSubscription(
            @RequestParam(name = "fecha1", required = false) final Date date1,
            @RequestParam(name = "fecha2", required = false) final Date date2) {
        return this.conversationRepository.getUniqueUserCount(date1, date2);
    }


    @PostMapping(value = "/start", produces = "application/json")
    public ResponseEntity<?> conversacionStart(@RequestBody final StartConversationRequest request) {
        // The status and body the repository builds for the new conversation are returned
        // unchanged.
        return this.conversationRepository.startConversacion(request);
    }


    public ConversationController(final ConversationRepository conversationRepository) {
        this.conversationRepository = conversationRepository;

    }

}
