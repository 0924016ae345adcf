/*
 * Declares three constants; valueOf lookups must match the uppercase names exactly.
 */
package ec.tws2.back.lhia.marcimex.models.enums;

public enum PurchaseType {
    ALL,
    CASH,
    CREDIT;
}
