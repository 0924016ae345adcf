/*
 * Declares an empty interface; implementing classes get no operations from it.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

public interface PurchaseDetailRepository {
}
