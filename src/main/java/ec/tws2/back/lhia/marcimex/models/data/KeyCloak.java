package ec.tws2.back.lhia.marcimex.models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Respuesta del endpoint de token de Keycloak (grant password).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyCloak {
    /**
     * The snake_case name matches the token response's JSON key, so Jackson binds it without a
     * rename annotation.
     */
    @SuppressWarnings("checkstyle:MemberName")
    private String access_token;
}
