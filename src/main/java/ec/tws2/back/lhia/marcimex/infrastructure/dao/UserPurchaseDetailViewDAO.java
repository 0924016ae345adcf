/*
 * Reads UserPurchaseDetailView rows by last interaction date within an inclusive window. The list
 * form is ordered newest first; the paged form has no fixed order beyond what the Pageable sort
 * supplies.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.view.UserPurchaseDetailView;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface UserPurchaseDetailViewDAO extends JpaRepository<UserPurchaseDetailView, Long> {
  List<UserPurchaseDetailView> findByLastInteractionDateBetweenOrderByLastInteractionDateDesc(
    LocalDateTime start, LocalDateTime end);

  Page<UserPurchaseDetailView> findByLastInteractionDateBetween(
    LocalDateTime since, LocalDateTime until, Pageable pageable);
}
