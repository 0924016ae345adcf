/*
 * Gives CRUD, paging and sorting over PurchaseDetail rows keyed by Long, with no added queries.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.PurchaseDetail;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PurchaseDetailDAO extends JpaRepository<PurchaseDetail, Long> {
}
