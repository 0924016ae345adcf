/*
 * End-to-end tests of the voucher bank-payment endpoints, in both the plain and the V2 variant.
 * Each test builds a PNG whose text chunk holds the JSON reading that the stub vision service
 * answers, uploads it to the stub media server, and posts its URL. It then checks the HTTP answer,
 * the t_voucher row for the conversation, the file kept in stub storage and the mails captured by
 * the stub mail server. Recipients are inserted into t_emails with the run tag in their address
 * and deleted after each test, and mails are matched through the identification in their subject.
 */
package ec.tws2.back.lhia.marcimex.voucher;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

class VoucherApiTest extends ApiTestSupport {

    /**
     * The exact V2 success message; it is expected both in the answer and as the stored
     * description.
     */
    static final String OK_V2 = "¡Listo! Se ha registrado tu comprobante exitosamente, y el valor se reflejará en tu crédito en las próximas 48 horas.";

    final String run = String.valueOf(System.nanoTime());
    /**
     * "09" plus the last eight digits of nanoTime gives a ten-character identification per run,
     * and that identification is the mail-subject key mails() filters on.
     */
    final String ident = "09" + run.substring(run.length() - 8);

    @Autowired
    JdbcTemplate jdbc;

    @AfterEach
    void dropRecipients() {
        // The LIKE pattern containing the run tag deletes only the recipients this instance
        // inserted.
        jdbc.update("DELETE FROM lhia_marcimex.t_emails WHERE user_email LIKE ?", "%" + run + "%");
    }

    void recipient(String user, boolean production, boolean active) {
        // production and development are always set opposite each other; the tests expect mail
        // only for active rows with development true.
        jdbc.update("INSERT INTO lhia_marcimex.t_emails (user_email, type_email, production, development, active) "
                + "VALUES (?, 'voucher', ?, ?, ?)", user + run + "@marcimex.test", production, !production, active);
    }

    /** The vision answer a voucher image carries: a valid Marcimex transfer unless changed. */
    static String reading(Object... changes) throws Exception {
        // A LinkedHashMap copy is needed because Map.of is immutable and rejects nulls, while
        // changes may set a key to null, which ObjectMapper then writes as JSON null.
        Map<String, Object> m = new LinkedHashMap<>(Map.of("banco_origen", "BANCO PICHINCHA", "banco_origen_value", "VALIDO",
                "banco_destino", "BANCO DEL PACIFICO", "banco_destino_value", "VALIDO", "estado_documento", "COMPLETADO",
                "comprobante", "778899", "monto", "45.00", "numero_cuenta", "3089234104", "fecha", "01/12/2026"));
        // changes are read as key, value pairs, so an odd-length argument list fails with an index
        // error.
        for (int i = 0; i < changes.length; i += 2) {
            m.put((String) changes[i], changes[i + 1]);
        }
        return new ObjectMapper().writeValueAsString(m);
    }

    ResponseEntity<Map> post(String version, String conversation, String documentUrl) {
        Map<String, String> body = Map.of("conversationId", conversation, "identification", ident, "firstName", "Ana",
                "lastName", "Perez", "documentUrl", documentUrl, "number", "593990000001", "documentType", "png",
                "nameBankAccount", "Pichincha", "nameBankPayment", "Pacifico");
        return rest.postForEntity("/voucher/registerVoucherBankPayment" + version, body, Map.class);
    }

    Map<String, Object> voucher(String conversation) {
        return jdbc.queryForMap("SELECT * FROM lhia_marcimex.t_voucher WHERE conversation_id = ?", conversation);
    }

    List<Map<String, Object>> mails() {
        // The stub returns every mail it has received; only those whose subject contains this
        // run's identification are kept.
        List<Map<String, Object>> all = rest.getRestTemplate().getForObject(STUBS + "/email/send", List.class);
        return all.stream().filter(m -> String.valueOf(m.get("asunto")).contains(ident)).toList();
    }

