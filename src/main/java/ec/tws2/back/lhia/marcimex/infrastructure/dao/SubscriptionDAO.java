/*
 * Manages Subscription rows: lists them by month and year, bumps a use counter, toggles the active
 * flag and fetches the newest subscription either as an entity or, restricted to VOUCHER type, as
 * a DTO.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Subscription;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SubscriptionDAO extends JpaRepository<Subscription, Long> {
  List<Subscription> findByMonthAndYear(Integer month, Integer year);

  /**
   * The increment happens inside the UPDATE, so concurrent callers do not lose counts. It needs an
   * open transaction and returns the number of rows changed, 0 for an unknown id. Entities already
   * loaded do not see the new value.
   */
  @Modifying
  @Query("UPDATE Subscription s SET s.countUse = s.countUse + 1 WHERE s.id = :id")
  int incrementCountUse(@Param("id") Long id);

  /**
   * Same transaction need and row-count result as above; the flag is written directly without
   * loading the entity.
   */
  @Modifying
  @Query("UPDATE Subscription s SET s.active = :active WHERE s.id = :id")
  int updateSubscriptionStatus(@Param("id") Long id, @Param("active") Boolean active);

  /**
   * Newest by createdAt across all types, unlike the DTO query below.
   */
  Optional<Subscription> findFirstByOrderByCreatedAtDesc();

  /**
   * Builds the DTO in the query and keeps only the newest VOUCHER subscription through LIMIT 1,
   * giving empty when none exists.
   */
  @Query(value = "SELECT new ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO(s.id, s.description, s.type, s.countFree, s.countUse, s.active, s.createdAt) FROM Subscription s WHERE s.type = 'VOUCHER' ORDER BY s.createdAt DESC LIMIT 1")
  Optional<SubscriptionDTO> findFirstSubscriptionAsDTOOrderByCreatedAtDesc();
}
