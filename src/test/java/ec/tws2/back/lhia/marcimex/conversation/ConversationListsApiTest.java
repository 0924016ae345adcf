/*
 * Tests conversation start and history, the inicio and actividad endpoints, and the dashboard
 * counts and lists. Most calls post form data built by form, and the results are checked through
 * JdbcTemplate. n, taken once per test instance from System.nanoTime, keeps identifiers and phone
 * numbers apart between runs. day is a date far in the past, so counts over a date range see only
 * the rows a test moves there. Counting tests read a figure before and after creating rows and
 * compare only the difference. inicio registers a conversation, actividad adds an activity whose
 * answer travels as a text/plain body, and list posts a form and reads back a JSON array.
 */
package ec.tws2.back.lhia.marcimex.conversation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import org.springframework.web.client.RestTemplate;

/** Conversation start and history, the dashboard lists under /marcimex/lista. */
class ConversationListsApiTest extends ApiTestSupport {

    /**
     * The endpoints take dates in this pattern; for example, 5 March 2024 is "2024/03/05".
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    @Autowired
    private JdbcTemplate jdbc;

    private final long n = System.nanoTime();
    /** A day of its own for this run's dated rows (the controllers read dates as yyyy/MM/dd). */
    private final LocalDate day = LocalDate.of(1950, 1, 1).plusDays(n % 15000);

