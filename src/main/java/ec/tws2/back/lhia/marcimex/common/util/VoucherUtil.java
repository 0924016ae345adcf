/*
 * Parses JSON text into the two bank transfer DTO shapes with Jackson. Both methods swallow parse
 * errors, log the message and return null, so callers must check for null.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import ec.tws2.back.lhia.marcimex.models.dto.BankTransferDto;
import ec.tws2.back.lhia.marcimex.models.dto.BankTransferNotValidDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoucherUtil {
  private static final Logger log = LoggerFactory.getLogger(VoucherUtil.class);

  /**
   * Mapea de String a BankTransferDto
   * @param json : string json
   * @return BankTransferDto
   */
  public static BankTransferDto jsonStringBankTransferDto(String json) {
    // A new ObjectMapper is built on each call, so nothing is shared between calls.
    ObjectMapper objectMapper = new ObjectMapper();
    BankTransferDto bankTransferDto = null;
    try {
      bankTransferDto = objectMapper.readValue(json, BankTransferDto.class);
    } catch (Exception e) {
      log.info(e.getMessage());
      // On failure the stack trace is also printed, and the method falls through to return the
      // still-null variable.
      e.printStackTrace();
    }

    return bankTransferDto;
  }

  /**
   * Mapea de String a BankTransferNotValidDto
   * @param json : string json
   * @return BankTransferNotValidDto
   */
  public static BankTransferNotValidDto jsonStringBankTransferNotValidDto(String json) {
    ObjectMapper objectMapper = new ObjectMapper();
    BankTransferNotValidDto bankTransferNotValidDto = null;
    try {
      bankTransferNotValidDto = objectMapper.readValue(json, BankTransferNotValidDto.class);
    } catch (Exception e) {
      log.info(e.getMessage());
      return null;
    }

    return bankTransferNotValidDto;
  }
}
