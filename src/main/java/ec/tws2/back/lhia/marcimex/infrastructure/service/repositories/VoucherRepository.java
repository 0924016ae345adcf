/*
 * Declares Voucher storage, a listing, subscription and count queries over a Date range, and two
 * versions of bank-payment voucher registration. Registration takes the VoucherBankPaymentDto
 * together with the BindingResult from its validation. It answers with a ResponseResult wrapped in
 * a ResponseEntity.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;
import ec.tws2.back.lhia.marcimex.models.entity.Voucher;

import java.util.Date;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;

public interface VoucherRepository {
    Voucher saveVoucher(Voucher voucher);
    ResponseEntity<ResponseResult<?>> listVoucher();
    SubscriptionDTO getLastSubscription(Date from, Date to);
    /**
     * Both counts use the same from/to Date range and return a boxed Long.
     */
    Long countByCreatedAtBetween(Date from, Date to);
    Long countByCreatedAtBetweenAndTotalTokens(Date from, Date to);
    ResponseEntity<ResponseResult<?>> registerVoucherBankPayment(VoucherBankPaymentDto request, BindingResult bindingResult);
    ResponseEntity<ResponseResult<?>> registerVoucherBankPaymentV2(VoucherBankPaymentDto request, BindingResult bindingResult);
}
