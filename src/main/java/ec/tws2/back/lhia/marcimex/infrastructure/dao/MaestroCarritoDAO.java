/*
 * Spring Data repository with standard CRUD and paging for MaestroCarrito entities.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.MaestroCarrito;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MaestroCarritoDAO extends JpaRepository<MaestroCarrito, Long> {
}
