/*
 * Lists active channels through a derived query on the active flag, returning CanalResume
 * projections instead of full TCanal entities.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.TCanal;
import ec.tws2.back.lhia.marcimex.models.projection.CanalResume;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CanalDAO extends JpaRepository<TCanal, Integer> {
    List<CanalResume> findByActiveTrue();
}
