/*
 * Looks up Rol rows, adding an exact match on descripcion that yields empty when no role has it.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.Rol;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RolDao extends JpaRepository<Rol, Long> {
  Optional<Rol> findByDescripcion(String descripcion);
}
