/*
 * Declares one save for a Cart plus a String at, answering with a ResponseResult wrapped in a
 * ResponseEntity.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.Cart;

import org.springframework.http.ResponseEntity;

public interface CartRepository {
    ResponseEntity<ResponseResult<?>> saveCart(Cart cart, String at);
}
