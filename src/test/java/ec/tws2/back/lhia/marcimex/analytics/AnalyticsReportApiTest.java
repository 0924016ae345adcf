/*
 * Tests the analytics report endpoints over HTTP against rows inserted straight into PostgreSQL
 * with JdbcTemplate. Each test seeds conversations and purchases on a far-future day. The first
 * test reads every figure before seeding, so it can assert only the change its own rows cause. The
 * helpers share that day: post sends it as both startDate and endDate, and purchase stamps it on
 * created_at.
 */
package ec.tws2.back.lhia.marcimex.analytics;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

class AnalyticsReportApiTest extends ApiTestSupport {

    private static final String API = "/api/analytics-report/";

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own nanoTime value.
     * That value suffixes conversation ids, user names and payment methods so lookups pick out
     * this run's rows.
     */
    private final long run = System.nanoTime();
    // A day of its own, far ahead, so the figures below move only with this test's rows.
    private final LocalDate day = LocalDate.of(2200, 1, 1).plusDays(run % 100_000);

    /**
     * Reads params as name and value pairs, so "page", "0", "size", "50" adds page=0 and size=50;
     * an odd count would run past the array. Any status other than 200 fails the test.
     */
    private <T> T post(String path, String roles, Class<T> type, String... params) {
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("startDate", day.toString());
        form.add("endDate", day.toString());
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        HttpHeaders headers = bearer(roles);
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        ResponseEntity<T> answer = rest.exchange(API + path, HttpMethod.POST, new HttpEntity<>(form, headers), type);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        return answer.getBody();
    }

