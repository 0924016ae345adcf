/*
 * Checks the subscription figures the application computes from t_subscription and t_voucher rows
 * that the test inserts directly into the database. Every inserted row carries the instance's run
 * tag, in conversation_id or description, and dropOwnRows deletes those rows after each test.
 * Other data may share the tables, so figures are compared with a snapshot taken first rather than
 * with absolute values. The same figures are read through both /voucher/currentSubscription and
 * /subscription/currentSubscription.
 */
package ec.tws2.back.lhia.marcimex.voucher;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import java.math.BigDecimal;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

class SubscriptionApiTest extends ApiTestSupport {

    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own tag
     * and removes only its own rows.
     */
    final String run = "sub-" + System.nanoTime();

    @Autowired
    JdbcTemplate jdbc;

    @AfterEach
    void dropOwnRows() {
        jdbc.update("DELETE FROM lhia_marcimex.t_voucher WHERE conversation_id = ?", run);
        jdbc.update("DELETE FROM lhia_marcimex.t_subscription WHERE description = ?", run);
    }

    Long subscription(String createdAt, int countFree, String unitCost) {
        // createdAt and unitCost are pasted into the SQL as expressions rather than bound, so
        // callers can pass a TIMESTAMP literal or now()-based arithmetic.
        return jdbc.queryForObject("INSERT INTO lhia_marcimex.t_subscription (description, type, count_free, count_use, unit_cost, "
                + "active, created_at) VALUES (?, 'VOUCHER', ?, 0, " + unitCost + ", true, " + createdAt + ") RETURNING id",
                Long.class, run, countFree);
    }

    void voucherAt(String createdAt, int tokens) {
        jdbc.update("INSERT INTO lhia_marcimex.t_voucher (conversation_id, description, valid, total_tokens, created_at) "
                + "VALUES (?, 'x', true, ?, " + createdAt + ")", run, tokens);
    }

    SubscriptionDTO current(String path) {
        return rest.postForObject(path, null, SubscriptionDTO.class);
    }

    @Test
    void subscriptionFiguresForGivenDatesAndStatusUpdate() {
        // A fixed day long past, inside the fecha1 to fecha2 window of the path, so the figures
        // change only by what this test adds.
        String day = "TIMESTAMP '2000-01-01 12:00'";
        String path = "/voucher/currentSubscription?fecha1=2000/01/01&fecha2=2000/01/02";
        SubscriptionDTO before = current(path);
        voucherAt(day, 7);
        voucherAt(day, 0);

        SubscriptionDTO after = current(path);
        assertThat(after.getType()).isEqualTo("VOUCHER");
        // Both new vouchers count as used, but only the one with 7 tokens counts as analyzed; the
        // one with 0 tokens does not.
        assertThat(after.getCountUse()).isEqualTo(before.getCountUse() + 2);
        assertThat(after.getCountAnalyzed()).isEqualTo(before.getCountAnalyzed() + 1);
        // The endpoint without dates must resolve to the same subscription as the dated one.
        assertThat(current("/subscription/currentSubscription").getId()).isEqualTo(after.getId());

        // Backdated to the fixed past day, so the new subscription does not become the current one
        // while its status is toggled.
        Long old = subscription(day, 0, "0");
        assertThat(status(old, false)).isTrue();
        assertThat(jdbc.queryForObject("SELECT active FROM lhia_marcimex.t_subscription WHERE id = ?", Boolean.class, old)).isFalse();
        // No subscription has id -1, so the status update answers false.
        assertThat(status(-1L, true)).isFalse();
    }

    Boolean status(Long id, boolean active) {
        return rest.exchange("/subscription/updateStatus", HttpMethod.PUT,
                new HttpEntity<>(Map.of("id", id, "active", active)), Boolean.class).getBody();
    }

    @Test
    void analyzedVouchersOverTheFreeCountAreCharged() {
        // Created one minute in the future so that it is the newest and is picked as current,
        // which the id check below confirms.
        Long id = subscription("now() + INTERVAL '1 minute'", 0, "0.25");
        // Noon on the first day of the current month, so these vouchers always fall inside this
        // month's period.
        String inMonth = "date_trunc('month', now()) + INTERVAL '12 hours'";
        int analyzed = current("/subscription/currentSubscription").getCountAnalyzed();
        // The free count is set one above the current analyzed count, so exactly one more analyzed
        // voucher stays free. For example, with 4 analyzed, count_free becomes 5, the next voucher
        // makes 5 and still costs 0, and one more makes 6.
        jdbc.update("UPDATE lhia_marcimex.t_subscription SET count_free = ? WHERE id = ?", analyzed + 1, id);

        voucherAt(inMonth, 5);
        voucherAt(inMonth, 0);
        SubscriptionDTO free = current("/subscription/currentSubscription");
        assertThat(free.getId()).isEqualTo(id);
        assertThat(free.getCountAnalyzed()).isEqualTo(analyzed + 1);
        assertThat(free.getTotalCost()).isZero();

        voucherAt(inMonth, 5);
        SubscriptionDTO charged = current("/voucher/currentSubscription");
        assertThat(charged.getCountAnalyzed()).isEqualTo(analyzed + 2);
        // Once past the free count, the total covers every analyzed voucher at 0.25: with 6
        // analyzed that is 1.50, while the discount part is 0.25, one voucher's worth.
        assertThat(charged.getTotalCost()).isEqualByComparingTo(new BigDecimal("0.25").multiply(BigDecimal.valueOf(analyzed + 2)));
        assertThat(charged.getTotalDiscountCost()).isEqualByComparingTo("0.25");
    }
}
