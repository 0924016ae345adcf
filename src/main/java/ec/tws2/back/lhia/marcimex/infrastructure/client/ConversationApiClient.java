/*
 * Posts a conversation-history export request as JSON to the meta backend's migrate-conversation
 * endpoint and reports the outcome as a boolean.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.models.request.HistoryConversationRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class ConversationApiClient {

    private static final Logger log = LoggerFactory.getLogger(ConversationApiClient.class);
    @Value("${meta.backend.url}")
    private String metaBackendUrl;

    /**
     * Returns true only when the POST completes with a 2xx status. RestTemplate's default handler
     * throws on 4xx and 5xx, so those end in the catch block and return false, as does any
     * connection failure.
     */
    public boolean exportConversacion(HistoryConversationRequest request) {
        System.out.println(request);
        // A new RestTemplate is built on every call, so no client state is shared between exports.
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<HistoryConversationRequest> httpEntity =
                new HttpEntity<>(request, headers);
        try {
            String urlPathMeta;
            // The path is appended directly, so a configured url ending in a slash produces a
            // double slash.
            urlPathMeta = metaBackendUrl + "/history-conversation/migrate-conversation";
            ResponseEntity<String> response = restTemplate.exchange(
                    urlPathMeta,
                    HttpMethod.POST,
                    httpEntity,
                    String.class
            );
            if (!response.getStatusCode().is2xxSuccessful()) {
                return false;
            }
        } catch (Exception e) {
            System.err.println("Excepción al consumir la API: " + e.getClass().getName() + " - " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
