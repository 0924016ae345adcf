/*
 * Two POST endpoints accept the same conversation-history request and pass it straight to the
 * repository. The repository builds the whole ResponseEntity, so status, headers and download body
 * are all set there. The first path calls the plain file export and the V2 path calls the meta
 * file export.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.HistoryConversationRepository;
import ec.tws2.back.lhia.marcimex.models.request.HistoryConversationBotRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("historyConversation")
public class HistoryConversationController {

    private final HistoryConversationRepository historyConversationRepository;

    @PostMapping(value = "/exportFileConversation")
    public ResponseEntity<?> exportFileConversation(@RequestBody HistoryConversationBotRequest request) {
        return historyConversationRepository.exportConversationDownloadFile(request);
    }

    @PostMapping(value = "/exportFileConversationV2")
    public ResponseEntity<?> exportMetaFileConversation(@RequestBody HistoryConversationBotRequest request) {
        return historyConversationRepository.exportConversationDownloadMetaFile(request);
    }

    /**
     * Constructor injection keeps the repository final, and Spring uses this constructor because
     * it is the only one.
     */
    public HistoryConversationController(final HistoryConversationRepository historyConversationRepository) {
        this.historyConversationRepository = historyConversationRepository;
    }
}
