/*
 * Getter-only view of one day's row, with a start count and a summed BigDecimal amount.
 */
package ec.tws2.back.lhia.marcimex.models.interfaces;

import java.math.BigDecimal;
import java.time.LocalDate;

public interface PurchaseDailySummaryProjection {
    LocalDate getDate();

    Long getTotalStarted();

    BigDecimal getTotalAmount();
}
