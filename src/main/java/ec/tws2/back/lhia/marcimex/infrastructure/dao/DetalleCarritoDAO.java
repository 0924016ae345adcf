/*
 * Spring Data repository with standard CRUD and paging for DetalleCarrito entities.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.DetalleCarrito;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DetalleCarritoDAO extends JpaRepository<DetalleCarrito, Long> {
}
