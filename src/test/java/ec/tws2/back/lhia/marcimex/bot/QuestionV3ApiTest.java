/*
 * Tests POST /marcimex/questionV3 in two ways: through its JSON reply, and through what it
 * forwarded, which the OutputCaptureExtension reads back from standard output. ask can add an
 * identificador to aim at a given conversation. seedConversation inserts a conversation row dated
 * some hours in the past, and closed reads its finalizada flag. Together they check that a
 * conversation is reused within five hours and created afresh after that. They also check that a
 * stored purchase summary is forwarded only once, and that "finalizar" or a redirect to an advisor
 * closes the conversation.
 */
package ec.tws2.back.lhia.marcimex.bot;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/** POST /marcimex/questionV3 (LHIA V3 stand-in; what it was sent is read from LhiaV3Client's log line). */
@ExtendWith(OutputCaptureExtension.class)
class QuestionV3ApiTest extends ApiTestSupport {

    @Autowired
    JdbcTemplate jdbc;

    private Map<String, Object> ask(String idPlatform, String uuid, String question) {
        // Copied into a HashMap because Map.of is immutable and the put below would throw
        // UnsupportedOperationException.
        Map<String, String> body = new HashMap<>(Map.of("question", question, "idPlatform", idPlatform, "platform", "whatsapp"));
        if (uuid != null) {
            body.put("identificador", uuid);
        }
        return rest.postForObject("/marcimex/questionV3", new HttpEntity<>(body, bearer("user")), Map.class);
    }

    /**
     * Inserts an ASISTENTE conversation whose fecha is now minus hoursAgo. 6 puts it outside the
     * five-hour reuse window and 4 inside it, as the first test relies on.
     */
    private String seedConversation(String idPlatform, int hoursAgo) {
        String uuid = "seed-" + System.nanoTime();
        jdbc.update("insert into t_conversacion (identificador, usuario, fecha, numero_celular, canal, id_roles)"
                + " values (?, 'x', ?, ?, 'whatsapp', (select id from t_roles where descripcion = 'ASISTENTE'))",
                uuid, Timestamp.valueOf(LocalDateTime.now().minusHours(hoursAgo)), idPlatform);
        return uuid;
    }

    private boolean closed(String uuid) {
        // queryForObject expects exactly one row for the uuid and throws otherwise.
        return jdbc.queryForObject("select finalizada from t_conversacion where identificador = ?", Boolean.class, uuid);
    }

    @Test
    void newPlatformMakesConversationSendsResumePurchaseOnceAndReusesItWithinFiveHours(CapturedOutput output) {
        String idPlatform = "v3-" + System.nanoTime();
        // Seeds a suggested product whose description embeds idPlatform, so the captured log line
        // for this run can be matched exactly as its resumePurchase.
        jdbc.update("insert into t_product_suggest (id_platform, platform, product_id, sku_id, unit_price, description)"
                + " values (?, 'whatsapp', 1001, 2001, 899, 'Refri Indurama " + idPlatform + "')", idPlatform);

        Map<String, Object> first = ask(idPlatform, null, "quiero un televisor");
        String uuid = (String) first.get("uuid");
        // The first question creates the conversation; its uuid is kept so later replies can be
        // compared with it.
        assertThat((String) first.get("response")).startsWith("Encontré 2 productos");
        Map<String, Object> tv = ((List<Map<String, Object>>) first.get("listProductVectorial")).get(0);
        // The leading product must carry id 1006, skuId 2006, price as the string "649.00" and the
        // PROMOCION category.
        assertThat(tv).containsEntry("id", 1006).containsEntry("skuId", 2006).containsEntry("precio", "649.00")
                .containsEntry("productCategory", "PROMOCION");
        assertThat((String) tv.get("link")).contains("/s/");
        assertThat((Map<String, Object>) tv.get("creditInfo")).containsEntry("cuota", "$58.88");
        // The template must start with "OFR" and state the plan as "12 cuotas de *$58.88*",
        // matching creditInfo, followed by the product's own short link.
        assertThat((String) tv.get("template")).startsWith("OFR").contains("12 cuotas de *$58.88*", (String) tv.get("link"));
        assertThat(jdbc.queryForObject("select count(*) from t_conversacion where numero_celular = ?", Integer.class, idPlatform)).isEqualTo(1);

        // A second question from the same platform without an identificador must land in the same
        // conversation.
        assertThat(ask(idPlatform, null, "y una lavadora").get("uuid")).isEqualTo(uuid);
        // Both forwarded calls report count=6. The first carries the seeded description as
        // resumePurchase and the second an empty one, so the summary is sent only once per
        // conversation.
        assertThat(output.getOut()).contains("uuidConversation=" + uuid + ", question=quiero un televisor, count=6, resumePurchase=Refri Indurama " + idPlatform + ")")
                .contains("uuidConversation=" + uuid + ", question=y una lavadora, count=6, resumePurchase=)");

        // A conversation seeded 6 hours back is not reused and a new uuid comes back, whereas one
        // seeded 4 hours back is reused.
        String old = "v3o-" + System.nanoTime();
        String oldUuid = seedConversation(old, 6);
        assertThat(ask(old, null, "hola").get("uuid")).isNotEqualTo(oldUuid);
        String recent = "v3r-" + System.nanoTime();
        String recentUuid = seedConversation(recent, 4);
        assertThat(ask(recent, null, "hola").get("uuid")).isEqualTo(recentUuid);
    }

    @Test
    void givenUuidFinalizarAndAdvisorRedirectCloseTheConversation(CapturedOutput output) {
        String uuid = seedConversation("v3g-" + System.nanoTime(), 1);
        // With identificador given, the seeded conversation is used even though idPlatform differs
        // from the one it was created with.
        assertThat(ask("v3x-" + System.nanoTime(), uuid, "celular").get("uuid")).isEqualTo(uuid);

        // " finalizar " with surrounding spaces still ends the conversation. It returns the
        // thank-you text, sets finalizada, and is never forwarded, since no log line for it
        // appears.
        Map<String, Object> bye = ask("v3x-" + System.nanoTime(), uuid, " finalizar ");
        assertThat((String) bye.get("response")).startsWith("Gracias por confiar en *Marcimex*");
        assertThat(closed(uuid)).isTrue();
        assertThat(output.getOut()).contains("uuidConversation=" + uuid + ", question=celular")
                .doesNotContain("uuidConversation=" + uuid + ", question= finalizar");

        String idPlatform = "v3a-" + System.nanoTime();
        // With no prior conversation, an advisor request creates one and closes it at once,
        // answering REDIRECCION_ASESOR.
        Map<String, Object> advisor = ask(idPlatform, null, "quiero un asesor");
        assertThat(advisor.get("response")).isEqualTo("REDIRECCION_ASESOR");
        assertThat(closed((String) advisor.get("uuid"))).isTrue();
    }
}
