/*
 * Marks the latest conversation for a platform id as handed to a human agent. It runs on the
 * applicationTaskExecutor pool, so the caller does not wait for the database write. Only the
 * REDIRECT_ASESOR event changes anything. The conversation is looked up through
 * ConversationRepository, flagged with the assignment time, and saved back.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.async;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ConversationRepository;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;

import java.time.LocalDateTime;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class LhiaConversationAsync {

    private static final Logger log = LoggerFactory.getLogger(LhiaConversationAsync.class);

    private final ConversationRepository conversationRepository;

    public LhiaConversationAsync(ConversationRepository conversationRepository) {
        this.conversationRepository = conversationRepository;
    }

    @Async("applicationTaskExecutor")
    public void saveMarkConversationAgent(String messageLhia, String idPlatform) {
        try {
            // The constant is on the left of equals, so a null messageLhia is treated as an
            // ignored event instead of throwing.
            if (!"REDIRECT_ASESOR".equals(messageLhia)) {
                log.debug("saveConversationAgent ignored: event={}, idPlatform={}", messageLhia, idPlatform);
                return;
            }
            // If nothing matches idPlatform, the method logs a warning and returns without writing
            // anything.
            Optional<Conversacion> conversationOpt = conversationRepository.getConversationByIdentificationLast(idPlatform);
            if (conversationOpt.isEmpty()) {
                log.warn("saveConversationAgent: conversation not found. idPlatform={}", idPlatform);
                return;
            }
            Conversacion conversation = conversationOpt.get();
            conversation.setAsignadoAgente(true);
            // LocalDateTime.now() uses the server's default time zone and carries no offset.
            conversation.setFechaAsignacionAgente(LocalDateTime.now());
            conversationRepository.save(conversation);
            log.info("saveConversationAgent: assigned agent successfully. idPlatform={} uuid={}", idPlatform, conversation.getIdentificador());
        } catch (Exception e) {
            log.error("saveConversationAgent failed. idPlatform={}", idPlatform, e);
            // The exception is rethrown after logging. Because the method is void and runs
            // asynchronously, it reaches Spring's async uncaught-exception handler, not the
            // original caller.
            throw e;
        }
    }
}
