package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.CartDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ProductDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.CartRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.Cart;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.entity.ItemCart;
import ec.tws2.back.lhia.marcimex.models.entity.Product;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Implementación concreta de la interfaz {@link CartRepository}.
 * Gestiona la persistencia de objetos {@link Cart} validando la integridad referencial
 * con el catálogo de productos y el historial de conversaciones.
 */
@AllArgsConstructor // Genera el constructor con todos los campos para Inyección de Dependencias
@Service
public class CartRepositoryImpl implements CartRepository {

    /** Interfaz DAO para la persistencia del carrito y sus ítems. */
    private CartDAO cartDao;

    /** Interfaz DAO para validar la existencia y recuperar los productos del catálogo. */
    private ProductDAO productDAO;

    /** Interfaz DAO para localizar la conversación vinculada mediante el identificador externo. */
    private ConversacionDAO conversacionDAO;

    /**
     * Implementación del método para crear un carrito.
     * Proceso:
     * 1. Valida que los productos de los ítems existan y reconstruye los ítems con los productos recuperados.
     * 2. Localiza la conversación usando el identificador proporcionado.
     * 3. Persiste el objeto Cart completo.
     */
    @Override
    public ResponseEntity<ResponseResult<?>> saveCart(Cart cart, String identifier) {
        try {
            /**
             * Validamos si los productos existen y construimos la nueva lista de ítems.
             */
            List<ItemCart> itemsNew = cart.getItems().stream()
                    .map(item -> {
                        // Each item triggers its own product query. A missing product throws,
                        // which aborts the whole stream and is turned into an error response by
                        // the catch below.
                        Product productOpt = productDAO.getProductByIdProduct(item.getProduct().getId());
                        if(productOpt == null) {
                            throw new RuntimeException("Producto con ID " + item.getProduct().getId() + " no existe.");
                        }

                        // Reconstrucción limpia del ItemCart
                        ItemCart newItemCart = new ItemCart();
                        // Items are rebuilt so the cart links to the loaded product entity, not
                        // the one sent by the client. Only price, quantity and title are copied
                        // from the request.
                        newItemCart.setProduct(productOpt); // Referencia a la entidad persistida
                        newItemCart.setPrice(item.getPrice());
                        newItemCart.setQuantity(item.getQuantity());
                        newItemCart.setTitle(item.getTitle());
                        return newItemCart;
                    }).collect(Collectors.toList());

            // Since an unknown product throws instead of being skipped, this list is empty only
            // when the request cart has no items.
            if(itemsNew.isEmpty()){
                return TransactionCustom.error("Error al crear el carrito. No hay items válidos.");
            }

            // Buscamos la conversación para asociarla al carrito antes de persistir
            Optional<Conversacion> optionalConversation = conversacionDAO.findByIdentificador(identifier);
            // The cart is never saved without a conversation; an unknown identifier returns an
            // error before any write.
            if(!optionalConversation.isPresent()){
                return TransactionCustom.error("Conversación no encontrada.");
            }
            Conversacion conversation = optionalConversation.get();

            // Vinculamos las entidades recuperadas al objeto Cart original
            cart.setConversacion(conversation);
            // Replaces the request's item list with the rebuilt one, so only the copied fields are
            // persisted.
            cart.setItems(itemsNew);

            // Persistencia del agregado completo
            Cart savedCart = cartDao.save(cart);

            // A saved cart without an id falls through to the generic error below.
            if(savedCart.getId() != null) {
                return TransactionCustom.ok();
            }

        } catch (Exception e) {
            // Catches everything, including the missing-product exception, a null item list or
            // product, and persistence failures. The exception message is appended to the error
            // text.
            return TransactionCustom.error("Error al crear producto: " + e.getMessage());
        }
        return TransactionCustom.error("Error al crear el carrito.");
    }
}
