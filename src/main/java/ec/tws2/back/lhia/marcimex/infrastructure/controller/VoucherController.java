/*
 * Handles bank payment vouchers and subscription queries under the voucher path, passing each
 * request straight to VoucherRepository. For the registration endpoints, the repository builds the
 * whole HTTP response. The two registration endpoints differ only in which repository method they
 * call.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.VoucherRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;

import jakarta.validation.Valid;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("voucher")
public class VoucherController {
    @Autowired
    private VoucherRepository voucherRepository;

    @PostMapping("registerVoucherBankPaymentV2")
    public ResponseEntity<ResponseResult<?>> postRegisterVoucherBankPaymentV2(
            @Valid @RequestBody VoucherBankPaymentDto voucherPaymentDto,
            BindingResult resultBinding) {
        return voucherRepository.registerVoucherBankPaymentV2(voucherPaymentDto, resultBinding);
    }

    @PostMapping("registerVoucherBankPayment")
    public ResponseEntity<ResponseResult<?>> postRegisterVoucherBankPayment(
            @Valid @RequestBody VoucherBankPaymentDto voucherPaymentDto,
            BindingResult resultBinding) {
        return voucherRepository.registerVoucherBankPayment(voucherPaymentDto, resultBinding);
    }

    /**
     * Both bounds are optional query parameters, and any omitted one reaches the repository as
     * null. Unlike subscription/currentSubscription, this endpoint lets the caller supply the
     * range.
     */
    @PostMapping(value = "currentSubscription", produces = "application/json")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public SubscriptionDTO getLastSubscription(@RequestParam(name = "fecha1", required = false) Date date1, @RequestParam(name = "fecha2", required = false) Date date2) {
        return voucherRepository.getLastSubscription(date1, date2);
    }
}
