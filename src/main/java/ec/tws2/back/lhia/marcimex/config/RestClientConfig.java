/*
 * Publishes a default RestClient.Builder bean so other components can inject it and build their
 * own HTTP clients.
 */
package ec.tws2.back.lhia.marcimex.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestClient;

@Configuration
public class RestClientConfig {

  @Bean
  public RestClient.Builder restClientBuilder() {
    return RestClient.builder();
  }

}
