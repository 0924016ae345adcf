/*
 * Accepts a cart as a JSON body under a caller-chosen identifier in the path and hands both to
 * CartRepository. The repository saves the cart and builds the whole ResponseResult response,
 * status included.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.CartRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.Cart;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("cart")
@SuppressWarnings({"PMD.AtLeastOneConstructor",
        "PMD.LawOfDemeter"
})
public class CartController {

    private CartRepository cartRepository;

    @PostMapping("createCart/{identifier}")
    public ResponseEntity<ResponseResult<?>> createCart(
            @PathVariable final String identifier,
            @RequestBody final Cart cart) {
        // The arguments go cart first, then identifier, the reverse of the request signature's
        // order.
        return this.cartRepository.saveCart(cart, identifier);
    }

    // Spring injects the repository through this only constructor.
    public CartController(final CartRepository cartRepository) {
        this.cartRepository = cartRepository;
    }

}
