/*
 * Static factories that wrap a result in a ResponseResult envelope inside a ResponseEntity.
 * Success variants return HTTP 200 with a true flag and the success status. Error variants return
 * HTTP 400 with a false flag and the error status. The variants differ only in the message and
 * payload they put in the body.
 */
package ec.tws2.back.lhia.marcimex.common.transactions;

import ec.tws2.back.lhia.marcimex.common.util.ValidationsApi;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.enums.StatusTransactions;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;

public class TransactionCustom {
  
  /**
   * Turns binding failures into a 400 whose payload is the field-to-error map built by
   * ValidationsApi, under the fixed message "ERROR IN FIELDS".
   */
  public static ResponseEntity<ResponseResult<?>> errorFields(BindingResult resultBinding) {
    final Map<String, Object> errors = ValidationsApi.validateErrorField(resultBinding);
    return new ResponseEntity<>(new ResponseResult<>(
        false, StatusTransactions.error, "ERROR IN FIELDS", errors), HttpStatus.BAD_REQUEST);
  }

  /**
   * With no payload given, the body's data field is the Boolean true rather than null.
   */
  public static ResponseEntity<ResponseResult<?>> ok() {
    return new ResponseEntity<>(new ResponseResult<>(
        true, StatusTransactions.success, "OK", true), HttpStatus.OK);
  }

  public static ResponseEntity<ResponseResult<?>> ok(String message) {
    return new ResponseEntity<>(new ResponseResult<>(
        true, StatusTransactions.success, message, true), HttpStatus.OK);
  }

  public static ResponseEntity<ResponseResult<?>> ok(String message, Object payload) {
    return new ResponseEntity<>(new ResponseResult<>(
        true, StatusTransactions.success, message, payload), HttpStatus.OK);
  }

  /**
   * Overload resolution sends a String argument to ok(String) instead, so a text payload must be
   * passed as ok("OK", text).
   */
  public static ResponseEntity<ResponseResult<?>> ok(Object payload) {
    return new ResponseEntity<>(new ResponseResult<>(
        true, StatusTransactions.success, "OK", payload), HttpStatus.OK);
  }

  /**
   * The payload is null and the status is always 400, whatever the message says.
   */
  public static ResponseEntity<ResponseResult<?>> error(String message) {
    return new ResponseEntity<>(new ResponseResult<>(
        false, StatusTransactions.error, message, null), HttpStatus.BAD_REQUEST);
  }

}
