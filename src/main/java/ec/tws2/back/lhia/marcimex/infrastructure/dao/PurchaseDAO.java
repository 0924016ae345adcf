/*
 * Spring Data repository for Purchase rows, used for lookups and for reporting over a time window.
 * The entity queries page or list purchases, or pick the newest purchase that matches a
 * conversation or platform with given completed and status flags. The native queries total
 * amounts, count purchases and bucket them by hour, day, payment method or advisor redirect.
 * Window bounds differ by method: most include both ends, while the two url_purchase aggregates
 * treat the end as exclusive. The native queries name the lhia_marcimex schema directly, so they
 * do not go through the entity mapping.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.Purchase;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseByPaymentMethodProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseDailySummaryProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseHourRangeProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.RedirectSummaryProjection;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PurchaseDAO extends JpaRepository<Purchase, Long> {

  /**
   * Both bounds are inclusive, and sorting by id keeps page boundaries stable while rows are added
   * with later ids.
   */
  @Query("SELECT p FROM Purchase p WHERE p.createdAt >= :startDate AND p.createdAt <= :endDate ORDER BY p.id ASC")
  Page<Purchase> findListPurchase(@Param("startDate") Date startDate,
                                  @Param("endDate") Date endDate, Pageable pageable);

  /**
   * Derived query that returns the matching row with the highest id, so the latest purchase wins
   * when several match, or empty when none do.
   */
  Optional<Purchase> findTopByConversationIdAndPlatformIdAndCompletedAndStatusOrderByIdDesc(String conversationId, String platformId,
                                                                                            boolean completed, boolean status);

  /**
   * Same newest-by-id rule as above, without the conversation filter.
   */
  Optional<Purchase> findTopByPlatformIdAndCompletedAndStatusOrderByIdDesc(String platformId, boolean completed, boolean status);

  /**
   * Counts only rows whose url_purchase holds more than whitespace, over a half-open window:
   * midnight of one day to midnight of the next covers exactly one day without double-counting the
   * boundary. COALESCE turns an empty match into 0 instead of null.
   */
  @Query(value = """
        SELECT COALESCE(SUM(total_amount), 0)
        FROM lhia_marcimex.t_purchase
        WHERE url_purchase IS NOT NULL
          AND TRIM(url_purchase) <> ''
          AND created_at >= :startDate
          AND created_at < :endDate
        """, nativeQuery = true)
  BigDecimal getTotalAmountBetweenDates(@Param("startDate") LocalDateTime startDate,
                                        @Param("endDate") LocalDateTime endDate);

  /**
   * Uses the same filter and half-open window as the sum above, so the two results describe the
   * same set of rows; COUNT gives 0 on no match.
   */
  @Query(value = """
        SELECT COUNT(id)
        FROM lhia_marcimex.t_purchase
        WHERE url_purchase IS NOT NULL
          AND TRIM(url_purchase) <> ''
          AND created_at >= :startDate
          AND created_at < :endDate
        """, nativeQuery = true)
  Long getCountBetweenDates(@Param("startDate") LocalDateTime startDate,
                            @Param("endDate") LocalDateTime endDate);

  /**
   * BETWEEN includes both ends, and the whole result is loaded into memory.
   */
  @Query("SELECT p FROM Purchase p WHERE p.createdAt BETWEEN :start AND :end")
  List<Purchase> findAllInRange(@Param("start") LocalDateTime start,
                                @Param("end") LocalDateTime end);

  /**
   * Hours map to four six-hour slots, so a purchase at 14:30 has hour 14 and lands in AFTERNOON,
   * '12:00–17:59'. Rows with status false still pass the WHERE but count in no column, so a slot
   * holding only such rows shows zeros. Slots with no rows are absent. Sorting is alphabetical by
   * slot name: AFTERNOON, DAWN, MORNING, NIGHT.
   */
  @Query(value = """
        SELECT 
          CASE 
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 0 AND 5 THEN 'DAWN'
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 6 AND 11 THEN 'MORNING'
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 12 AND 17 THEN 'AFTERNOON'
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 18 AND 23 THEN 'NIGHT'
          END AS timeSlot,

          CASE 
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 0 AND 5 THEN '00:00–05:59'
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 6 AND 11 THEN '06:00–11:59'
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 12 AND 17 THEN '12:00–17:59'
            WHEN EXTRACT(HOUR FROM created_at) BETWEEN 18 AND 23 THEN '18:00–23:59'
          END AS timeRange,

          COUNT(*) FILTER (WHERE status = true) AS totalStarted,
          COUNT(*) FILTER (WHERE status = true AND completed = true) AS totalCompleted,
          COUNT(*) FILTER (WHERE status = true AND completed = false) AS totalNotCompleted
        FROM lhia_marcimex.t_purchase
        WHERE created_at BETWEEN :startDate AND :endDate
        GROUP BY timeSlot, timeRange
        ORDER BY timeSlot
        """, nativeQuery = true)
  List<PurchaseHourRangeProjection> getPurchasesByHourRange(@Param("startDate") LocalDateTime startDate,
                                                            @Param("endDate") LocalDateTime endDate);

  /**
   * Groups by calendar date and counts every row regardless of status or completed. totalAmount is
   * null for a day on which every total_amount is null.
   */
  @Query(value = """
        SELECT 
        DATE(created_at) AS date,
        COUNT(*) AS totalStarted,
        SUM(total_amount) AS totalAmount
        FROM lhia_marcimex.t_purchase
        WHERE created_at BETWEEN :startDate AND :endDate
        GROUP BY date
        ORDER BY date
        """, nativeQuery = true)
  List<PurchaseDailySummaryProjection> getDailySummaryProjection(@Param("startDate") LocalDateTime startDate,
                                                                 @Param("endDate") LocalDateTime endDate);

  /**
   * Rows with a null payment_method form one group of their own. The method used most comes first.
   */
  @Query(value = """
      SELECT 
        payment_method AS paymentMethod,
        COUNT(*) AS totalPurchases
      FROM lhia_marcimex.t_purchase
      WHERE created_at BETWEEN :startDate AND :endDate
      GROUP BY payment_method
      ORDER BY totalPurchases DESC
      """, nativeQuery = true)
  List<PurchaseByPaymentMethodProjection> getPurchasesByPaymentMethod(@Param("startDate") LocalDateTime startDate,
                                                                      @Param("endDate") LocalDateTime endDate);

  /**
   * totalPurchase counts every row in the window. The second column counts purchases whose
   * conversation has at least one detail message exactly equal to 'REDIRECT_ASESOR'. EXISTS stops
   * several such messages from counting one purchase more than once. Always one result row.
   */
  @Query(value = """
      SELECT 
        COUNT(*) AS totalPurchase,
        COUNT(DISTINCT tp.id) FILTER (
          WHERE EXISTS (
            SELECT 1
            FROM lhia_marcimex.t_conversacion tc
            JOIN lhia_marcimex.t_conversacion_detalle tcd 
              ON tcd.id_conversacion = tc.id_conversacion
            WHERE tc.identificador = tp.conversation_id
              AND tcd.mensaje = 'REDIRECT_ASESOR'
          )
        ) AS purchaseWithRedirectAsesor
      FROM lhia_marcimex.t_purchase tp
      WHERE tp.created_at BETWEEN :startDate AND :endDate
      """, nativeQuery = true)
  RedirectSummaryProjection getRedirectConversationToAsesor(@Param("startDate") LocalDateTime startDate,
                                                            @Param("endDate") LocalDateTime endDate);

  /**
   * Optional result: if more than one not-invoiced row shares the orderFormId, Spring Data throws
   * instead of choosing one.
   */
  @Query("""
        SELECT p
        FROM Purchase p
        WHERE p.orderFormId = :orderFormId
          AND p.invoiced = false
      """)
  Optional<Purchase> findNotInvoicedByOrderFormId(@Param("orderFormId") String orderFormId);

  /**
   * Batch form of the lookup above, returning every not-invoiced match for any listed id.
   */
  @Query("SELECT p FROM Purchase p WHERE p.orderFormId IN :orderFormIds AND p.invoiced = false")
  List<Purchase> findNotInvoicedByOrderFormIds(@Param("orderFormIds") List<String> orderFormIds);

  /**
   * Returns all purchases for the platform in no guaranteed order.
   */
  List<Purchase> findByPlatformId(String platformId);
}