    @Test
    void startTagsTheConversationOnceAndRefusesAnUnknownRol() {
        // Finds the web channel's id and creates a tag on it, so the start call below can match
        // that tag.
        Integer web = jdbc.queryForObject("select id from lhia_marcimex.t_canal where canal_code = 'web'", Integer.class);
        String tag = "promo" + n;
        rest.exchange("/campaign/create", HttpMethod.POST,
                new HttpEntity<>(Map.of("name", tag, "description", "d", "idCanal", web), bearer("user")), Map.class);
        // The tag appears upper-cased inside the opening message, yet the conversation still gets
        // tagged, so the match ignores case.
        Map<String, Object> start = Map.of("identification", "a6-" + n, "user", "maria", "platformId", "59" + n,
                "platform", "whatsapp", "rol", "ASISTENTE", "messageInitial", "Hola, vi la " + tag.toUpperCase() + " en Facebook");

        // The first start reports the tag's channel web and links exactly one user_tag row to the
        // new conversation.
        Map<?, ?> first = payload(rest.postForObject("/conversation/start", start, Map.class));
        assertThat(first.get("canalCode")).isEqualTo("web");
        Number id = (Number) first.get("idConversation");
        String tagged = "select count(*) from lhia_marcimex.t_user_tag ut join lhia_marcimex.t_campaign_tags t on t.id = ut.tag_id"
                + " where ut.id_conversacion = ? and t.name = ?";
        assertThat(jdbc.queryForObject(tagged, Long.class, id.longValue(), tag)).isEqualTo(1);

        // A repeated start with the same identification returns the same conversation with a null
        // canalCode and adds no second tag row.
        Map<?, ?> second = payload(rest.postForObject("/conversation/start", start, Map.class));
        assertThat(((Number) second.get("idConversation")).longValue()).isEqualTo(id.longValue());
        assertThat(second.get("canalCode")).isNull();
        assertThat(jdbc.queryForObject(tagged, Long.class, id.longValue(), tag)).isEqualTo(1);

        // An unknown rol gives a 5xx, and no conversation row may be left behind for that
        // identifier.
        Map<String, Object> unknownRol = Map.of("identification", "a6x-" + n, "rol", "NO_EXISTE_" + n, "messageInitial", tag);
        assertThat(rest.postForEntity("/conversation/start", unknownRol, String.class).getStatusCode().is5xxServerError()).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from lhia_marcimex.t_conversacion where identificador = ?",
                Long.class, "a6x-" + n)).isZero();
    }

    @Test
    void inicioAndActividadBuildTheHistoryOfTheLastConversation() {
        String phone = "59" + n;
        // A second inicio with the same identifier is refused with 400.
        assertThat(inicio("a9-" + n, phone, "ASISTENTE").getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(inicio("a9-" + n, phone, "ASISTENTE").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(actividad("a9-" + n, 1, "BOT", "Hola, soy Marci").getStatusCode()).isEqualTo(HttpStatus.OK);
        // The id of the second activity is kept so its date can be rewritten below.
        Number act = (Number) actividad("a9-" + n, 1, "Quiero Ventas", "sala").getBody().get("id_actividad");
        // An activity for an identifier with no conversation is refused with 400.
        assertThat(actividad("nadie-" + n, 1, "BOT", "x").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // a time whose milliseconds end in 0 (Timestamp prints it as .12)
        jdbc.update("update lhia_marcimex.t_actividad set fecha = '2024-03-05 06:07:08.120' where id_actividad = ?", act.longValue());

        Map<?, ?> history = rest.postForObject("/conversation/history", Map.of("idPlatform", phone, "platform", "web"), Map.class);
        // In the history, the BOT answer appears verbatim, followed by a user block for the second
        // activity whose message reads "Asesor". The date shows as dd-MM-yyyy HH:mm:ss with the
        // milliseconds dropped.
        assertThat(history.get("payload")).isEqualTo("Hola, soy Marci"
                + "USER \ud83d\udc64\ud83d\udcac:\nMENSAJE:\nAsesor\nFECHA:05-03-2024 06:07:08");
        // A phone number with no conversation yields an empty string, not null.
        Map<?, ?> none = rest.postForObject("/conversation/history", Map.of("idPlatform", "00" + n, "platform", "web"), Map.class);
        assertThat(none.get("payload")).isEqualTo("");
    }

    @Test
    void uniqueUserCountCountsDistinctPhonesOfTheDates() {
        // Three inicio calls use two distinct phones, 59n twice and 58n once. Moving them to noon
        // on day must raise the unique count by 2.
        long before = uniqueUsers();
        inicio("a8a-" + n, "59" + n, "ASISTENTE");
        inicio("a8b-" + n, "59" + n, "ASISTENTE");
        inicio("a8c-" + n, "58" + n, "ASISTENTE");
        // The pattern "a8%-" + n matches a8a-, a8b- and a8c- of this run only.
        jdbc.update("update lhia_marcimex.t_conversacion set fecha = ? where identificador like ?", day.atTime(12, 0), "a8%-" + n);
        assertThat(uniqueUsers() - before).isEqualTo(2);
    }

    @Test
    void tokensAreCountedThenSummedOverTheDates() {
        int before = tokens();
        // Detail rows start with 0 tokens, so any rise over day comes from the generaNumTokens
        // run. The expected rise is 20.
        String insert = "insert into lhia_marcimex.t_conversacion_detalle (rol, mensaje, tokens, fecha) values (?, ?, 0, ?)";
        jdbc.update(insert, "system", "eres un bot de ventas", day.atTime(10, 0));
        jdbc.update(insert, "user", "quiero un refrigerador grande", day.atTime(10, 0));
        jdbc.update(insert, "assistant", "Disponemos de refrigeradores Indurama", day.atTime(10, 1));
        assertThat(rest.getForEntity("/marcimex/generaNumTokens", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(tokens() - before).isEqualTo(8 + 12);
    }

    @Test
    void usersPerRolAndTopicsPerOptionCountOwnRows() {
        // A role made for this run, so its user count can only come from the conversation started
        // below.
        String rol = "ROL_" + n;
        jdbc.update("insert into lhia_marcimex.t_roles (descripcion) values (?)", rol);
        inicio("a12-" + n, "59" + n, rol);
        // Two activities under option 3 and one under option 1. These rows keep the current date,
        // so the range runs from yesterday to tomorrow.
        actividad("a12-" + n, 3, "Cobranzas", "r1");
        actividad("a12-" + n, 3, "Cobranzas", "r2");
        actividad("a12-" + n, 1, "BOT", "r3");
        String from = LocalDate.now().minusDays(1).format(DAY);
        String to = LocalDate.now().plusDays(1).format(DAY);

        List<Map<String, Object>> users = list("/marcimex/lista/rol/usuarios", "fecha1", from, "fecha2", to);
        assertThat(users).filteredOn(u -> rol.equals(u.get("rol"))).singleElement()
                .satisfies(u -> assertThat(u.get("usuarios")).isEqualTo(1));
        List<Map<String, Object>> topics = list("/marcimex/lista/temas", "fecha1", from, "fecha2", to, "rol", rol);
        // Topics are listed by option in ascending order: option 1 with one question, then option
        // 3 with two.
        assertThat(topics).extracting(t -> t.get("id_carpeta"), t -> t.get("total_pregunta"))
                .containsExactly(tuple(1, 1), tuple(3, 2));
    }

    @Test
    void preguntasOfAnAdvisorOptionCarryTheAdvisorChat() {
        String room = "room-" + n;
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        // Puts two messages for a room straight onto the STUBS chat service, which the advisor
        // option's answer (the room id) points to. The microsecond timestamps must show as
        // dd-MM-yyyy HH:mm:ss, and origin User must appear as "Usuario".
        new RestTemplate().postForObject(STUBS + "/chat/messages", new HttpEntity<>(List.of(
                Map.of("roomId", room, "origin", "User", "text", "Mi lavadora no enciende", "createdAt", "2024-03-05T09:15:30.987654"),
                Map.of("roomId", room, "origin", "Asesor", "text", "Le agendamos una visita", "createdAt", "2024-03-05T09:16:00.000001")),
                json), String.class);
        inicio("a13-" + n, "59" + n, "ASISTENTE");
        actividad("a13-" + n, 5, "BOT", "menu");
        actividad("a13-" + n, 5, "Servicio T\u00e9cnico", room);
        // Moves both activities of this conversation to 09:00 on day, so the day..day+1 range
        // selects them.
        jdbc.update("update lhia_marcimex.t_actividad set fecha = ? where id_conversacion ="
                + " (select id_conversacion from lhia_marcimex.t_conversacion where identificador = ?)", day.atTime(9, 0), "a13-" + n);
        String chat = "Usuario: Mi lavadora no enciende\nFecha: 05-03-2024 09:15:30\n\n"
                + "Asesor: Le agendamos una visita\nFecha: 05-03-2024 09:16:00\n\n";
        String from = day.format(DAY);
        String to = day.plusDays(1).format(DAY);

        List<Map<String, Object>> all = list("/marcimex/lista/preguntas", "id", "5", "fecha1", from, "fecha2", to);
        // The first two answers must be the rendered advisor chat and then "menu".
        assertThat(all).extracting(a -> a.get("texto_respuesta")).startsWith(chat, "menu");
        // Page 0 with filas 1 returns only the chat row, while totalElements still equals the full
        // list size.
        Map<?, ?> page = rest.postForObject("/marcimex/lista/preguntas/paginado", form("id", "5", "fecha1", from, "fecha2", to,
                "pagina", "0", "filas", "1"), Map.class);
        assertThat(page.get("totalElements")).isEqualTo(all.size());
        assertThat((List<Map<String, Object>>) page.get("content")).singleElement()
                .satisfies(a -> assertThat(a.get("texto_respuesta")).isEqualTo(chat));
    }

    @Test
    void trainedDataAndRatingsListsAreServed() {
        // Fixed reference lists, expected in exactly this order.
        assertThat(list("/marcimex/lista/documentos/datosEntrenados")).extracting(d -> d.get("nombre"))
                .containsExactly("chats", "opciones", "direcciones");
        assertThat(list("/marcimex/lista/calificaciones")).extracting(c -> c.get("calificacion"))
                .containsExactly("BUENA", "MALA");
    }

    private ResponseEntity<Map> inicio(String id, String phone, String rol) {
        return rest.postForEntity("/marcimex/conversacion/inicio",
                form("identificador", id, "usuario", "pedro", "numero_celular", phone, "canal", "web", "rol", rol), Map.class);
    }

    private ResponseEntity<Map> actividad(String id, int opcion, String pregunta, String respuesta) {
        HttpHeaders text = new HttpHeaders();
        text.setContentType(MediaType.TEXT_PLAIN);
        // identificador, opcion and pregunta are URI template variables, so RestTemplate encodes
        // them; the answer text goes as the plain-text body.
        return rest.postForEntity("/marcimex/conversacion/actividad?identificador={i}&opcion={o}&pregunta={p}",
                new HttpEntity<>(respuesta, text), Map.class, id, opcion, pregunta);
    }

    private long uniqueUsers() {
        // Distinct users counted over day up to the next day.
        Map<?, ?> count = rest.postForObject("/conversation/uniqueUserCount",
                form("fecha1", day.format(DAY), "fecha2", day.plusDays(1).format(DAY)), Map.class);
        return ((Number) count.get("userCount")).longValue();
    }

    private int tokens() {
        return rest.postForObject("/marcimex/lista/conversacion/tokens",
                form("fecha1", day.format(DAY), "fecha2", day.plusDays(1).format(DAY)), Integer.class);
    }

    private List<Map<String, Object>> list(String path, String... kv) {
        // Raw List read; Jackson yields each JSON object as a Map.
        return rest.postForObject(path, form(kv), List.class);
    }

    private static Map<?, ?> payload(Map<?, ?> body) {
        return (Map<?, ?>) body.get("payload");
    }

    private static LinkedMultiValueMap<String, String> form(String... kv) {
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return form;
    }
}
