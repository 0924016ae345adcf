/*
 * Creates a short link through POST /s and checks the returned code and the shortUrl built from
 * lhia.domain.url. It then requests /s/{code} without following redirects, to see the 302 and its
 * Location header, and checks that a code never issued answers 404.
 */
package ec.tws2.back.lhia.marcimex.shortlink;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class ShortLinkApiTest extends ApiTestSupport {

    @Value("${lhia.domain.url}")
    String lhiaDomainUrl;

    @Test
    void shortCodeRedirectsToTheOriginalUrlAndUnknownCodeIsNotFound() {
        String original = "https://tienda.example/producto/" + System.nanoTime();
        Map<?, ?> created = rest.postForObject("/s", Map.of("url", original), Map.class);
        String code = (String) created.get("code");
        assertThat(code).isNotBlank();
        assertThat(created.get("shortUrl")).isEqualTo(lhiaDomainUrl + "/s/" + code);

        // Redirects are turned off so that the 302 itself and its Location can be checked, instead
        // of the page it points to.
        ResponseEntity<String> redirect = rest.withRedirects(ClientHttpRequestFactorySettings.Redirects.DONT_FOLLOW).getForEntity("/s/" + code, String.class);
        assertThat(redirect.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(redirect.getHeaders().getLocation()).hasToString(original);

        // This code is never created, so the lookup must miss and answer 404.
        assertThat(rest.getForEntity("/s/zzzzzzzzzz", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }
}
