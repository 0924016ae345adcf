/*
 * Declares purchase statistics over a LocalDate range: started-purchase totals, breakdowns by hour
 * range, by day and by payment method, and a redirect summary. It also returns per-user purchase
 * detail as a full list and as a page. Results come back as projection interfaces, DTOs or views,
 * so those types fix each method's shape. The CSV and paged detail methods share
 * UserPurchaseDetailView and differ only in whether a Pageable is applied.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.dto.PurchaseStatsDTO;
import ec.tws2.back.lhia.marcimex.models.dto.PurchasesDTO;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseByPaymentMethodProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseDailySummaryProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseHourRangeProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.RedirectSummaryProjection;
import ec.tws2.back.lhia.marcimex.models.view.UserPurchaseDetailView;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface PurchaseStatsRepository {
    PurchaseStatsDTO getTotalPurchasesStarted(LocalDate fechaInicio, LocalDate fechaFin);
    List<PurchaseHourRangeProjection> getPurchasesByHourRange(LocalDate fechaInicio, LocalDate fechaFin);
    List<PurchaseDailySummaryProjection> getDailySummaryProjection(LocalDate fechaInicio, LocalDate fechaFin);
    List<PurchaseByPaymentMethodProjection> getPurchasesByPaymentMethod(LocalDate fechaInicio, LocalDate fechaFin);
    /**
     * Returns one projection instead of a list, so the whole range is reduced to a single summary.
     */
    RedirectSummaryProjection getRedirectConversationToAsesor(LocalDate fechaInicio, LocalDate fechaFin);
    List<UserPurchaseDetailView> findUserPurchaseCSV(LocalDate fechaInicio, LocalDate fechaFin);
    Page<UserPurchaseDetailView> findUserPurchaseItem(LocalDate startDate, LocalDate endDate, Pageable pageable);
    /**
     * Unlike getTotalPurchasesStarted, which returns one PurchaseStatsDTO, this returns a list of
     * PurchasesDTO.
     */
    List<PurchasesDTO> getTotalPurchases(LocalDate fechaInicio, LocalDate fechaFin);
}