    @Test
    void validVoucherIsStoredReadAndMailedToTheActiveRecipients() throws Exception {
        // Of the three recipients, only the active development one should receive mail; the
        // inactive one and the production one are controls.
        recipient("pagos", false, true);
        recipient("baja", false, false);
        recipient("prod", true, true);
        byte[] image = TestImages.png(reading());
        String url = TestImages.onWhatsapp(STUBS, image, MediaType.IMAGE_PNG);

        // The same image goes to both endpoints under different conversations, so two voucher rows
        // and two mails are expected.
        ResponseEntity<Map> v1 = post("", "v1-" + run, url);
        ResponseEntity<Map> v2 = post("V2", "v2-" + run, url);

        assertThat(v1.getStatusCode().value()).isEqualTo(200);
        assertThat(v2.getBody()).containsEntry("success", true).containsEntry("message", OK_V2);
        Map<String, Object> row = voucher("v1-" + run);
        assertThat(row).containsEntry("valid", true).containsEntry("description", "Comprobante validado correctamente.")
                .containsEntry("identification", ident).containsEntry("id_subscription", 1L);
        assertThat((Integer) row.get("total_tokens")).isPositive();
        // The stored image URL is the stub file base followed by the stored file name, the same id
        // the storage check below looks up.
        assertThat((String) row.get("url_image")).isEqualTo(STUBS + "/files/" + row.get("name_file"));
        assertThat(voucher("v2-" + run)).containsEntry("valid", true).containsEntry("description", OK_V2);
        List<Map<String, Object>> stored = rest.getRestTemplate().getForObject(STUBS + "/v1/stored-file", List.class);
        // The stored file must sit in the VOUCHER folder and be as large as the uploaded PNG, so
        // the bytes reached storage whole.
        assertThat(stored).anySatisfy(f -> assertThat(f).containsEntry("id", row.get("name_file"))
                .containsEntry("folder", "VOUCHER").containsEntry("size", image.length));

        List<Map<String, Object>> mails = mails();
        // Two mails, one for each endpoint, are checked together with allSatisfy.
        assertThat(mails).hasSize(2).allSatisfy(mail -> {
            assertThat(mail.get("asunto")).isEqualTo("PAGO DE CUOTA - PICHINCHA - " + ident + " - ANA PEREZ");
            assertThat((List<String>) mail.get("destinatarios")).contains("pagos" + run + "@marcimex.test")
                    .doesNotContain("baja" + run + "@marcimex.test", "prod" + run + "@marcimex.test");
            assertThat(mail).containsEntry("contentisHtml", true).containsEntry("sentBy", "mailer");
            assertThat((String) mail.get("contenido")).contains("<html>", "ANA PEREZ", "45.00", "778899", STUBS + "/files/");
            assertThat((List<Map<String, Object>>) mail.get("archivos")).singleElement()
                    .satisfies(f -> assertThat(f).containsEntry("fileName", "document.png").containsEntry("size", image.length));
        });
    }

