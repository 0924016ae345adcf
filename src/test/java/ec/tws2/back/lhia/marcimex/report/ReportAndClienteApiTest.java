/*
 * Checks the public report endpoint and the role-protected client endpoints against conversations
 * created here, with chat lines inserted straight into the detail table. The report test compares
 * today's interaction count before and after one new conversation. The client test adds two
 * purchases for the phone, then checks the detail, the paged list, and that a bearer with an empty
 * role string is refused.
 */
package ec.tws2.back.lhia.marcimex.report;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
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

/** /report (public) and /cliente (role user). */
class ReportAndClienteApiTest extends ApiTestSupport {

    @Autowired
    JdbcTemplate jdbc;

    /** A conversation of the phone with two chat lines (rows the bot's question paths write). */
    private void conversationWithChat(String phone) {
        // The identification gets its own nanoTime, so it is unique per call; the conversation id
        // from the payload links the inserted chat lines.
        Map<?, ?> started = rest.postForObject("/conversation/start", Map.of("identification", "R-" + System.nanoTime(),
                "user", "Cliente " + phone, "platformId", phone, "platform", "whatsapp", "rol", "ASISTENTE"), Map.class);
        Number id = (Number) ((Map<?, ?>) started.get("payload")).get("idConversation");
        // One user line and one assistant line, which the client detail later returns as its two
        // interactions.
        for (String rol : List.of("user", "assistant")) {
            jdbc.update("INSERT INTO lhia_marcimex.t_conversacion_detalle (rol, mensaje, id_conversacion, fecha) VALUES (?, 'hola', ?, now())",
                    rol, id.longValue());
        }
    }

    /**
     * Start and end are both today, so only conversations with activity today count.
     */
    private long lhiaToday() {
        String today = LocalDate.now().toString();
        Map<?, ?> report = rest.postForObject("/report/reportLhia?fechaInicio=" + today + "&fechaFin=" + today, null, Map.class);
        return ((Number) report.get("lhiaInteraction")).longValue();
    }

    @Test
    void reportCountsConversationsWithLhiaBetweenDates() {
        long before = lhiaToday();
        conversationWithChat("r" + System.nanoTime());
        // One conversation with two chat lines raises the count by exactly one.
        assertThat(lhiaToday()).isEqualTo(before + 1);
    }

    @Test
    void clientListAndDetailForRoleUser() {
        String phone = "c" + System.nanoTime();
        conversationWithChat(phone);
        // The first purchase is saved completed for 25.5 and the second for 9 without completed.
        // The detail then reports one purchase and 25.5 spent, so only the completed purchase
        // counts.
        rest.postForObject("/purchase/save", Map.of("conversationId", "R-" + phone, "totalAmount", 25.5,
                "paymentMethod", "CASH", "platformId", phone, "completed", true), Map.class);
        rest.postForObject("/purchase/save", Map.of("conversationId", "R-" + phone, "totalAmount", 9,
                "paymentMethod", "CASH", "platformId", phone), Map.class);

        // exchange is used because the GET needs the bearer header for role user.
        ResponseEntity<Map> detail = rest.exchange("/cliente/detalle/" + phone, HttpMethod.GET, new HttpEntity<>(bearer("user")), Map.class);
        assertThat(detail.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(detail.getBody()).containsEntry("nombre", "Cliente " + phone).containsEntry("numeroCompras", 1)
                .containsEntry("totalGastado", 25.5);
        // The two inserted chat lines.
        assertThat((List<?>) detail.getBody().get("interacciones")).hasSize(2);

        ResponseEntity<Map> page = rest.exchange("/cliente/listado?page=0&size=50", HttpMethod.GET, new HttpEntity<>(bearer("user")), Map.class);
        assertThat(page.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat((List<Map<String, Object>>) page.getBody().get("content"))
                .anySatisfy(c -> assertThat(c).containsEntry("numeroCelular", phone).containsEntry("nombreUsuario", "Cliente " + phone));

        // An empty role string is refused with 403.
        assertThat(rest.exchange("/cliente/listado", HttpMethod.GET, new HttpEntity<>(bearer("")), String.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
    }
}
