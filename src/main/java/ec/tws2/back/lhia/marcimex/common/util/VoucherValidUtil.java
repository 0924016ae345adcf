/*
 * Decides whether a bank transfer went to the company by matching its trimmed account number, with
 * null treated as empty, against a fixed set. On a match it sets the DTO's voucher label.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import ec.tws2.back.lhia.marcimex.models.dto.BankTransferDto;

import java.util.Optional;
import java.util.Set;

public class VoucherValidUtil {
  public static boolean isCompany(BankTransferDto dto){
    Set<String> accounts = Set.of(
      "3089234104",
      "6436927",
      "015806",
      "4000010843",
      "1150125045"
    );

    String account = Optional.ofNullable(dto.getNumeroCuenta()).orElse("").trim();

    if (accounts.contains(account)) {
      dto.setVoucher("MARCIMEX");
      return true;
    }

    return "MARCIMEX".equals(dto.getVoucher());
  }
}
