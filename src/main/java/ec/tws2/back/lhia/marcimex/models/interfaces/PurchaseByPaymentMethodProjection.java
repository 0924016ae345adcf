/*
 * Getter-only interface pairing a payment method label with its purchase count.
 */
package ec.tws2.back.lhia.marcimex.models.interfaces;

public interface PurchaseByPaymentMethodProjection {
    String getPaymentMethod();
    Long getTotalPurchases();
}
