/*
 * Drives the checkActivity chat purchase through successive activity strings on one conversation:
 * adding a product, choosing credit or cash, repeating the choice, viewing the cart, buying and
 * finishing. After each step the tests read t_purchase, t_purchase_detail and t_product_suggest.
 * They also compare prices and the created order form with what the stub server holds. Order
 * matters: the purchase row is read only after a payment choice, and COMPRAR without a purchase is
 * expected to fail.
 */
package ec.tws2.back.lhia.marcimex.purchase;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/** POST /purchase/checkActivity, product 1001 / sku 2001 (USD 899.00) and 1002 / 2002 (USD 1599.00) of stubs/catalog.json. */
class CheckActivityApiTest extends PurchaseTestSupport {

    /**
     * Path segment handed to the support's event and message helpers, so every call here targets
     * /purchase/checkActivity.
     */
    private static final String CHECK = "checkActivity";

    /**
     * The expected credit price comes from the stub's final_a_pagar field, so the assertions
     * follow the stub data instead of a hard-coded number.
     */
    private double creditPrice(int skuId) {
        Map<?, ?> pricing = rest.getForObject(STUBS + "/_v/pricing/loadstone/" + skuId, Map.class);
        return ((Number) pricing.get("final_a_pagar")).doubleValue();
    }

    @Test
    void creditPurchaseFromAddCartToFinalizar() {
        String idPlatform = startConversation();

        // ADD_CART answers with the payment question and records product 1001 as the suggestion
        // for this idPlatform. The detail line is read only after COMPRAR_CREDIT.
        assertThat(message(CHECK, idPlatform, "ADD_CART_1001")).isEqualTo("Como deseas Pagar:");
        assertThat(jdbc.queryForObject("SELECT product_id FROM lhia_marcimex.t_product_suggest WHERE id_platform = ?",
                Long.class, idPlatform)).isEqualTo(1001L);

        message(CHECK, idPlatform, "COMPRAR_CREDIT");
        Map<String, Object> purchase = purchase(idPlatform);
        long purchaseId = ((Number) purchase.get("id")).longValue();
        assertThat(purchase.get("payment_method")).isEqualTo("Crédito directo");
        // On credit the unit_price equals the stub credit price for sku 2001, not the catalog
        // 899.0 that the cash test expects.
        assertThat(detail(purchaseId, 1001).get("unit_price")).isEqualTo(creditPrice(2001));

        // the same product again: its line's quantity and subtotal grow
        message(CHECK, idPlatform, "COMPRAR_CREDIT");
        // Choosing credit a second time for the same product keeps one line: quantity 2 and
        // subtotal 2 × creditPrice(2001).
        assertThat(detail(purchaseId, 1001)).containsEntry("quantity", 2).containsEntry("subtotal", 2 * creditPrice(2001));

        // a second product joins the credit purchase at its credit price
        assertThat(message(CHECK, idPlatform, "ADD_CART_1002")).contains("Producto agregado");
        assertThat(detail(purchaseId, 1002).get("unit_price")).isEqualTo(creditPrice(2002));
        // Two units of sku 2001 plus one of sku 2002, all at credit price. The sum is compared
        // within 0.001 because it is floating point.
        double total = 2 * creditPrice(2001) + creditPrice(2002);
        assertThat((Double) purchase(idPlatform).get("total_amount")).isCloseTo(total, within(0.001));

        // The cart view lists both product titles and the total formatted to two decimals with the
        // same pattern as here.
        assertThat(message(CHECK, idPlatform, "VER_CARRITO"))
                .contains("Refrigeradora Indurama RI-480", "Refrigeradora Mabe Side by Side", String.format("*Total*: $%.2f", total));

        // COMPRAR completes the purchase and stores a checkout URL built from its order form id.
        // That URL must equal the url of the payload's ctaUrl button.
        ResponseEntity<Map> bought = event(CHECK, idPlatform, "COMPRAR");
        Map<?, ?> cta = (Map<?, ?>) ((Map<?, ?>) bought.getBody().get("payload")).get("ctaUrl");
        purchase = purchase(idPlatform);
        String orderFormId = (String) purchase.get("order_form_id");
        assertThat(purchase.get("completed")).isEqualTo(true);
        assertThat(purchase.get("url_purchase")).isEqualTo(STUBS + "/checkout/?orderFormId=" + orderFormId + "#/cart")
                .isEqualTo(cta.get("url"));
        // The stub order form for a credit purchase uses sales channel 2, while the cash test
        // expects 1. Items are compared as sku x quantity, and utmSource must be lhia.
        Map<?, ?> orderForm = orderForm(orderFormId);
        assertThat(orderForm.get("salesChannel")).isEqualTo("2");
        assertThat((List<Map<?, ?>>) orderForm.get("items")).extracting(i -> i.get("id") + "x" + i.get("quantity"))
                .containsExactlyInAnyOrder("2001x2", "2002x1");
        assertThat(((Map<?, ?>) orderForm.get("marketingData")).get("utmSource")).isEqualTo("lhia");

        // FINALIZAR closes the conversation whose identificador is "uuid-" + idPlatform, setting
        // finalizada and a closing date.
        message(CHECK, idPlatform, "FINALIZAR");
        Map<String, Object> conversation = jdbc.queryForMap(
                "SELECT finalizada, fecha_cierre FROM lhia_marcimex.t_conversacion WHERE identificador = ?", "uuid-" + idPlatform);
        assertThat(conversation.get("finalizada")).isEqualTo(true);
        assertThat(conversation.get("fecha_cierre")).isNotNull();
    }

