/*
 * Routes three chat endpoints under /api/lhia to the conversation facade and returns whatever the
 * facade builds, either as a plain map or as a full response entity.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.facade.ConversationFacade;
import ec.tws2.back.lhia.marcimex.models.data.LhiaRequest;
import ec.tws2.back.lhia.marcimex.models.request.QuestionFlowRequest;
import ec.tws2.back.lhia.marcimex.models.request.QuestionRequest;

import jakarta.validation.Valid;

import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lhia")
@AllArgsConstructor
public class LhiaController {

    private final ConversationFacade conversationFacade;
    @PostMapping(value = "/smartCorrection")
    @CrossOrigin
    public Map<String, Object> correctMessage(@Valid @ModelAttribute QuestionRequest request) {
        return conversationFacade.correctMessage(request);
    }
    /**
     * Takes a JSON body with no validation and no role check, unlike questionFlow.
     */
    @PostMapping(value = "/question")
    @CrossOrigin
    public Map<String, Object> questionLhia(@RequestBody LhiaRequest request) {

        return conversationFacade.questionLhia(request);
    }

    /**
     * hasRole('user') makes Spring Security require the ROLE_user authority before the method
     * runs; callers without it are denied.
     */
    @PostMapping(value = "/questionFlow")
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?>  getQuestionFlow(@RequestBody QuestionFlowRequest request) {
        return conversationFacade.getQuestionFlow(request);
    }
}
