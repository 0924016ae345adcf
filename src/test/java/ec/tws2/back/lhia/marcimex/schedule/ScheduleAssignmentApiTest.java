/*
 * Drives the schedule-assignment endpoints and the job that redirects conversations with a
 * purchase to advisors. Helpers start conversations through the application, read the state
 * updates the stub messaging server recorded for one conversation, and read the asignado_agente
 * flag from t_conversacion. Today's schedule row is shared with every other test and is read by
 * the job, so tests that change it first capture it with todaySchedule and restore it in a finally
 * block. The redirect job runs either through the /scheduleAssignment/test endpoint or by calling
 * processRedirectConversations on a new OrdersScheduler.
 */
package ec.tws2.back.lhia.marcimex.schedule;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import ec.tws2.back.lhia.marcimex.infrastructure.facade.MarcimexOrderFacade;
import ec.tws2.back.lhia.marcimex.infrastructure.facade.ScheduleAssignmentFacade;
import ec.tws2.back.lhia.marcimex.infrastructure.service.scheduled.OrdersScheduler;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/** The schedule endpoints and the assignation of conversations to advisors. */
class ScheduleAssignmentApiTest extends ApiTestSupport {

    @Autowired
    ScheduleAssignmentFacade scheduleAssignmentFacade;
    @Autowired
    MarcimexOrderFacade marcimexOrderFacade;
    @Autowired
    JdbcTemplate jdbc;

    /** OrdersScheduler is a prod-profile bean: the same class on the context's facades. */
    private OrdersScheduler scheduler() {
        // A new instance on each call: it holds nothing between runs, and the facades and the
        // database carry all the state.
        return new OrdersScheduler(marcimexOrderFacade, scheduleAssignmentFacade);
    }

    /** A conversation, with a purchase unless told otherwise; returns its identificador. */
    private String conversation(boolean withPurchase) {
        // The nanoTime suffix keeps the identifier unique across runs, and the nick and platform
        // id are derived from it so later assertions can predict the payload that gets sent.
        String id = "E-" + System.nanoTime();
        rest.postForObject("/conversation/start", Map.of("identification", id, "user", "Nick " + id,
                "platformId", "p" + id, "platform", "whatsapp", "rol", "ASISTENTE", "messageInitial", "hola"), Map.class);
        // Only conversations that have a purchase are expected to be redirected, so passing false
        // gives a control case.
        if (withPurchase) {
            rest.postForObject("/purchase/save", Map.of("conversationId", id, "totalAmount", 10, "paymentMethod", "CASH"), Map.class);
        }
        return id;
    }

    private List<Map<String, Object>> sent(String id) {
        // The stub returns every state update it has received, from every test. Filtering by
        // conversationId isolates this conversation, so size checks stay exact.
        List<Map<String, Object>> all = new RestTemplate().getForObject(STUBS + "/whatsapp/state/updateStateConversation", List.class);
        return all.stream().filter(s -> id.equals(s.get("conversationId"))).toList();
    }

    private Boolean assigned(String id) {
        return jdbc.queryForObject("SELECT asignado_agente FROM lhia_marcimex.t_conversacion WHERE identificador = ?", Boolean.class, id);
    }

    /**
     * The status is returned in the ResponseEntity so tests can assert 400 answers as well as
     * successful ones; the bearer header is built from an empty string.
     */
    private ResponseEntity<Map> update(Object id, Object startTime, int hoursRange, boolean active) {
        Map<String, Object> body = Map.of("startTime", startTime, "hoursRange", hoursRange, "active", active);
        return rest.exchange("/scheduleAssignment/update/" + id, HttpMethod.PUT, new HttpEntity<>(body, bearer("")), Map.class);
    }

    private Map<String, Object> todaySchedule() {
        List<Map<String, Object>> list = (List<Map<String, Object>>) rest.exchange("/scheduleAssignment/list", HttpMethod.GET,
                new HttpEntity<>(bearer("")), Map.class).getBody().get("payload");
        // getValue numbers Monday as 1 through Sunday as 7, and that number is matched against the
        // list's dayOfWeek. orElseThrow fails the test if no schedule exists for today.
        int today = LocalDate.now().getDayOfWeek().getValue();
        return list.stream().filter(s -> ((Number) s.get("dayOfWeek")).intValue() == today).findFirst().orElseThrow();
    }

