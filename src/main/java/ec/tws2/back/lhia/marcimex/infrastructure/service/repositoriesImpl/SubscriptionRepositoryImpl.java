/*
 * Reads and updates subscription rows through the subscription DAO. getSubscriptionCurrent treats
 * the most recently created subscription as the current one and creates a VOUCHER subscription
 * when none exist. The counter and status updates report success only when exactly one row
 * changed. Errors from the DAO are logged at info level and turned into empty or false results
 * rather than thrown; getLastSubscription alone has no such handling.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.SubscriptionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.SubscriptionRepository;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionStatusDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Subscription;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SubscriptionRepositoryImpl implements SubscriptionRepository {
    private static final Logger log = LoggerFactory.getLogger(SubscriptionRepositoryImpl.class);
    @Autowired
    private SubscriptionDAO subscriptionDAO;

    @Override
    public Optional<Subscription> getSubscriptionCurrent() {
        try {
            // If no subscription exists yet, this saves one, so the first call may write to the
            // database. Any exception, including one from that save, ends in Optional.empty().
            return subscriptionDAO.findFirstByOrderByCreatedAtDesc()
                    .<Optional<Subscription>>map(Optional::of) // Si existe, lo devolvemos
                    .orElseGet(() -> {
                        Subscription subscriptionNew = new Subscription();
                        subscriptionNew.setDescription("Subscripción de validación de comprobantes");
                        subscriptionNew.setType("VOUCHER");
                        Subscription subscriptionCreated = subscriptionDAO.save(subscriptionNew);
                        return Optional.of(subscriptionCreated);
                    });
        } catch (Exception e) {
            log.info("Error al obtener subscripcion actual: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * The update runs inside a transaction opened by Spring around this call.
     */
    @Transactional
    @Override
    public boolean incrementCountUse(Long subscriptionId) {
        try {
            int updatedRows = subscriptionDAO.incrementCountUse(subscriptionId);
            // The id must match exactly one row. An unknown id updates zero rows and returns
            // false, just as a DAO error does.
            return updatedRows == 1;
        } catch (Exception e) {
            log.info("Error al incrementar el contador de comprobantes: " + e.getMessage());
            return false;
        }
    }

    @Transactional
    @Override
    public Boolean updateStatusSubscription(SubscriptionStatusDTO subscription) {
        try {
            // The id and active flag are read from the DTO and passed straight to the update
            // query.
            int updatedRows = subscriptionDAO.updateSubscriptionStatus(subscription.getId(), subscription.getActive());
            // Zero updated rows skips this branch and falls through to the final return false.
            if (updatedRows == 1) {
                return true;
            }
        } catch (Exception e) {
            log.info("Error al actualizar status de subscripcion: " + e.getMessage());
            return false;
        }
        return false;
    }

    @Override
    public SubscriptionDTO getLastSubscription(){
        // An empty result becomes null, so callers must check for null rather than for an empty
        // Optional.
        Optional<SubscriptionDTO> lastSubscription = subscriptionDAO.findFirstSubscriptionAsDTOOrderByCreatedAtDesc();
        return lastSubscription.orElse(null);
    }
}
