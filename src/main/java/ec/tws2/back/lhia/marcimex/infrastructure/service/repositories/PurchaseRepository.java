/*
 * Declares Purchase storage and queries: single and bulk saves, a paged listing between two Dates,
 * per-user activity saving, totals and counts between LocalDates, a LocalDateTime range listing,
 * and lookups by orderFormId. The date types differ by method (Date, LocalDate, LocalDateTime), so
 * callers must convert to the type each signature expects.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.ActivitySaveDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;

public interface PurchaseRepository {
    List<Purchase> saveAll(List<Purchase> purchase);
    Purchase saveEntity(Purchase purchase);
    /**
     * Unlike saveEntity, which returns the Purchase, this returns a ResponseResult inside a
     * ResponseEntity.
     */
    ResponseEntity<ResponseResult<?>> save(Purchase purchase);
    /**
     * Selects the page with int index and limit instead of a Pageable, and returns a Spring Page.
     */
    Page<Purchase> findListPurchase(Date date, Date dateFin, int index, int limit);
    ResponseEntity<ResponseResult<?>> saveActivity(ActivitySaveDTO request, String userId);
    ResponseEntity<?> getTotalAmountBetweenDates(LocalDate startDate, LocalDate endDate);
    ResponseEntity<?> getCountBetweenDates(LocalDate startDate, LocalDate endDate);
    List<Purchase> findAllInRange(LocalDateTime startDate, LocalDateTime endDate);

    /**
     * The single-id lookup returns Optional, while the multi-id lookup returns a List that is
     * empty when nothing matches.
     */
    Optional<Purchase> findNotPurchasedByOrderFormId(String orderFormId);
    List<Purchase> findNotInvoicedByOrderFormIds(List<String> orderFormId);

}