    @Test
    void cashPurchaseTakesTheCatalogPriceAndTheCashSalesChannel() {
        String idPlatform = startConversation();
        message(CHECK, idPlatform, "ADD_CART_1001");
        message(CHECK, idPlatform, "COMPRAR_CASH");
        Map<String, Object> purchase = purchase(idPlatform);
        assertThat(purchase.get("payment_method")).isEqualTo("Pagar efectivo ó tarjeta");
        // Cash takes the catalog price 899.0 instead of the credit price.
        assertThat(detail(((Number) purchase.get("id")).longValue(), 1001)).containsEntry("unit_price", 899.0);

        message(CHECK, idPlatform, "COMPRAR");
        assertThat(orderForm((String) purchase(idPlatform).get("order_form_id")).get("salesChannel")).isEqualTo("1");
    }

    @Test
    void detailIsATechSheetFromTheCatalogJson() {
        // A fresh idPlatform with no started conversation still gets a successful DETAIL answer.
        ResponseEntity<Map> r = event(CHECK, "5939" + System.nanoTime(), "DETAIL_1001");
        Map<?, ?> payload = (Map<?, ?>) r.getBody().get("payload");
        // the model (an echo here) gets the catalog JSON without prices' items and clusters
        assertThat((String) payload.get("message")).contains("ficha técnica", "\"productName\":\"Refrigeradora Indurama RI-480",
                "No Frost").doesNotContain("commertialOffer", "productClusters");
        // After a detail, ADD_CART is the single event offered.
        assertThat(payload.get("events")).isEqualTo(List.of("ADD_CART"));
        // An unknown product id gives the fixed not-found text.
        assertThat(message(CHECK, "5939" + System.nanoTime(), "DETAIL_999999")).isEqualTo("Producto no encontrado.");
    }

    @Test
    void errorAnswers() {
        String idPlatform = startConversation();
        // A blank activity is rejected with 400. An unknown word gets NOT FOUND INSTRUCTION and an
        // unknown product the unavailable answer. An idPlatform without a conversation gets
        // CONVERSATION ID NOT FOUND.
        ResponseEntity<Map> empty = event(CHECK, idPlatform, " ");
        assertThat(empty.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(message(CHECK, idPlatform, "BAILAR")).isEqualTo("NOT FOUND INSTRUCTION");
        assertThat(message(CHECK, idPlatform, "ADD_CART_999999")).startsWith("No disponemos de ese producto");
        assertThat(message(CHECK, "5939" + System.nanoTime(), "ADD_CART_1001")).isEqualTo("CONVERSATION ID NOT FOUND");

        // Only a failed ADD_CART preceded this COMPRAR, so no purchase exists and the call answers
        // 400 with PURCHASE NOT FOUND.
        ResponseEntity<Map> noPurchase = event(CHECK, idPlatform, "COMPRAR");
        assertThat(noPurchase.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(noPurchase.getBody().get("message")).isEqualTo("PURCHASE NOT FOUND");
    }
}
