/*
 * Covers the saveActivity chat flow and the endpoints that save, list and total purchases.
 * Purchases are made either by chat steps on a started conversation or directly through
 * /purchase/save with a fresh idPlatform. They are then checked in the purchase tables, in the
 * stub order form, and in the listing and figure endpoints. Totals in the shared database are
 * unknown in advance. The listing and figure tests therefore read a baseline first and assert only
 * the difference their own saves make.
 */
package ec.tws2.back.lhia.marcimex.purchase;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** /purchase/saveActivity, /purchase/save and listPurchases, amountCartGenerate and countCartGenerate. */
class PurchaseApiTest extends PurchaseTestSupport {

    private static final String SAVE = "saveActivity";
    /**
     * Taken once when the class loads; the windows built from it run from the day before to the
     * day after, so saves made during the tests fall inside them.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Saves one line of product 1002 / sku 2002 whose unit price, subtotal and total all equal
     * amount, and returns the new idPlatform. The map is copied into a HashMap because Map.of is
     * immutable and rejects null values, and urlPurchase is added only when given.
     */
    private String savePurchase(String paymentMethod, String urlPurchase, double amount) {
        String idPlatform = "5939" + System.nanoTime();
        Map<String, Object> purchase = new java.util.HashMap<>(Map.of("totalAmount", amount, "paymentMethod", paymentMethod,
                "platform", "web", "platformId", idPlatform, "conversationId", "c-" + idPlatform,
                "purchaseDetails", List.of(Map.of("productId", 1002, "skuId", 2002, "quantity", 1,
                        "unitPrice", amount, "subtotal", amount, "description", "Refrigeradora Mabe"))));
        if (urlPurchase != null) {
            purchase.put("urlPurchase", urlPurchase);
        }
        assertThat(rest.postForObject("/purchase/save", purchase, Map.class).get("success")).isEqualTo(true);
        return idPlatform;
    }

    @Test
    void saveActivityAddsViewsAndBuysTheCart() {
        String idPlatform = startConversation();
        // In saveActivity, ADD_CART alone is enough for the purchase and its line to exist, at
        // catalog price with quantity 1.
        message(SAVE, idPlatform, "ADD_CART_1001");
        long purchaseId = ((Number) purchase(idPlatform).get("id")).longValue();
        assertThat(detail(purchaseId, 1001)).containsEntry("unit_price", 899.0).containsEntry("quantity", 1);

        // ADD_PRODUCT adds one more of the line's product: 2 × 899.0 = 1798.0.
        message(SAVE, idPlatform, "ADD_PRODUCT");
        assertThat(detail(purchaseId, 1001)).containsEntry("quantity", 2).containsEntry("subtotal", 1798.0);
        assertThat(message(SAVE, idPlatform, "VER_CARRITO")).startsWith("Detalle Carrito:")
                .contains("*Cantidad*: 2", "*Total*: $1798.00");

        // The reply links the stored purchase URL. The order form holds sales channel 1 and a
        // single item, sku 2001 with quantity 2.
        String bought = message(SAVE, idPlatform, "COMPRAR");
        Map<String, Object> purchase = purchase(idPlatform);
        assertThat(purchase.get("completed")).isEqualTo(true);
        assertThat(bought).contains("Ir al Link: " + purchase.get("url_purchase"));
        Map<?, ?> orderForm = orderForm((String) purchase.get("order_form_id"));
        assertThat(orderForm.get("salesChannel")).isEqualTo("1");
        assertThat((List<Map<?, ?>>) orderForm.get("items")).extracting(i -> i.get("id") + "x" + i.get("quantity"))
                .containsExactly("2001x2");

        // After FINALIZAR, COMPRAR no longer finds a purchase for this idPlatform.
        assertThat(message(SAVE, idPlatform, "DETAIL_1001")).isEqualTo("Detalle Producto....1001");
        assertThat(message(SAVE, idPlatform, "FINALIZAR")).startsWith("Gracias por confiar en *Marcimex*");
        assertThat(message(SAVE, idPlatform, "BAILAR")).isEqualTo("NOT FOUND INSTRUCTION");
        assertThat(event(SAVE, idPlatform, "COMPRAR").getBody().get("message")).isEqualTo("PURCHASE NOT FOUND");
    }

