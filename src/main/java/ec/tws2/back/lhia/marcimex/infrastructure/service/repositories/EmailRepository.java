/*
 * Declares obtaining an admin token as a String and sending a bank email. Both methods declare
 * checked Exception, so callers must catch it or rethrow it.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.dto.BankTransferDto;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;

import java.util.List;

public interface EmailRepository {
    String getTokenAdminEmail() throws Exception;
    /**
     * Takes the voucher, transfer data, an accessToken, a recipient list and a subject, and
     * reports success as a primitive boolean.
     */
    boolean sendEmailBank(VoucherBankPaymentDto voucher, BankTransferDto data, String accessToken, List<String> listEmailUser, String subject) throws Exception;
}
