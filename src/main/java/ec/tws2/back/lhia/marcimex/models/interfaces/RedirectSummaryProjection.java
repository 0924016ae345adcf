/*
 * Getter-only pair of counts: all purchases and those reported by getPurchaseWithRedirectAsesor.
 */
package ec.tws2.back.lhia.marcimex.models.interfaces;

public interface RedirectSummaryProjection {
    Long getTotalPurchase();
    Long getPurchaseWithRedirectAsesor();
}
