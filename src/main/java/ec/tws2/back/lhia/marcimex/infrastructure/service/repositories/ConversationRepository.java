/*
 * Declares conversation operations: history lookup, unique-user counts over a Date range, starting
 * conversations, Conversacion lookups, agent assignment and saving. Both Conversacion lookups
 * return Optional, so callers must handle an absent conversation explicitly.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ConversationHistory;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.request.StartConversationRequest;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.http.ResponseEntity;

public interface ConversationRepository {
    ResponseEntity<ResponseResult<?>> getIdentificationLastConversationHistory(ConversationHistory request);
    /**
     * Returns a Map of String keys to Long counts for the from/to range; the signature does not
     * fix which keys are present.
     */
    Map<String, Long> getUniqueUserCount(Date from, Date to);
    ResponseEntity<?> startConversacion(StartConversationRequest request);
    Optional<Conversacion> findByIdentificador(String identificador);
    /**
     * Receives the candidate agent ids as a List<Long> and returns a primitive int, so the result
     * can never be null.
     */
    int assignIteratingAgent(List<Long> validAgentIds);
    /**
     * Has the same signature as the method of the same name on MarcimexRepository.
     */
    Optional<Conversacion> getConversationByIdentificationLast(String identificacion);
    Conversacion save(Conversacion conversation);
}
