/*
 * Exercises the /api/lhia endpoints over HTTP, using the rest client and bearer header helper
 * inherited from ApiTestSupport and reading each JSON reply as a Map. smartCorrection takes a
 * form-encoded body, while question and questionFlow take JSON maps. Each test checks the success
 * flag and returned text, then checks the status code for a request that must be refused.
 */
package ec.tws2.back.lhia.marcimex.bot;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

/** /api/lhia (the OpenAI stand-in answers with the user's message). */
class LhiaApiTest extends ApiTestSupport {

    @Test
    void smartCorrectionGivesThreeRewritesAndRefusesAnEmptyMessage() {
        // Headers built by bearer with an empty role argument; smartCorrection and question accept
        // them, unlike questionFlow further down.
        HttpHeaders headers = bearer("");
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // Four lines, each with a different decoration: a "1. " number, a "- " dash, surrounding
        // quotes, and none. The expected suggestions have the decorations stripped and keep only
        // the first three lines, so "Otra más" is dropped.
        form.add("message", "1. Envíame eso\n- Mándalo ya\n\"Hazlo hoy\"\nOtra más");
        Map<String, Object> answer = rest.postForObject("/api/lhia/smartCorrection", new HttpEntity<>(form, headers), Map.class);
        assertThat(answer.get("success")).isEqualTo(true);
        assertThat(answer.get("suggestions")).asList().containsExactly("Envíame eso", "Mándalo ya", "Hazlo hoy");

        // set replaces the earlier value rather than adding a second one, so the form now carries
        // only a single space; a whitespace-only message must get 400, so blank counts as empty.
        form.set("message", " ");
        assertThat(rest.postForEntity("/api/lhia/smartCorrection", new HttpEntity<>(form, headers), String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void questionAnswersFromTheModel() {
        Map<String, Object> answer = rest.postForObject("/api/lhia/question",
                new HttpEntity<>(Map.of("question", "¿Formas de pago?"), bearer("")), Map.class);
        assertThat(answer).containsEntry("success", true).containsEntry("answer", "¿Formas de pago?");
    }

    @Test
    void questionFlowGivesTheModelsCategoryToRoleUserOnly() {
        // idConversation 77 must come back unchanged in the payload, next to the category "promos"
        // that the reply derives for "Promos.".
        Map<String, Object> body = Map.of("idConversation", 77, "questionMessage", "Promos.");
        Map<String, Object> answer = rest.postForObject("/api/lhia/questionFlow", new HttpEntity<>(body, bearer("user")), Map.class);
        assertThat((Map<String, Object>) answer.get("payload")).containsEntry("idConversation", 77).containsEntry("category", "promos");
        // The same body sent with an empty role set is refused with 403, so questionFlow needs the
        // "user" role.
        assertThat(rest.postForEntity("/api/lhia/questionFlow", new HttpEntity<>(body, bearer("")), String.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
    }
}
