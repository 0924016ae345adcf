/*
 * Notifies the Meta-Marci service of a conversation state change by POSTing the request as JSON
 * and reporting success as a boolean.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.models.request.MetaMarciRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class MetaMarciApiClient {
    private static final Logger log = LoggerFactory.getLogger(MetaMarciApiClient.class);
    @Value("${meta.marci.update-state-path}")
    private String updateStatePath;
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * Returns true only for a 2xx status. Error statuses normally raise exceptions in
     * RestTemplate, which the catch turns into false, so callers never see an exception.
     */
    public boolean updateStateConversation(MetaMarciRequest request) {
        String url = updateStatePath;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<MetaMarciRequest> entity = new HttpEntity<>(request, headers);
        try {
            ResponseEntity<String> response = this.restTemplate.postForEntity(url, entity, String.class);
            log.info("API Meta-Marci Status: {} | ID: {}", response.getStatusCode(), request.getConversationId());
            return response.getStatusCode().is2xxSuccessful();
        } catch (Exception e) {
            log.error("Error al notificar API Meta-Marci: {}", e.getMessage());
            return false;
        }
    }

}
