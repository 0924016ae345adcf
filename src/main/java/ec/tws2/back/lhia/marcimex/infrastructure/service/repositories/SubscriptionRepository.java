/*
 * Declares subscription access: the current subscription as an Optional, a use-count increment by
 * id, a status update, and the last subscription as a DTO.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionStatusDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Subscription;

import java.util.Optional;

public interface SubscriptionRepository {
    Optional<Subscription> getSubscriptionCurrent();
    boolean incrementCountUse(Long subscriptionId);
    /**
     * incrementCountUse returns a primitive boolean, whereas this returns a boxed Boolean, which
     * can also be null.
     */
    Boolean updateStatusSubscription(SubscriptionStatusDTO request);
    SubscriptionDTO getLastSubscription();
}
