/*
 * Exercises two scheduled jobs against the running application and its stub server. The first test
 * creates order forms on the stub checkout, records purchases through /purchase/save, runs the
 * orders job on a hand-built OrdersScheduler and then reads the t_purchase rows back. The second
 * test inserts document-file rows of different ages, runs the cleanup job and counts what is left.
 * Rows are told apart by fresh order-form ids and nanoTime-based names, so the tests do not depend
 * on data left by other runs.
 */
package ec.tws2.back.lhia.marcimex.schedule;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import ec.tws2.back.lhia.marcimex.infrastructure.facade.MarcimexOrderFacade;
import ec.tws2.back.lhia.marcimex.infrastructure.facade.ScheduleAssignmentFacade;
import ec.tws2.back.lhia.marcimex.infrastructure.service.scheduled.DataCleanupScheduler;
import ec.tws2.back.lhia.marcimex.infrastructure.service.scheduled.OrdersScheduler;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/** Invoiced VTEX orders and document file cleanup. */
class InvoicedOrdersAndCleanupTest extends ApiTestSupport {

    @Autowired
    ScheduleAssignmentFacade scheduleAssignmentFacade;
    @Autowired
    MarcimexOrderFacade marcimexOrderFacade;
    @Autowired
    DataCleanupScheduler dataCleanupScheduler;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Plain client with no base URL: it reaches the stub server through absolute STUBS URLs, while
     * rest targets the application under test.
     */
    private final RestTemplate stub = new RestTemplate();

    /** A VTEX orderForm, with an item when invoiced (the OMS stand-in lists it as invoiced now). */
    private String orderForm(boolean invoiced) {
        // forceNewCart=true makes the stub open a fresh cart on every call, and its orderFormId is
        // read back from the JSON answer.
        String id = (String) stub.postForObject(STUBS + "/api/checkout/pub/orderForm?forceNewCart=true&sc=1", null, Map.class).get("orderFormId");
        // Adding one item is what makes the stub's order listing report this form as invoiced; a
        // form left empty is not listed as invoiced.
        if (invoiced) {
            HttpHeaders json = new HttpHeaders();
            json.setContentType(MediaType.APPLICATION_JSON);
            stub.postForObject(STUBS + "/api/checkout/pub/orderForm/" + id + "/items", new HttpEntity<>(
                    "{\"orderItems\":[{\"id\":\"2001\",\"quantity\":1,\"seller\":\"1\"}]}", json), String.class);
        }
        return id;
    }

    private void purchase(String orderFormId) {
        // The conversation id carries the order-form id, so each purchase row is unique for this
        // run and can be found again through its form.
        rest.postForObject("/purchase/save", Map.of("conversationId", "INVOICED-" + orderFormId, "totalAmount", 10,
                "paymentMethod", "CASH", "orderFormId", orderFormId), Map.class);
    }

    private Map<String, Object> row(String orderFormId) {
        // queryForMap needs exactly one row, so a missing or duplicated purchase for the form
        // fails the test here.
        return jdbc.queryForMap("SELECT invoiced, order_id FROM lhia_marcimex.t_purchase WHERE order_form_id = ?", orderFormId);
    }

    @Test
    void invoicedOrdersOfEveryPageMarkOnlyTheirPurchases() {
        String invoiced = orderForm(true);
        // The 100 forms created after the target are newer, so with newest-first pages of 100 the
        // target lands on page two; it is only marked if the job walks past the first page.
        for (int i = 0; i < 100; i++) {
            orderForm(true); // newer orders: the first one lands on the second page of 100
        }
        // Created last, so it is the newest form, yet it must stay unmarked because it has no item
        // and is not listed as invoiced.
        String notInvoiced = orderForm(false);
        purchase(invoiced);
        purchase(notInvoiced);

        // The job is built directly on the injected facades and run once, synchronously, before
        // the rows are read.
        new OrdersScheduler(marcimexOrderFacade, scheduleAssignmentFacade).processEstablishmentPurchasedInvoiced();

        Map<String, Object> marked = row(invoiced);
        assertThat(marked.get("invoiced")).isEqualTo(true);
        assertThat((String) marked.get("order_id")).matches("ORD-\\d+-01");
        // A null value in containsEntry asserts that order_id is SQL NULL, meaning the job wrote
        // nothing to this purchase.
        assertThat(row(notInvoiced)).containsEntry("invoiced", false).containsEntry("order_id", null);
    }

    @Test
    void cleanupDeletesOnlyDocumentFilesOlderThanTheWindow() {
        String old = "old-" + System.nanoTime();
        String recent = "recent-" + System.nanoTime();
        // The first row is backdated ten days so it falls outside the cleanup window, and the
        // second is stamped now() so it stays inside; a one-byte payload is enough because only
        // whether each row still exists is checked.
        jdbc.update("INSERT INTO lhia_marcimex.t_document_file (name, file_data, created_at) VALUES (?, ?, now() - interval '10 days')", old, new byte[] {1});
        jdbc.update("INSERT INTO lhia_marcimex.t_document_file (name, file_data, created_at) VALUES (?, ?, now())", recent, new byte[] {1});

        dataCleanupScheduler.processDeleteDocumentFiles();

        String count = "SELECT count(*) FROM lhia_marcimex.t_document_file WHERE name = ?";
        // The count filters by the unique name, so rows from other runs cannot affect it: zero
        // means deleted, one means kept.
        assertThat(jdbc.queryForObject(count, Integer.class, old)).isZero();
        assertThat(jdbc.queryForObject(count, Integer.class, recent)).isOne();
    }
}
