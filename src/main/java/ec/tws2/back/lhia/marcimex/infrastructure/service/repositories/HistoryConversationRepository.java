/*
 * Declares conversation-history export: one void process method and two download methods. The
 * download methods take a HistoryConversationBotRequest and return ResponseEntity<?>.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.request.HistoryConversationBotRequest;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface HistoryConversationRepository {
    /**
     * Returns void, so the export's outcome is visible only through side effects. The date and
     * fechaFin values arrive as raw Strings, which leaves parsing to the implementation.
     */
    void processExportConversation(String userId,String email, String nombre, String date, String fechaFin, List<HistoryConversationBotRequest> listHistory);
    ResponseEntity<?> exportConversationDownloadFile(HistoryConversationBotRequest request);
    ResponseEntity<?> exportConversationDownloadMetaFile(HistoryConversationBotRequest request);
}
