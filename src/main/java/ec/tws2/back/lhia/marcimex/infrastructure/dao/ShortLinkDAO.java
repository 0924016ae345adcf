/*
 * Resolves a ShortLink by its code, giving empty when no link has that code, besides the standard
 * CRUD methods.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.ShortLink;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ShortLinkDAO extends JpaRepository<ShortLink, Long> {
  Optional<ShortLink> findByCode(String code);
}