    @Test
    void eachReadingBranchSavesItsVoucher() throws Exception {
        recipient("pagos", false, true);
        String gato = "No es un comprobante: es un gato " + run;
        Map<String, String> images = new LinkedHashMap<>();
        // Each key is the image text and each value the prefix its refusal message must start
        // with; LinkedHashMap keeps this order and allows the null key used for an image without a
        // text chunk.
        images.put("{\"documento_no_valido\": \"" + gato + "\"}", gato);
        images.put(reading("banco_origen_value", "INVALIDO"), "La entidad financiera origen ingresada no coincide");
        images.put(reading("banco_destino_value", "INVALIDO"), "La entidad financiera destino ingresada no coincide");
        images.put(reading("fecha", null), "No pudimos encontrar la fecha en el comprobante.");
        images.put(reading("estado_documento", "PENDIENTE"), "Hemos recibido tu comprobante, pero aún está pendiente");
        // An account number that is not accepted, together with an explicit null voucher type,
        // leads to the refusal for a transfer to a different account.
        images.put(reading("numero_cuenta", "1234", "voucher", null), "Parece que el comprobante no corresponde a Marcimex.");
        images.put(null, "La imagen no contiene información relacionada con un pago o transferencia");
        int n = 0;
        for (Map.Entry<String, String> image : images.entrySet()) {
            String url = TestImages.onWhatsapp(STUBS, TestImages.png(image.getKey()), MediaType.IMAGE_PNG);
            for (String version : List.of("", "V2")) {
                // n grows with every post, so each of the 14 requests (seven readings times two
                // versions) gets its own conversation and voucher row.
                String conversation = "b" + n++ + "-" + run;
                ResponseEntity<Map> answer = post(version, conversation, url);
                assertThat(answer.getStatusCode().value()).as(conversation).isEqualTo(400);
                assertThat((String) answer.getBody().get("message")).startsWith(image.getValue());
                // Refused vouchers are still saved, with valid false and the same message that was
                // returned as their description.
                assertThat(voucher(conversation)).containsEntry("valid", false)
                        .containsEntry("description", answer.getBody().get("message"));
            }
        }

        // With this voucher_type, account "1234", which the loop saw refused, must now be
        // accepted.
        String pacifico = TestImages.onWhatsapp(STUBS, TestImages.png(
                reading("voucher_type", "SIMPLE_PACIFICO", "numero_cuenta", "1234")), MediaType.IMAGE_PNG);
        assertThat(post("", "p1-" + run, pacifico).getBody()).containsEntry("success", true);
        assertThat(post("V2", "p2-" + run, pacifico).getBody()).containsEntry("message", OK_V2);
        assertThat(voucher("p1-" + run)).containsEntry("valid", true).containsEntry("description", "Comprobante validado correctamente.");
        assertThat(voucher("p2-" + run)).containsEntry("valid", true).containsEntry("description", OK_V2);
        // Only the two accepted posts send mail; none of the 14 refusals above adds to the count.
        assertThat(mails()).hasSize(2);

        // a reading without the bank checks or the document state is neither refused nor pending
        String unread = TestImages.onWhatsapp(STUBS, TestImages.png(
                reading("banco_origen_value", null, "banco_destino_value", null, "estado_documento", null)), MediaType.IMAGE_PNG);
        assertThat(post("", "u1-" + run, unread).getBody()).containsEntry("success", true);
        assertThat(voucher("u1-" + run)).containsEntry("valid", true).containsEntry("description", "Comprobante validado correctamente.");
    }

    @Test
    void noActiveRecipientIsRefusedBeforeAnyWork() {
        // Every active, development-only voucher recipient is switched off, and RETURNING keeps
        // their ids so the finally block can switch them back on.
        List<Long> active = jdbc.queryForList("UPDATE lhia_marcimex.t_emails SET active = false WHERE type_email = 'voucher' "
                + "AND development AND NOT production AND active RETURNING id", Long.class);
        try {
            // The answer is expected to be the empty-list message alone, so the posted URL is
            // never used; the plain endpoint answers in English and V2 in Spanish.
            assertThat(post("", "e1-" + run, STUBS + "/media/1").getBody()).containsEntry("message", "List email empty.");
            assertThat(post("V2", "e2-" + run, STUBS + "/media/1").getBody())
                    .containsEntry("message", "Lista de correo electrónico vacía.");
            // In LIKE, the underscore matches any single character, so "e_-" covers both e1 and
            // e2; a count of zero shows that no voucher was saved.
            assertThat(jdbc.queryForObject("SELECT count(*) FROM lhia_marcimex.t_voucher WHERE conversation_id LIKE ?",
                    Long.class, "e_-" + run)).isZero();
        } finally {
            active.forEach(id -> jdbc.update("UPDATE lhia_marcimex.t_emails SET active = true WHERE id = ?", id));
        }
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void emailUserTestPrintsTheActiveVoucherRecipients(CapturedOutput output) {
        recipient("pagos", false, true);
        recipient("baja", false, false);

        assertThat(rest.getForEntity("/email-user/test", String.class).getStatusCode().value()).isEqualTo(200);
        // Only the active recipient may be printed; the inactive one must not appear.
        assertThat(output.getOut()).contains("pagos" + run + "@marcimex.test").doesNotContain("baja" + run);
    }
}
