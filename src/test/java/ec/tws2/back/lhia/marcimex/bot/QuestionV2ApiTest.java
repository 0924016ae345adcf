/*
 * Drives POST /marcimex/questionV2 end to end, then checks its side effects straight in the
 * database through JdbcTemplate. ask sends a JSON question as the "user" role with fixed platform
 * and user values, and products pulls listProductVectorial out of the reply. Each test builds a
 * fresh idPlatform from System.nanoTime, so rows left by earlier runs never match its queries. The
 * tests cover product listings with short links, credit data and message templates, a
 * single-product reply that is saved as a suggestion, redirection to an advisor, and how a stored
 * PROMOCION recommendation changes the order of results.
 */
package ec.tws2.back.lhia.marcimex.bot;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/** POST /marcimex/questionV2 (the OpenAI stand-in echoes the question, upper-cased). */
class QuestionV2ApiTest extends ApiTestSupport {

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Base URL from lhia.domain.url; every short link in a reply must start with it followed by
     * "/s/".
     */
    @Value("${lhia.domain.url}")
    String domain;

    private Map<String, Object> ask(String idPlatform, String question) {
        Map<String, String> body = Map.of("question", question, "idPlatform", idPlatform, "platform", "whatsapp", "usuario", "ana");
        return rest.postForObject("/marcimex/questionV2", new HttpEntity<>(body, bearer("user")), Map.class);
    }

    /**
     * Unchecked cast of the JSON array; Jackson turns each product object into a Map, and the
     * result is null when the key is absent.
     */
    private static List<Map<String, Object>> products(Map<String, Object> answer) {
        return (List<Map<String, Object>>) answer.get("listProductVectorial");
    }

    @Test
    void productListComesFromTheVectorSearchWithShortLinksCreditAndTemplatesAndIsSaved() {
        String idPlatform = "v2-" + System.nanoTime();
        Map<String, Object> answer = ask(idPlatform, "listar producto refrigeradora");

        assertThat((String) answer.get("response")).startsWith("Disponemos de:").contains("Refrigeradora Mabe");
        List<Map<String, Object>> products = products(answer);
        assertThat(products).hasSize(2).allSatisfy(p -> assertThat((String) p.get("titulo")).startsWith("Refrigeradora"));
        Map<String, Object> first = products.get(0);
        assertThat((String) first.get("link")).startsWith(domain + "/s/");
        // The first product must offer a term (plazo) of 12 with a payment (cuota) of "$81.57",
        // formatted as a string with the dollar sign.
        assertThat((Map<String, Object>) first.get("creditInfo")).containsEntry("plazo", 12).containsEntry("cuota", "$81.57");
        // The ready-to-send template has to embed the bold product title, the same payment figure
        // and the exact short link returned in the link field.
        assertThat((String) first.get("template")).contains("*Refrigeradora Indurama RI-480 Croma 370 litros*", "$81.57", (String) first.get("link"));

        // The short code is whatever follows domain + "/s/". Requesting /s/{code} without
        // following redirects exposes the Location header, which must point at the full product
        // page on the STUBS server.
        String code = ((String) first.get("link")).substring((domain + "/s/").length());
        assertThat(rest.withRedirects(ClientHttpRequestFactorySettings.Redirects.DONT_FOLLOW).getForEntity("/s/" + code, String.class)
                .getHeaders().getLocation()).hasToString(STUBS + "/refrigeradora-indurama-ri-480-croma/p");

        // Detail rows are joined to the conversation by phone number and ordered by detail id.
        // Exactly system, user and assistant must have been stored for this question, in that
        // order.
        assertThat(jdbc.queryForList("select d.rol from t_conversacion_detalle d join t_conversacion c using (id_conversacion)"
                + " where c.numero_celular = ? order by d.id_conversacion_detalle", String.class, idPlatform))
                .containsExactly("system", "user", "assistant");
    }

    @Test
    void singleProductAdvisorAndPromotionRecommendation() throws Exception {
        String idPlatform = "v2s-" + System.nanoTime();
        // A "producto encontrado" question yields the ADD_PRODUCT marker and exactly one product,
        // id 1003. The same id must also be written to t_product_suggest for this idPlatform.
        Map<String, Object> single = ask(idPlatform, "producto encontrado lavadora whirlpool");
        assertThat(single.get("response")).isEqualTo("ADD_PRODUCT");
        assertThat(products(single)).singleElement().satisfies(p -> assertThat(p.get("id")).isEqualTo(1003));
        assertThat(jdbc.queryForObject("select product_id from t_product_suggest where id_platform = ?", Long.class, idPlatform))
                .isEqualTo(1003L);

        Map<String, Object> advisor = ask(idPlatform, "quiero hablar con un asesor");
        assertThat(advisor.get("response")).isEqualTo("REDIRECT_ASESOR");
        assertThat(products(advisor)).isEmpty();
        // Agent assignment can land after the reply returns, so the flag is polled up to 50 times
        // at 100 ms, about 5 seconds, before the final check.
        String assigned = "select count(*) from t_conversacion where numero_celular = ? and asignado_agente";
        for (int i = 0; i < 50 && jdbc.queryForObject(assigned, Integer.class, idPlatform) == 0; i++) {
            Thread.sleep(100);
        }
        assertThat(jdbc.queryForObject(assigned, Integer.class, idPlatform)).isEqualTo(1);

        // without a recommendation Mabe (no promotion) comes first; with PROMOCION the promotion products lead
        String promo = "v2p-" + System.nanoTime();
        // Stores a PROMOCION recommendation for a third idPlatform. The request carries no bearer
        // headers, and the test expects 200 anyway.
        assertThat(rest.postForEntity("/productRecommendation/save",
                Map.of("idPlatform", promo, "platform", "whatsapp", "recommendation", "PROMOCION"), Map.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // A fresh idPlatform with no stored recommendation gets a first product whose
        // productCategory is the empty string.
        assertThat(products(ask("v2n-" + System.nanoTime(), "listar producto refrigeradora mabe")).get(0).get("productCategory"))
                .isEqualTo("");
        // With the recommendation saved, all three returned products must be in the PROMOCION
        // category.
        List<Map<String, Object>> promoted = products(ask(promo, "listar producto refrigeradora mabe"));
        assertThat(promoted).hasSize(3).allSatisfy(p -> assertThat(p.get("productCategory")).isEqualTo("PROMOCION"));
    }
}
