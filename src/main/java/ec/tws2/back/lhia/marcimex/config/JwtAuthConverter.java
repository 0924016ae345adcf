/*
 * Turns a validated Jwt into the authentication object Spring Security keeps for the request.
 * extractRealmRoles maps the roles list nested under the realm_access claim into authorities,
 * getPrincipalName picks the display name, and convert passes both with the raw token into one
 * JwtAuthenticationToken.
 */
package ec.tws2.back.lhia.marcimex.config;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.stereotype.Component;

/**
 * Convierte el JWT (Keycloak) en un {@link JwtAuthenticationToken}: cada rol del claim
 * {@code realm_access.roles} se vuelve la autoridad {@code ROLE_<rol>}, de modo que
 * {@code hasRole('user')} se cumple para un token con el rol {@code user}.
 */
@Component
public class JwtAuthConverter implements Converter<Jwt, AbstractAuthenticationToken> {

  private static final String CLAIM_REALM_ACCESS = "realm_access";
  private static final String CLAIM_ROLES = "roles";
  private static final String CLAIM_PREFERRED_USERNAME = "preferred_username";
  /**
   * Prepended because hasRole checks compare against authorities that carry this prefix; a role
   * user becomes ROLE_user.
   */
  private static final String ROLE_PREFIX = "ROLE_";

  @Override
  public AbstractAuthenticationToken convert(Jwt jwt) {
    return new JwtAuthenticationToken(jwt, extractRealmRoles(jwt), getPrincipalName(jwt));
  }

  private Collection<GrantedAuthority> extractRealmRoles(Jwt jwt) {
    Map<String, Object> realmAccess = jwt.getClaimAsMap(CLAIM_REALM_ACCESS);
    // A missing realm_access claim, or a roles entry that is absent or not a collection, yields no
    // authorities instead of an error, so the token still authenticates but passes no role check.
    if (realmAccess == null || !(realmAccess.get(CLAIM_ROLES) instanceof Collection<?> roles)) {
      return Collections.emptyList();
    }
    // Null entries are dropped and the rest become text through String.valueOf, so a non-string
    // role still maps, e.g. 5 becomes ROLE_5; duplicates are kept.
    List<GrantedAuthority> authorities = roles.stream()
        .filter(Objects::nonNull)
        .map(String::valueOf)
        .map(role -> new SimpleGrantedAuthority(ROLE_PREFIX + role))
        .collect(Collectors.toList());
    return authorities;
  }

  private String getPrincipalName(Jwt jwt) {
    String username = jwt.getClaimAsString(CLAIM_PREFERRED_USERNAME);
    // Falls back to the sub claim when preferred_username is absent.
    return username != null ? username : jwt.getSubject();
  }
}
