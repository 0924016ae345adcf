/*
 * Exposes two subscription endpoints, both callable from any origin. One reads the current
 * subscription through the voucher repository with no date bounds. The other passes a status
 * update body to the subscription repository and returns its Boolean result.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.SubscriptionRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.VoucherRepository;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionStatusDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("subscription")
public class SubscriptionController {

    @Autowired
    private SubscriptionRepository subscriptionRepository;

    @Autowired
    private VoucherRepository voucherRepository;

    @PostMapping(value = "currentSubscription", produces = "application/json")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public SubscriptionDTO getLastSubscription() {
        // Both dates are null here, so this behaves like voucher/currentSubscription called with
        // neither fecha1 nor fecha2.
        return voucherRepository.getLastSubscription(null, null);
    }


    @PutMapping("updateStatus")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public Boolean updateStatusSubscription(@RequestBody SubscriptionStatusDTO subscription) {
        // The JSON body is bound into SubscriptionStatusDTO, and the repository's result becomes
        // the response body.
        return subscriptionRepository.updateStatusSubscription(subscription);
    }


}
