/*
 * Updates a stored prompt through a PUT that requires a JSON body and the ROLE_user authority; the
 * id comes from the path and the entity from the body.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PromptRepository;
import ec.tws2.back.lhia.marcimex.models.entity.TPrompt;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("prompt")
@AllArgsConstructor
public class PromptController {
    private final PromptRepository promptRepository;

    @PutMapping(value = "updatePrompt/{id}", consumes = "application/json")
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> putUpdatePrompt( @PathVariable Long id,  @RequestBody TPrompt  entity) {
        return promptRepository.putUpdatePrompt(id, entity);
    }
}