    /**
     * A later row with the same key value replaces an earlier one, and a row without the field
     * lands under "null".
     */
    private Map<String, Map<String, Object>> byKey(List<Map<String, Object>> rows, String key) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        rows.forEach(row -> result.put(String.valueOf(row.get(key)), row));
        return result;
    }

    private long num(Map<String, Map<String, Object>> rows, String key, String field) {
        Map<String, Object> row = rows.get(key);
        // An absent row counts as 0, so a slot or date with no rows before seeding still gives a
        // usable baseline.
        return row == null ? 0 : ((Number) row.get(field)).longValue();
    }

    /**
     * Inserts a purchase of amount 10 at the given hour of the test's day and returns the id from
     * RETURNING. For example, day 2200-01-01 and "03:10" give created_at 2200-01-01 03:10.
     */
    private long purchase(String hour, String method, String conversation, boolean completed, boolean invoiced, boolean status) {
        return jdbc.queryForObject("INSERT INTO lhia_marcimex.t_purchase (total_amount, payment_method, conversation_id, platform_id,"
                + " completed, invoiced, status, created_at) VALUES (10, ?, ?, '099', ?, ?, ?, ?::timestamp) RETURNING id", Long.class,
                method, conversation, completed, invoiced, status, day + " " + hour);
    }

    private void conversation(String identificador, String usuario, String mensaje) {
        jdbc.update("INSERT INTO lhia_marcimex.t_conversacion (identificador, usuario, numero_celular, fecha) VALUES (?, ?, '099', now())",
                identificador, usuario);
        // The detail row finds its parent by identificador, so that id must be unique or the
        // message lands on every matching conversation.
        jdbc.update("INSERT INTO lhia_marcimex.t_conversacion_detalle (rol, mensaje, id_conversacion, fecha) SELECT 'assistant', ?,"
                + " id_conversacion, now() FROM lhia_marcimex.t_conversacion WHERE identificador = ?", mensaje, identificador);
    }

    @Test
    @SuppressWarnings("unchecked")
    void figuresPerSlotMethodAndRedirectFollowTheSeededPurchases() {
        // These are the baselines; later figures, except the payment-method counts, are asserted
        // as differences from them, so other rows on the same day do not matter.
        Map<?, ?> started0 = post("totalPurchasesStarted", "user", Map.class);
        Map<String, Map<String, Object>> funnel0 = byKey(post("totalPurchases", "user", List.class), "key");
        Map<String, Map<String, Object>> slots0 = byKey(post("purchasesByHourRange", "user", List.class), "timeSlot");
        Map<?, ?> redirect0 = post("redirectConversationCartToAsesor", "user", Map.class);
        Map<String, Map<String, Object>> daily0 = byKey(post("dailySummaryProjection", "user", List.class), "date");

        String redirected = "c1-redir-" + run;
        String plain = "c1-plain-" + run;
        // Only this conversation carries the REDIRECT_ASESOR message, which accounts for the two
        // purchases expected in purchaseWithRedirectAsesor.
        conversation(redirected, "luis", "REDIRECT_ASESOR");
        conversation(plain, "eva", "hola");
        String cash = "CASH-" + run;
        String credit = "CREDIT-" + run;
        purchase("03:10", cash, redirected, true, false, true);
        purchase("09:30", credit, redirected, false, false, true);
        purchase("10:00", cash, plain, false, false, false);
        purchase("14:00", cash, plain, true, true, true);
        purchase("20:45", credit, plain, false, false, true);

        Map<?, ?> started = post("totalPurchasesStarted", "user", Map.class);
        // All five rows count as started whatever their status; 03:10 and 14:00 are completed,
        // which leaves three not completed.
        assertThat((Integer) started.get("totalPurchasesStarted") - (Integer) started0.get("totalPurchasesStarted")).isEqualTo(5);
        assertThat((Integer) started.get("totalPurchasesCompleted") - (Integer) started0.get("totalPurchasesCompleted")).isEqualTo(2);
        assertThat((Integer) started.get("totalPurchasesNotCompleted") - (Integer) started0.get("totalPurchasesNotCompleted")).isEqualTo(3);

        Map<String, Map<String, Object>> funnel = byKey(post("totalPurchases", "user", List.class), "key");
        assertThat(num(funnel, "started", "total") - num(funnel0, "started", "total")).isEqualTo(3);
        assertThat(num(funnel, "completed", "total") - num(funnel0, "completed", "total")).isEqualTo(1);
        assertThat(num(funnel, "invoiced", "total") - num(funnel0, "invoiced", "total")).isEqualTo(1);

        // status=false (10:00) is left out of the slot counts
        Map<String, Map<String, Object>> slots = byKey(post("purchasesByHourRange", "user", List.class), "timeSlot");
        // Rows run DAWN, MORNING, AFTERNOON, NIGHT and columns run started, completed, not
        // completed. 03:10 is completed at dawn, 09:30 is open in the morning, 14:00 is completed
        // in the afternoon and 20:45 is open at night.
        long[][] expected = {{1, 1, 0}, {1, 0, 1}, {1, 1, 0}, {1, 0, 1}};
        String[] names = {"DAWN", "MORNING", "AFTERNOON", "NIGHT"};
        String[] fields = {"totalStarted", "totalCompleted", "totalNotCompleted"};
        for (int s = 0; s < names.length; s++) {
            for (int f = 0; f < fields.length; f++) {
                assertThat(num(slots, names[s], fields[f]) - num(slots0, names[s], fields[f])).as(names[s] + " " + fields[f])
                        .isEqualTo(expected[s][f]);
            }
        }
        // The range uses an en dash between the times, so a plain hyphen would not match.
        assertThat(slots.get("NIGHT").get("timeRange")).isEqualTo("18:00\u201323:59");

        // Payment methods are unique to this run, so absolute counts work here. Cash covers 03:10,
        // 10:00 and 14:00, including the status=false row, and credit covers 09:30 and 20:45.
        Map<String, Map<String, Object>> methods = byKey(post("purchasesByPaymentMethod", "user", List.class), "paymentMethod");
        assertThat(num(methods, cash, "totalPurchases")).isEqualTo(3);
        assertThat(num(methods, credit, "totalPurchases")).isEqualTo(2);

        Map<String, Map<String, Object>> daily = byKey(post("dailySummaryProjection", "user", List.class), "date");
        assertThat(num(daily, day.toString(), "totalStarted") - num(daily0, day.toString(), "totalStarted")).isEqualTo(5);
        // Five purchases of 10 each add 50 to the day's total amount.
        assertThat(num(daily, day.toString(), "totalAmount") - num(daily0, day.toString(), "totalAmount")).isEqualTo(50);

        Map<?, ?> redirect = post("redirectConversationCartToAsesor", "user", Map.class);
        assertThat((Integer) redirect.get("totalPurchase") - (Integer) redirect0.get("totalPurchase")).isEqualTo(5);
        assertThat((Integer) redirect.get("purchaseWithRedirectAsesor") - (Integer) redirect0.get("purchaseWithRedirectAsesor"))
                .isEqualTo(2);

        // This request is built by hand because post asserts 200; a token with no roles must be
        // refused with 403.
        HttpHeaders noRole = bearer("");
        noRole.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>(Map.of("startDate", List.of(day.toString()),
                "endDate", List.of(day.toString())));
        assertThat(rest.exchange(API + "totalPurchasesStarted", HttpMethod.POST, new HttpEntity<>(form, noRole), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    @SuppressWarnings("unchecked")
    void userPurchaseItemsArePagedNewestFirstAndExportedAsCsv() {
        String conv = "c2-conv-" + run;
        String user = "c2user" + run;
        conversation(conv, user, "hola");
        // Seeds one user with a morning and a night purchase, each with one detail row whose
        // description carries its purchase id.
        long morning = purchase("08:00", "CASH", conv, false, false, true);
        long night = purchase("19:00", "CASH", conv, true, true, true);
        for (long id : new long[] {morning, night}) {
            jdbc.update("INSERT INTO lhia_marcimex.t_purchase_detail (product_id, quantity, description, purchase_id) VALUES (1001, 1, ?, ?)",
                    "item-" + id, id);
        }

        Map<?, ?> page = post("findUserPurchaseItem", "user", Map.class, "page", "0", "size", "50");
        // Filtering by this run's username picks out the two seeded items, and NIGHT before
        // MORNING shows the 19:00 purchase listed ahead of the 08:00 one.
        List<Map<String, Object>> mine = ((List<Map<String, Object>>) page.get("content")).stream().filter(r -> user.equals(r.get("username"))).toList();
        assertThat(mine).extracting(r -> r.get("timeSlot")).containsExactly("NIGHT", "MORNING");
        assertThat(mine.get(0).get("productDescription")).isEqualTo("item-" + night);
        assertThat(mine.get(0).get("invoiced")).isEqualTo(true);
        Map<?, ?> firstPage = post("findUserPurchaseItem", "user", Map.class, "page", "0", "size", "1");
        assertThat((List<?>) firstPage.get("content")).hasSize(1);
        // A page of one must report the same totalElements as a page of fifty, so the total does
        // not depend on page size.
        assertThat(firstPage.get("totalElements")).isEqualTo(page.get("totalElements"));

        String csv = post("findUserPurchaseItemCSV", "user", String.class);
        List<String> lines = csv.lines().toList();
        assertThat(lines.get(0)).isEqualTo("\"Detail ID\",\"Username\",\"Phone Number\",\"Time Slot\",\"Time Range\","
                + "\"Last Interaction Date\",\"Product ID\",\"Product Description\",\"Product Image\",\"URL Purchase\",\"Invoiced\"");
        // The CSV holds the header plus one line for each item counted in totalElements.
        assertThat(lines).hasSize(((Number) page.get("totalElements")).intValue() + 1);
        // Dates are written with slashes (2200-01-01 becomes 2200/01/01 19:00:00), and an invoiced
        // item's line ends with "Yes".
        assertThat(lines).filteredOn(l -> l.contains(user)).hasSize(2)
                .anyMatch(l -> l.contains("\"NIGHT\"") && l.contains(day.toString().replace('-', '/') + " 19:00:00") && l.endsWith("\"Yes\""));
    }
}
