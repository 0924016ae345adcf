/*
 * Declares one query that returns ConversationLastPurchaseView rows for two int parameters, dias
 * and valor.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.view.ConversationLastPurchaseView;

import java.util.List;

public interface ConversationLastPurchaseRepository {
    List<ConversationLastPurchaseView> findConversationLastPurchase(int dias, int valor);
}
