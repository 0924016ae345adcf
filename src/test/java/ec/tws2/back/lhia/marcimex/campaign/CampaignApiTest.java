/*
 * Covers campaign tags and their channels, reports of tagged conversations with CSV export, and
 * prompt updates, mixing API calls with JdbcTemplate reads and inserts on the lhia_marcimex
 * schema. call sends a LinkedMultiValueMap body form-encoded and any other body as JSON, with
 * bearer headers for the given roles. ok makes the call as "user" and requires 200. run is
 * appended to names and identifiers so each run's rows can be told apart from data already in the
 * tables.
 */
package ec.tws2.back.lhia.marcimex.campaign;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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

class CampaignApiTest extends ApiTestSupport {

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * JUnit's default lifecycle builds a new instance for every test method, so each test gets its
     * own run value.
     */
    private final long run = System.nanoTime();

    private <T> ResponseEntity<T> call(HttpMethod method, String path, Object body, String roles, Class<T> type) {
        HttpHeaders headers = bearer(roles);
        // The content type follows the body's class, so callers pick form or JSON simply by which
        // object they pass.
        headers.setContentType(body instanceof LinkedMultiValueMap ? MediaType.APPLICATION_FORM_URLENCODED : MediaType.APPLICATION_JSON);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), type);
    }

    private Map<?, ?> ok(HttpMethod method, String path, Object body) {
        // The raw Map type is used because the reply is read as untyped JSON; getBody is null for
        // an empty reply.
        ResponseEntity<Map> answer = call(method, path, body, "user", Map.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        return answer.getBody();
    }

    /**
     * Map.of rejects null values, so id goes in only when given. Including it turns
     * /campaign/create into an update of that tag, as the first test shows.
     */
    private Map<String, Object> tag(Object id, String name, String description, Object idCanal) {
        Map<String, Object> request = new HashMap<>(Map.of("name", name, "description", description, "idCanal", idCanal));
        if (id != null) {
            request.put("id", id);
        }
        return request;
    }

    /**
     * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static LinkedMultiValueMap<String, String> form(String... kv) {
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return form;
    }

    @Test
    @SuppressWarnings("unchecked")
    void tagsAreCreatedUniqueInKnownChannelsAndKeepTheirFlagOnUpdate() {
        String hidden = "Canal inactivo " + run;
        // A channel inserted with active false must be left out of /campaign/canals, while
        // WhatsApp and Web must appear.
        jdbc.update("INSERT INTO lhia_marcimex.t_canal (name, canal_code, active) VALUES (?, 'x', false)", hidden);
        List<Map<String, Object>> canals = (List<Map<String, Object>>) ok(HttpMethod.GET, "/campaign/canals", null).get("payload");
        assertThat(canals).extracting(c -> c.get("name")).contains("WhatsApp", "Web").doesNotContain(hidden);
        Integer web = jdbc.queryForObject("SELECT id FROM lhia_marcimex.t_canal WHERE name = 'Web'", Integer.class);

        String name = "TAG-UPDATE-" + run;
        // Created against the first listed channel; a new tag comes back active.
        Map<?, ?> created = (Map<?, ?>) ok(HttpMethod.POST, "/campaign/create", tag(null, name, "promo", canals.get(0).get("id")))
                .get("payload");
        Integer id = (Integer) created.get("id");
        assertThat(created.get("active")).isEqualTo(true);

        // The same name on a different channel is still refused with 400, so tag names are unique
        // across channels.
        ResponseEntity<Map> again = call(HttpMethod.POST, "/campaign/create", tag(null, name, "otra", web), "user", Map.class);
        assertThat(again.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(again.getBody().get("message")).isEqualTo("Este tag ya ha sido creado previamente.");
        // Channel id 987654321 is assumed not to exist and must produce the "not found" message.
        ResponseEntity<Map> unknown = call(HttpMethod.POST, "/campaign/create", tag(null, name + "-x", "x", 987654321), "user", Map.class);
        assertThat(unknown.getBody().get("message")).isEqualTo("El canal no fue encontrado.");
        // LIKE name% would also match the name-x attempt, so a count of exactly 1 shows that
        // neither failed create left a row.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM lhia_marcimex.t_campaign_tags WHERE name LIKE ?", Long.class, name + "%"))
                .isEqualTo(1);

        // The tag is deactivated first; the update through create must then change description and
        // channel while keeping active false.
        ok(HttpMethod.PUT, "/campaign/" + id + "/status", Map.of("active", false));
        ok(HttpMethod.POST, "/campaign/create", tag(id, name, "renovada", web));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM lhia_marcimex.t_campaign_tags WHERE id = ?", id);
        assertThat(row).containsEntry("active", false).containsEntry("description", "renovada").containsEntry("canal_id", web);

        // The joined listing must show this tag once, with its new channel name Web and the
        // inactive flag.
        List<Map<String, Object>> listed = (List<Map<String, Object>>) ok(HttpMethod.GET, "/campaign/campaignsWithCanal", null).get("payload");
        assertThat(listed).filteredOn(t -> id.equals(t.get("id")))
                .singleElement().satisfies(t -> assertThat(t).containsEntry("canalName", "Web").containsEntry("active", false));

        // The same listing without roles is refused with 403.
        assertThat(call(HttpMethod.GET, "/campaign/canals", null, "", String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    @SuppressWarnings("unchecked")
    void taggedConversationsArePagedCountedAndExported() {
        String name = "TAGC4" + run;
        Integer web = jdbc.queryForObject("SELECT id FROM lhia_marcimex.t_canal WHERE name = 'Web'", Integer.class);
        ok(HttpMethod.POST, "/campaign/create", tag(null, name, "campaign", web));
        // Two conversations start on platform web, each with an opening message that contains the
        // tag name lower-cased. The payload's canalCode web is the channel the tag was created on.
        for (int i = 0; i < 2; i++) {
            Map<?, ?> started = rest.postForObject("/conversation/start", Map.of("identification", "c4-" + run + "-" + i, "user", "u" + i,
                    "platform", "web", "rol", "ASISTENTE", "messageInitial", "Hola, vengo por " + name.toLowerCase()), Map.class);
            assertThat(((Map<?, ?>) started.get("payload")).get("canalCode")).isEqualTo("web");
        }

        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        // Two queries are run: one for today with both bounds at 00:00:00 and a page size of 2,
        // and one with no dates and a size of 200. In both, the page must not exceed its size, and
        // this run's rows must come newest first, u1 before u0, so equal bounds still cover the
        // whole day.
        for (LinkedMultiValueMap<String, String> dates : List.of(
                form("startDate", today + " 00:00:00", "endDate", today + " 00:00:00", "page", "0", "size", "2"),
                form("page", "0", "size", "200"))) {
            Map<?, ?> page = (Map<?, ?>) ok(HttpMethod.POST, "/campaign/findTagsCampaign", dates).get("payload");
            assertThat((List<Map<String, Object>>) page.get("content")).hasSizeLessThanOrEqualTo(Integer.parseInt(dates.getFirst("size")))
                    .filteredOn(r -> name.equals(r.get("tagName"))).extracting(r -> r.get("canalName"), r -> r.get("username"))
                    .containsExactly(tuple("Web", "u1"), tuple("Web", "u0"));
        }

        // Equal 08:00:00 bounds must still count both of today's tagged conversations for this
        // tag.
        List<Map<String, Object>> report = (List<Map<String, Object>>) ok(HttpMethod.POST, "/campaign/tagReport",
                form("startDate", today + " 08:00:00", "endDate", today + " 08:00:00")).get("payload");
        assertThat(report).filteredOn(r -> name.equals(r.get("name"))).singleElement().satisfies(r -> assertThat(r.get("total")).isEqualTo(2));

        ResponseEntity<byte[]> csv = rest.exchange("/campaign/findTagsCampaign/export-csv?startDate={d}&endDate={d}", HttpMethod.GET,
                new HttpEntity<>(bearer("user")), byte[].class, today + " 00:00:00", today + " 00:00:00");
        byte[] bytes = csv.getBody();
        // The export starts with the UTF-8 byte order mark EF BB BF; the rest is decoded as UTF-8
        // after skipping those three bytes.
        assertThat(new byte[] {bytes[0], bytes[1], bytes[2]}).containsExactly(0xEF, 0xBB, 0xBF);
        String text = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
        assertThat(text).startsWith("\"ID\",\"Tag\",\"Canal\"");
        // The header row starts with quoted ID, Tag and Canal columns, and exactly two data lines
        // name this tag with channel Web.
        assertThat(text.lines()).filteredOn(l -> l.contains("\"" + name + "\",\"Web\"")).hasSize(2);

        // A bare yyyy-MM-dd date, unlike the yyyy/MM/dd HH:mm:ss used above, must not give a 2xx
        // status.
        ResponseEntity<String> malformed = call(HttpMethod.POST, "/campaign/findTagsCampaign", form("startDate", "2026-01-31"), "user",
                String.class);
        assertThat(malformed.getStatusCode().is2xxSuccessful()).isFalse();
    }

    @Test
    void promptIsUpdatedByIdAndUnknownIdIsNotFound() {
        // RETURNING id hands back the generated key in the same statement, as PostgreSQL supports.
        Long id = jdbc.queryForObject("INSERT INTO lhia_marcimex.t_prompt (name, content) VALUES (?, 'viejo') RETURNING id", Long.class,
                "PROMPT-" + run);
        ok(HttpMethod.PUT, "/prompt/updatePrompt/" + id, Map.of("name", "PROMPT-" + run, "content", "nuevo " + run));
        assertThat(jdbc.queryForObject("SELECT content FROM lhia_marcimex.t_prompt WHERE id = ?", String.class, id)).isEqualTo("nuevo " + run);

        // An id one million above the new one is assumed absent and must answer "Prompt not
        // found.".
        ResponseEntity<Map> unknown = call(HttpMethod.PUT, "/prompt/updatePrompt/" + (id + 1_000_000), Map.of("content", "x"), "user", Map.class);
        assertThat(unknown.getBody().get("message")).isEqualTo("Prompt not found.");
        // Without roles the update is refused with 403 before the prompt is looked up.
        assertThat(call(HttpMethod.PUT, "/prompt/updatePrompt/" + id, Map.of("content", "x"), "", String.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
    }
}
