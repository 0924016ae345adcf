/*
 * Starts the stub server in a static block before any Spring context exists, then boots the
 * application on a random port with the stubs.url property pointing at the stubs. Subclasses get
 * the injected TestRestTemplate plus token and bearer, which fetch an access token from the stub's
 * token endpoint for the given roles.
 */
package ec.tws2.back.lhia.marcimex;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.util.Map;

import stubs.StubServer;

/**
 * Base of the HTTP tests: the whole application on a random port against PostgreSQL,
 * with stubs/ started in-process once for every outside service (port 8089, or -Dstubs.port).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestSupport {

    /**
     * Integer.getInteger falls back to 8089 when the stubs.port system property is absent or not a
     * number.
     */
    private static final int STUBS_PORT = Integer.getInteger("stubs.port", 8089);

    protected static final String STUBS = "http://localhost:" + STUBS_PORT;

    static {
        // Being static, this runs once when the class loads, before Spring reads stubsUrl and
        // builds the context.
        StubServer.start(STUBS_PORT);
    }

    @DynamicPropertySource
    static void stubsUrl(DynamicPropertyRegistry registry) {
        registry.add("stubs.url", () -> STUBS);
    }

    @Autowired
    protected TestRestTemplate rest;

    /** A token from the sign-in stand-in carrying the given roles (none when empty). */
    protected static String token(String roles) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "password");
        form.add("username", "tester");
        form.add("password", "tester");
        form.add("client_id", "lhia-marcimex");
        form.add("roles", roles);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // A plain RestTemplate is used because this method is static and cannot reach the injected
        // rest field.
        Map<?, ?> body = new RestTemplate().postForObject(
                STUBS + "/realms/marcimex/protocol/openid-connect/token", new HttpEntity<>(form, headers), Map.class);
        // This is null if the stub's JSON has no access_token.
        return (String) body.get("access_token");
    }

    protected static HttpHeaders bearer(String roles) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token(roles));
        return headers;
    }
}
