/*
 * Jackson-serialised request body with a model name, ordered role/content messages and a token
 * cap.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Petición a OpenAI chat completions: {@code {model, messages[{role, content}], max_tokens}}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OpenAiRequest {
    private String model;
    private List<Message> messages;
    /**
     * Written as max_tokens in JSON; as a primitive int it is 0 unless set, never null.
     */
    @JsonProperty("max_tokens")
    private int maxTokens;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Message {
        private String role;
        private String content;
    }
}