    @Test
    void saveActivityPurchaseMessageFollowsThePaymentMethod() {
        // The amount does not matter here; only the payment method stored by savePurchase selects
        // the COMPRAR reply text.
        assertThat(message(SAVE, savePurchase("Pagar con Tarjeta Bancaria", null, 10), "COMPRAR"))
                .contains("Aceptamos todas las tarjetas de crédito y débito");
        assertThat(message(SAVE, savePurchase("Pagar con Transferencia o depósito", null, 10), "COMPRAR"))
                .contains("*TRANSFERENCIA BANCARIA*");
    }

    @Test
    void savedPurchaseKeepsItsDetailsAndIsListedByDate() {
        // Page size 1 keeps the call cheap; totalElements gives the baseline count inside the
        // window.
        String range = "startDate=" + TODAY.minusDays(1) + "&endDate=" + TODAY.plusDays(1);
        long before = ((Number) rest.postForObject("/purchase/listPurchases?page=0&size=1&" + range, null, Map.class)
                .get("totalElements")).longValue();

        // A purchase saved directly starts not completed and with status true. The detail keeps
        // the sku sent with it.
        String idPlatform = savePurchase("Crédito directo", null, 1599.0);
        Map<String, Object> purchase = purchase(idPlatform);
        assertThat(purchase).containsEntry("total_amount", 1599.0).containsEntry("completed", false).containsEntry("status", true);
        assertThat(detail(((Number) purchase.get("id")).longValue(), 1002)).containsEntry("sku_id", 2002L);

        // With size 1, page number before is the first page past the baseline count. It must hold
        // exactly this new purchase, so the test expects it to be listed last and no other
        // purchase to be saved meanwhile.
        Map<?, ?> lastPage = rest.postForObject("/purchase/listPurchases?size=1&page=" + before + "&" + range, null, Map.class);
        assertThat(((Number) lastPage.get("totalElements")).longValue()).isEqualTo(before + 1);
        assertThat((List<Map<?, ?>>) lastPage.get("content")).extracting(p -> (Object) p.get("platformId")).containsExactly(idPlatform);
        // A window far in the past matches nothing.
        Map<?, ?> past = rest.postForObject("/purchase/listPurchases?startDate=2000-01-01&endDate=2000-01-02&page=0&size=5", null, Map.class);
        assertThat(past.get("totalElements")).isEqualTo(0);
    }

    /**
     * Returns the raw response so status codes can be checked. The date range is sent form-encoded
     * and left out entirely when dated is false.
     */
    private ResponseEntity<Map> cartFigure(String path, String roles, boolean dated) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        if (dated) {
            form.add("startDate", TODAY.minusDays(1).toString());
            form.add("endDate", TODAY.plusDays(1).toString());
        }
        HttpHeaders headers = bearer(roles);
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForEntity("/purchase/" + path, new HttpEntity<>(form, headers), Map.class);
    }

    /**
     * The payload number of a dated call made with role user.
     */
    private double figure(String path) {
        return ((Number) cartFigure(path, "user", true).getBody().get("payload")).doubleValue();
    }

    @Test
    void cartAmountAndCountCountOnlyPurchasesWithACartUrl() {
        // Baselines taken before saving. Only the purchase with a cart URL should move them: the
        // amount by 12.25, with tolerance 0.011 for rounding to cents, and the count by 1. The 40
        // purchase without a URL adds nothing.
        double amount = figure("amountCartGenerate");
        double count = figure("countCartGenerate");

        savePurchase("Crédito directo", STUBS + "/checkout/?orderFormId=x" + System.nanoTime(), 12.25);
        savePurchase("Crédito directo", null, 40);

        assertThat(figure("amountCartGenerate")).isCloseTo(amount + 12.25, within(0.011));
        assertThat(figure("countCartGenerate")).isEqualTo(count + 1);
        // An empty role string is refused with 403.
        assertThat(cartFigure("countCartGenerate", "", true).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // without dates: every purchase with a cart URL
        Map<?, ?> all = cartFigure("countCartGenerate", "user", false).getBody();
        // The undated count covers every date, so it cannot be below the dated count after the
        // save.
        assertThat(((Number) all.get("payload")).doubleValue()).isGreaterThanOrEqualTo(count + 1);
    }
}
