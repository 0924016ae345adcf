package ec.tws2.back.lhia.marcimex.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Configuración de seguridad HTTP para la aplicación Spring Security.
 *
 * <p>Esta clase habilita la seguridad web y de métodos, y configura las reglas de autorización
 * de las rutas, así como la autenticación con JWT (OAuth2 Resource Server).</p>
 *
 * <p>Incluye rutas públicas, configuración de sesiones sin estado y protección CSRF deshabilitada.</p>
 *
 * @see org.springframework.security.web.SecurityFilterChain
 * @see org.springframework.security.config.annotation.web.configuration.EnableWebSecurity
 */
@Configuration
@EnableWebSecurity
@EnableMethodSecurity(prePostEnabled = true)
public class WebSecurityConfig {

  public static final String ADMIN = "admin";
  public static final String USER = "user";

  private final JwtAuthConverter jwtAuthConverter;

  /**
   * Constructor de la clase {@code WebSecurityConfig}.
   *
   * @param jwtAuthConverter Convertidor de autenticación JWT.
   */
  public WebSecurityConfig(JwtAuthConverter jwtAuthConverter) {
    this.jwtAuthConverter = jwtAuthConverter;
  }

  /**
   * Define el {@link SecurityFilterChain} para la configuración de seguridad de HTTP.
   *
   * <p>Políticas aplicadas:</p>
   * <ul>
   *   <li>Permite acceso libre a ciertos endpoints definidos.</li>
   *   <li>Requiere autenticación para todos los demás.</li>
   *   <li>Autenticación con tokens JWT mediante el {@link JwtAuthConverter}.</li>
   *   <li>Sesiones configuradas como stateless.</li>
   *   <li>Protección CSRF deshabilitada.</li>
   * </ul>
   *
   * @param http La configuración de seguridad HTTP.
   * @return El {@link SecurityFilterChain} configurado.
   * @throws Exception Si ocurre un error durante la configuración.
   */
  @Bean
  public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
    http.authorizeHttpRequests(authorize -> authorize.requestMatchers(
            "/error",
            "/test/**",
            "/s/**",
            "/cart/**",
            "/complements/**",
            "/conversation/**",
            "/documents/uploadDocument",
            "/document-file/image/**",
            "/email-user/test",
            "/historyConversation/exportFileConversation",
            "/marcimex/generaNumTokens",
            "/marcimex/lista/**",
            "/marcimex/conversacion/**",
            "/productRecommendation/**",
            "/purchase/save",
            "/purchase/listPurchases",
            "/purchase/saveActivity",
            "/purchase/checkActivity",
            "/report/**",
            "/subscription/**",
            "/voucher/**"
          ).permitAll().anyRequest().authenticated()
        )
      .oauth2ResourceServer(oauth2 -> oauth2.jwt(jwt -> jwt.jwtAuthenticationConverter(jwtAuthConverter)))
      .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
      .csrf(csrf -> csrf.disable());
    return http.build();
  }

}
