/*
 * Base for the purchase tests: starts conversations, posts activity events, and reads the purchase
 * rows and the stub order form. The helpers chain: startConversation supplies the idPlatform that
 * event, message and purchase take, and the id of purchase's row feeds detail.
 */
package ec.tws2.back.lhia.marcimex.purchase;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/** Shared steps of the purchase tests: a conversation for an idPlatform, and one activity event. */
abstract class PurchaseTestSupport extends ApiTestSupport {

    /**
     * Injected from the Spring test context for direct reads of the purchase tables.
     */
    @Autowired
    protected JdbcTemplate jdbc;

    /** Starts a conversation (identificador "uuid-" + idPlatform) for a new idPlatform and returns the idPlatform. */
    protected String startConversation() {
        // A new idPlatform per call; the conversation identificador is derived from it, so later
        // steps can find the conversation from idPlatform alone.
        String idPlatform = "5939" + System.nanoTime();
        Map<?, ?> started = rest.postForObject("/conversation/start", Map.of("identification", "uuid-" + idPlatform,
                "user", "ana", "platformId", idPlatform, "platform", "whatsapp", "rol", "ASISTENTE",
                "messageInitial", "hola"), Map.class);
        assertPayload(started);
        return idPlatform;
    }

    /**
     * Returns the raw response so callers can assert error statuses; message is the variant that
     * requires success.
     */
    protected ResponseEntity<Map> event(String path, String idPlatform, String activity) {
        return rest.postForEntity("/purchase/" + path,
                Map.of("activity", activity, "idPlatform", idPlatform, "platform", "whatsapp"), Map.class);
    }

    /** The payload's message of a successful event. */
    protected String message(String path, String idPlatform, String activity) {
        ResponseEntity<Map> r = event(path, idPlatform, activity);
        // assertPayload fails the test unless success is true, so a caller gets a message only
        // from a successful event.
        return (String) ((Map<?, ?>) assertPayload(r.getBody())).get("message");
    }

    protected Map<String, Object> purchase(String idPlatform) {
        // Newest purchase of the idPlatform by highest id. queryForMap throws when no row exists,
        // so call it only after a step that creates a purchase.
        return jdbc.queryForMap("SELECT * FROM lhia_marcimex.t_purchase WHERE platform_id = ? ORDER BY id DESC LIMIT 1", idPlatform);
    }

    protected Map<String, Object> detail(long purchaseId, long productId) {
        // queryForMap requires exactly one row, so a purchase is expected to hold a single line
        // per product.
        return jdbc.queryForMap("SELECT * FROM lhia_marcimex.t_purchase_detail WHERE purchase_id = ? AND product_id = ?", purchaseId, productId);
    }

    protected Map<?, ?> orderForm(String orderFormId) {
        // The order form as the stub server stored it, looked up by the id saved on the purchase.
        return rest.getForObject(STUBS + "/api/checkout/pub/orderForm/" + orderFormId, Map.class);
    }

    /**
     * Throws AssertionError for a null body or for success that is not exactly Boolean.TRUE, so a
     * string "true" fails as well.
     */
    private static Object assertPayload(Map<?, ?> body) {
        if (body == null || !Boolean.TRUE.equals(body.get("success"))) {
            throw new AssertionError("not a success: " + body);
        }
        return body.get("payload");
    }
}
