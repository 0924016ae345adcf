/*
 * Declares TPrompt access: a direct lookup by name that returns the entity, plus lookup by name,
 * creation, and update by Long id, each returning ResponseEntity<?>.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.entity.TPrompt;

import org.springframework.http.ResponseEntity;

public interface PromptRepository {
    TPrompt findByName(String prompt);
    ResponseEntity<?> getFindByName(String name);
    ResponseEntity<?> postCreatePrompt(TPrompt prompt);
    ResponseEntity<?> putUpdatePrompt(Long id, TPrompt prompt);
}
