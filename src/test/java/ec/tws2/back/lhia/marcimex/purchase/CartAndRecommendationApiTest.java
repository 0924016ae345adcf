/*
 * Checks two purchase endpoints through HTTP and direct table reads: creating a cart for a
 * conversation identifier, and saving a product recommendation that questionV2 reads back.
 * Products and conversations get nanoTime-based ids per test, so rows from other runs cannot
 * satisfy the queries.
 */
package ec.tws2.back.lhia.marcimex.purchase;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** /cart/createCart/{identifier}, /productRecommendation/save (read by questionV2). */
class CartAndRecommendationApiTest extends PurchaseTestSupport {

    /**
     * The product is referenced by its product_id, not the table's row id. The single line has
     * quantity 2 at 899.0, and the response map carries success and message.
     */
    private Map<?, ?> createCart(String identifier, long productId) {
        Map<String, Object> cart = Map.of("items", List.of(Map.of("product", Map.of("id", productId),
                "price", 899.0, "quantity", 2, "title", "Refrigeradora")));
        return rest.postForObject("/cart/createCart/" + identifier, cart, Map.class);
    }

    @Test
    void cartIsSavedAgainstTheConversationWithItsProducts() {
        long productId = System.nanoTime();
        // sku_id is set one above product_id. RETURNING gives the generated row id, which is what
        // t_item_cart.id_product holds, as the join below relies on.
        Long productRow = jdbc.queryForObject("INSERT INTO lhia_marcimex.t_products (product_id, sku_id, title) "
                + "VALUES (?, ?, 'Refrigeradora') RETURNING id", Long.class, productId, productId + 1);
        String identifier = "uuid-" + startConversation();

        assertThat(createCart(identifier, productId).get("success")).isEqualTo(true);
        Map<String, Object> item = jdbc.queryForMap("SELECT i.price, i.quantity, i.title, c.id_conversacion FROM lhia_marcimex.t_item_cart i "
                + "JOIN lhia_marcimex.t_cart c ON c.id = i.id_cart WHERE i.id_product = ?", productRow);
        assertThat(item).containsEntry("price", 899.0).containsEntry("quantity", 2).containsEntry("title", "Refrigeradora");
        assertThat(item.get("id_conversacion")).isEqualTo(jdbc.queryForObject(
                "SELECT id_conversacion FROM lhia_marcimex.t_conversacion WHERE identificador = ?", Long.class, identifier));

        // productId + 7 was never inserted, so this cart fails with a message containing "no
        // existe". An identifier with no conversation gets the fixed not-found message instead.
        Map<?, ?> unknownProduct = createCart(identifier, productId + 7);
        assertThat(unknownProduct.get("success")).isEqualTo(false);
        assertThat((String) unknownProduct.get("message")).contains("no existe");
        assertThat(createCart("uuid-none-" + productId, productId).get("message")).isEqualTo("Conversación no encontrada.");
    }

    /**
     * Sends the same greeting each time as a user-role caller and returns the response text; only
     * idPlatform changes between calls.
     */
    private String askV2(String idPlatform) {
        HttpHeaders headers = bearer("user");
        headers.setContentType(MediaType.APPLICATION_JSON);
        Map<?, ?> answer = rest.postForObject("/marcimex/questionV2",
                new HttpEntity<>(Map.of("question", "hola buenos dias", "idPlatform", idPlatform, "platform", "whatsapp"), headers), Map.class);
        return (String) answer.get("response");
    }

    @Test
    void savedRecommendationIsReadByQuestionV2() {
        String idPlatform = "5939" + System.nanoTime();
        Map<?, ?> saved = rest.postForObject("/productRecommendation/save", Map.of("idPlatform", idPlatform,
                "platform", "whatsapp", "recommendation", "PROMOCION", "idConversation", "uuid-" + idPlatform), Map.class);
        assertThat(saved.get("success")).isEqualTo(true);
        assertThat(jdbc.queryForObject("SELECT recommendation FROM lhia_marcimex.t_product_recommendation WHERE id_platform = ?",
                String.class, idPlatform)).isEqualTo("PROMOCION");

        // With a saved recommendation the answer starts with a category line holding it. A fresh
        // idPlatform without one never mentions it, which shows the lookup is per idPlatform.
        assertThat(askV2(idPlatform)).startsWith("Producto Categoria: PROMOCION");
        assertThat(askV2("5939" + System.nanoTime())).doesNotContain("PROMOCION");
    }
}
