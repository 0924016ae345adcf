/*
 * Carries three purchase counters as one value; Lombok supplies accessors and an all-arguments
 * constructor, with no no-argument constructor.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PurchaseStatsDTO {
    private long totalPurchasesStarted;
    private long totalPurchasesCompleted;
    private long totalPurchasesNotCompleted;
}
