/*
 * Stands in for: Keycloak, realm "marcimex" (the token endpoint `endpoint.admin.email_token` and the
 * JWK set `spring.security.oauth2.resourceserver.jwt.jwk-set-uri` the app's resource server checks).
 * Kind: plain stand-in (no users, no passwords; the token is built from the request).
 *
 *   POST /realms/marcimex/protocol/openid-connect/token   (application/x-www-form-urlencoded)
 *        grant_type=password&username=ana&password=x&client_id=lhia-marcimex[&roles=user,admin]
 *        -> {access_token, token_type:"Bearer", expires_in:3600, ...}
 *        The JWT is RS256-signed with an RSA key made at start; claims: sub (stable per username),
 *        preferred_username, email (the username when it holds '@', else username@marcimex.local),
 *        iss, aud, azp, iat, exp, scope and realm_access.roles = the comma-separated `roles` field
 *        (no roles when it is absent). grant_type=client_credentials also works (username = client_id).
 *   GET  /realms/marcimex/protocol/openid-connect/certs   -> the JWK set (public key, kid)
 */
package stubs;

import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SignIn {

    static final String REALM_PATH = "/realms/marcimex";
    private static final long LIFETIME_SECONDS = 3600;
    private static RSAKey key;

    private SignIn() {
    }

    static void register() throws Exception {
        key = new RSAKeyGenerator(2048).keyUse(KeyUse.SIGNATURE).algorithm(JWSAlgorithm.RS256)
                .keyID("stubs-" + UUID.randomUUID().toString().substring(0, 8)).generate();
        StubServer.route("POST", REALM_PATH + "/protocol/openid-connect/token", SignIn::token);
        StubServer.route("GET", REALM_PATH + "/protocol/openid-connect/certs",
                r -> r.send(200, StubServer.JSON_TYPE,
                        new JWKSet(key.toPublicJWK()).toString().getBytes(StandardCharsets.UTF_8)));
    }

    static String issuer() {
        return StubServer.base() + REALM_PATH;
    }

    private static void token(StubServer.Req r) throws Exception {
        Map<String, String> form = r.form();
        String grant = form.getOrDefault("grant_type", "");
        String clientId = form.getOrDefault("client_id", "");
        String username;
        if ("password".equals(grant)) {
            username = form.getOrDefault("username", "").trim();
            if (username.isEmpty()) {
                oauthError(r, "invalid_request", "Missing parameter: username");
                return;
            }
        } else if ("client_credentials".equals(grant)) {
            username = clientId;
        } else {
            oauthError(r, "unsupported_grant_type", "Unsupported grant_type: " + grant);
            return;
        }
        if (clientId.isEmpty()) {
            oauthError(r, "invalid_client", "Missing parameter: client_id");
            return;
        }
        List<String> roles = Arrays.stream(form.getOrDefault("roles", "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).distinct().toList();

        long now = System.currentTimeMillis() / 1000;
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .jwtID(UUID.randomUUID().toString())
                .issuer(issuer())
                .audience("account")
                .subject(UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString())
                .issueTime(new Date(now * 1000))
                .expirationTime(new Date((now + LIFETIME_SECONDS) * 1000))
                .claim("typ", "Bearer")
                .claim("azp", clientId)
                .claim("scope", "openid profile email")
                .claim("preferred_username", username)
                .claim("email", username.contains("@") ? username : username + "@marcimex.local")
                .claim("realm_access", Map.of("roles", roles))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID())
                .type(JOSEObjectType.JWT).build(), claims);
        jwt.sign(new RSASSASigner(key));

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", jwt.serialize());
        out.put("expires_in", LIFETIME_SECONDS);
        out.put("refresh_expires_in", 0);
        out.put("token_type", "Bearer");
        out.put("not-before-policy", 0);
        out.put("scope", "openid profile email");
        r.json(200, out);
    }

    private static void oauthError(StubServer.Req r, String error, String description) throws Exception {
        r.json(400, Map.of("error", error, "error_description", description));
    }

    /**
     * The claims of a bearer token this stand-in issued (signature and expiry checked), or null
     * when the token is missing, foreign, tampered with or expired.
     */
    static JWTClaimsSet verify(String token) {
        if (token == null || key == null) {
            return null;
        }
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (!jwt.verify(new RSASSAVerifier(key.toRSAPublicKey()))) {
                return null;
            }
            JWTClaimsSet claims = jwt.getJWTClaimsSet();
            Date exp = claims.getExpirationTime();
            return exp != null && exp.after(new Date()) ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }
}
