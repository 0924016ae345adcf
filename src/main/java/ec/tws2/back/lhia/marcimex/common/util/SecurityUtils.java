/*
 * Reads the JWT behind the current thread's Spring Security authentication, giving either the raw
 * token string or its email claim. Both methods return null when there is no authentication or it
 * is not a JwtAuthenticationToken.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;

public class SecurityUtils {

    public static String extractToken() {
        String token = null;
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth instanceof JwtAuthenticationToken) {
            Jwt jwt = ((JwtAuthenticationToken) auth).getToken();
            token = jwt.getTokenValue();
        }
        return token;
    }

    public static String getEmail() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth instanceof JwtAuthenticationToken) {
            Jwt jwt = ((JwtAuthenticationToken) auth).getToken();
            // The claim is cast to String, so a non-string email claim throws ClassCastException,
            // while an absent claim yields null.
            return (String) jwt.getClaims().get("email");
        }
        return null;
    }
}