    @Test
    void listAndValidatedUpdate() {
        // Without a bearer header the list endpoint must answer 401.
        assertThat(rest.getForEntity("/scheduleAssignment/list", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        Map<String, Object> s = todaySchedule();
        Object id = s.get("id");
        try {
            ResponseEntity<Map> ok = update(id, "06:30", 12, true);
            assertThat(ok.getStatusCode()).isEqualTo(HttpStatus.OK);
            // Casting start_time to text shows the seconds, so the "06:30" that was sent is
            // expected back as "06:30:00"; hours_range must equal the 12 that was sent.
            assertThat(jdbc.queryForMap("SELECT start_time::text AS t, hours_range AS h FROM lhia_marcimex.t_schedule_assignment WHERE id = ?",
                    ((Number) id).longValue())).containsEntry("t", "06:30:00").containsEntry("h", 12);
            // An hoursRange of 0 must be rejected with 400.
            assertThat(update(id, "06:30", 0, true).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
            // No schedule row has the id Long.MAX_VALUE, so the update must fail with 400 and
            // success false.
            ResponseEntity<Map> unknown = update(Long.MAX_VALUE, "06:30", 12, true);
            assertThat(unknown.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
            assertThat(unknown.getBody()).containsEntry("success", false);
        } finally {
            // The captured values are written back even when an assertion above fails, so later
            // tests see the original schedule.
            update(id, s.get("startTime"), (Integer) s.get("hoursRange"), (Boolean) s.get("active"));
        }
    }

    @Test
    void testEndpointSendsEachConversationWithPurchaseOnce() {
        String first = conversation(true);
        String second = conversation(true);
        String noPurchase = conversation(false);

        // The test endpoint runs the redirect at once, whatever the schedule says.
        ResponseEntity<String> run = rest.exchange("/scheduleAssignment/test", HttpMethod.GET, new HttpEntity<>(bearer("")), String.class);
        assertThat(run.getStatusCode()).isEqualTo(HttpStatus.OK);
        // Exactly one update is expected; its callbackId and nick come from the values
        // conversation() derived from the identifier.
        assertThat(sent(first)).singleElement().satisfies(s -> assertThat(s)
                .containsEntry("callbackId", "p" + first).containsEntry("nick", "Nick " + first)
                .containsEntry("event", "REDIRECT_ASESOR").containsEntry("tipo", "whatsapp"));
        assertThat(sent(second)).hasSize(1);
        assertThat(assigned(first)).isTrue();
        assertThat(sent(noPurchase)).isEmpty();
        assertThat(assigned(noPurchase)).isFalse();

        // A second run must send nothing new, because the conversations already redirected are now
        // marked as assigned.
        rest.exchange("/scheduleAssignment/test", HttpMethod.GET, new HttpEntity<>(bearer("")), String.class);
        assertThat(sent(first)).hasSize(1);
        assertThat(sent(second)).hasSize(1);
    }

    @Test
    void scheduledRunActsOnlyOnTodaysActiveStartedScheduleOverItsHoursRange() {
        Map<String, Object> s = todaySchedule();
        Object id = s.get("id");
        String id1 = conversation(true);
        try {
            // A start of 23:59:59 is later than any run time today, so the schedule has not
            // started yet and nothing is sent.
            update(id, "23:59:59", 72, true);
            scheduler().processRedirectConversations();
            assertThat(sent(id1)).isEmpty();

            // A schedule that has started but is inactive must send nothing and must leave the
            // conversation unassigned.
            update(id, "00:00", 72, false);
            scheduler().processRedirectConversations();
            assertThat(sent(id1)).isEmpty();
            assertThat(assigned(id1)).isFalse();

            // The conversation is backdated two hours, so a one-hour range leaves it out while the
            // 72-hour range below takes it in. The change to hoursRange alone decides between the
            // two cases.
            jdbc.update("UPDATE lhia_marcimex.t_conversacion SET fecha = fecha - interval '2 hours' WHERE identificador = ?", id1);
            update(id, "00:00", 1, true);
            scheduler().processRedirectConversations();
            assertThat(sent(id1)).isEmpty();

            update(id, "00:00", 72, true);
            scheduler().processRedirectConversations();
            assertThat(sent(id1)).hasSize(1);
            assertThat(assigned(id1)).isTrue();
        } finally {
            update(id, s.get("startTime"), (Integer) s.get("hoursRange"), (Boolean) s.get("active"));
        }
    }
}
