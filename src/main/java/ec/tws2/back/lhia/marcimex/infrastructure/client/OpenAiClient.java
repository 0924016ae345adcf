/*
 * Sends chat-completion requests to an HTTP endpoint set in configuration and returns the parsed
 * reply. Both public methods do the same steps. They build an OpenAiRequest with the configured
 * model, attach a bearer key and a JSON content type, and POST it through one shared RestTemplate.
 * Every failure becomes null: an empty body, an empty choices list, or any exception thrown during
 * the call. Callers must null-check the result before reading choices.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.models.request.OpenAiRequest;
import ec.tws2.back.lhia.marcimex.models.response.OpenAiResponse;

import java.util.List;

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
@SuppressWarnings({"PMD.UseUtilityClass"})
public class OpenAiClient {

    private static final Logger log = LoggerFactory.getLogger(OpenAiClient.class);
    // Injected from configuration at startup; the same key authenticates every request sent by
    // both methods.
    @Value("${openai.apiKey}")
    private String apiKeyOpenAi;

    @Value("${openai.urlAnswer2}")
    private String urlOpenAi;

    @Value("${openai.modelAnswer2}")
    private String modelOpenAi;

    private final RestTemplate restTemplate = new RestTemplate();
    // Wraps the whole prompt as a single message with role system, so the request carries no user
    // turn; maxTokens is passed through unchanged.
    @SuppressWarnings({"MNC"})
    public OpenAiResponse getChatResponse(String fullPrompt, int maxTokens) {
        OpenAiRequest request = new OpenAiRequest(
                modelOpenAi,
                List.of(new OpenAiRequest.Message("system", fullPrompt)),
                maxTokens // Usa el valor dinámico
        );

        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(apiKeyOpenAi);
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<OpenAiRequest> entity = new HttpEntity<>(request, headers);
        try {
            ResponseEntity<OpenAiResponse> response =
                    restTemplate.exchange(urlOpenAi, HttpMethod.POST, entity, OpenAiResponse.class);
            // With RestTemplate's default error handler a non-2xx status makes exchange throw, so
            // reaching this check means the call succeeded; a body with no choices is still
            // treated as no reply.
            if (response.getBody() == null || response.getBody().getChoices().isEmpty()) {
                return null;
            } else {
                return response.getBody();
            }
        }
        catch (Exception e) {
            log.error("Error communicating with OpenAI:"+e);
            return null;
        }
    }


    // Unlike getChatResponse, the caller supplies the complete ordered message list with roles
    // already set, so earlier turns can be sent along with the new one.
    @SuppressWarnings({"MNC"})
    public OpenAiResponse getLhiaQuestion(List<OpenAiRequest.Message> listMessages, int maxTokens) {
        OpenAiRequest request2 = new OpenAiRequest(
                modelOpenAi,
                listMessages,
                maxTokens
        );
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(apiKeyOpenAi);
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<OpenAiRequest> entity = new HttpEntity<>(request2, headers);
        try {
            ResponseEntity<OpenAiResponse> response =
                    restTemplate.exchange(urlOpenAi, HttpMethod.POST, entity, OpenAiResponse.class);
            if (response.getBody() == null || response.getBody().getChoices().isEmpty()) {
                return null;
            } else {
                return response.getBody();
            }
        }
        catch (Exception e) {
            log.error("Error communicating with OpenAI:"+e);
            return null;
        }
    }



}
