/*
 * Helpers for calling a chat-completion style vision API about payment vouchers. They build JSON
 * headers with bearer authentication and a request body holding a text prompt plus an image URL.
 * The reply is then read into a ProcessVoucherDto holding the text, the token count and a validity
 * flag.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ec.tws2.back.lhia.marcimex.models.dto.ProcessVoucherDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class VoucherHttpUtils {

    public static HttpHeaders createHeaders(String apiKey) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(apiKey);
        return headers;
    }

    public static boolean isJsonResponse(ResponseEntity<String> response) {
        return response.getHeaders().getContentType().includes(MediaType.APPLICATION_JSON);
    }

    /**
     * Map.of builds immutable maps and throws on null values, so a null URL, model or prompt fails
     * here. The body has one user message whose content is a text part followed by an image part.
     */
    public static Map<String, Object> createRequestBodyCustomPrompt(String urlImage, String modelAnswer4, int maxTokens, String customPrompt) {
        Map<String, Object> message1 = Map.of("type", "text", "text", customPrompt);
        Map<String, Object> message2 = Map.of("type", "image_url", "image_url", Map.of("url", urlImage));
        Map<String, Object> userMessage = Map.of("role", "user", "content", Arrays.asList(message1, message2));
        return Map.of("model", modelAnswer4, "messages", Collections.singletonList(userMessage), "max_tokens", maxTokens);
    }

    public static ProcessVoucherDto processResponse(String responseBody) {
        try{
            ObjectMapper mapper = new ObjectMapper();

            JsonNode rootNode = mapper.readTree(responseBody);

            String content = rootNode.path("choices")
                    .get(0)
                    .path("message")
                    .path("content")
                    .asText();

            int totalTokens = rootNode.path("usage")
                    .path("total_tokens")
                    .asInt();

            // The model marks rejected images with this token. For example, "documento_no_valido:
            // borroso" becomes "borroso" with valid=false, while a bare "documento_no_valido:"
            // gets the fixed default message.
            if(content.contains("documento_no_valido")){
                var newContent = content.replace("documento_no_valido:", "");
                if (!newContent.isEmpty()){
                    return new ProcessVoucherDto(newContent.trim(), totalTokens, false);
                }else {
                    return new ProcessVoucherDto("La imagen no contiene información relacionada con un pago o transferencia", totalTokens, false);
                }
            }

            return new ProcessVoucherDto(content, totalTokens, true);
        }catch (Exception e){
            return new ProcessVoucherDto("La imagen no contiene información relacionada con un pago o transferencia", 0, false);
        }
    }

}
