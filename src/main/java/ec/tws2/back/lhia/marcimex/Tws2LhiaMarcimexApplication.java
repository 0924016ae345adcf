/*
 * Starts the Spring Boot application with scheduled-task processing enabled and registers one
 * RestTemplate bean that other components can inject for outbound HTTP calls.
 */
package ec.tws2.back.lhia.marcimex;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

@EnableScheduling
@SpringBootApplication
public class Tws2LhiaMarcimexApplication {

	public static void main(String[] args) {
		SpringApplication.run(Tws2LhiaMarcimexApplication.class, args);
	}
	
	/**
	 * A plain RestTemplate with default settings: no timeouts, interceptors or error handler are
	 * configured here.
	 */
	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}
}
