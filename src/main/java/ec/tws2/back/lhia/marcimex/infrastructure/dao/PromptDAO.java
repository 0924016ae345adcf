/*
 * Stores TPrompt entities and finds one by exact name, returning an empty Optional when none
 * exists.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.TPrompt;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PromptDAO extends JpaRepository<TPrompt, Long> {
    Optional<TPrompt> findByName(String name);
}
