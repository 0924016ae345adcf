/*
 * Sends a fixed system prompt plus the user's text to the chat model through OpenAiClient and
 * turns the reply into a map for the API. Both correctMessage and questionLhia go through ask,
 * which builds a two-message dialogue (system first, then user) and returns the content of the
 * model's first choice, or null when the client returns no response. Each caller derives success
 * and message from that null check. Only correctMessage also cuts the answer into at most three
 * suggestions with splitSuggestions.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.util.PromptsQuestionUtil;
import ec.tws2.back.lhia.marcimex.infrastructure.client.OpenAiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.OpenAiClientRepository;
import ec.tws2.back.lhia.marcimex.models.data.LhiaRequest;
import ec.tws2.back.lhia.marcimex.models.request.OpenAiRequest;
import ec.tws2.back.lhia.marcimex.models.request.QuestionRequest;
import ec.tws2.back.lhia.marcimex.models.response.OpenAiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Corrección de mensajes (tres versiones amables) y preguntas frecuentes, con el modelo de chat.
 */
@Service
public class OpenAiClientRepositoryImpl implements OpenAiClientRepository {

    private static final Logger log = LoggerFactory.getLogger(OpenAiClientRepositoryImpl.class);

    /**
     * Token caps passed as maxTokens to the client: 400 for a correction, whose answer holds up to
     * three rewrites, and 300 for a single FAQ answer.
     */
    private static final int MAX_TOKENS_CORRECTION = 400;
    private static final int MAX_TOKENS_QUESTION = 300;
    /**
     * Upper bound on returned suggestions; splitSuggestions stops once the list reaches this size,
     * so any further lines of the answer are dropped.
     */
    private static final int MAX_SUGGESTIONS = 3;

    private final OpenAiClient openAiClient;

    public OpenAiClientRepositoryImpl(OpenAiClient openAiClient) {
        this.openAiClient = openAiClient;
    }

    /**
     * Reescribe el mensaje en (hasta) tres versiones amables, respetuosas y profesionales.
     *
     * @return {@code success}, {@code message}, {@code originalMessage} y {@code suggestions}
     */
    @Override
    public Map<String, Object> correctMessage(QuestionRequest request) {
        // The prompt is trimmed before sending; a null answer gives success false and an empty
        // suggestions list.
        String answer = ask(PromptsQuestionUtil.correctMessage.trim(), request.getMessage(), MAX_TOKENS_CORRECTION);

        // LinkedHashMap keeps insertion order, so the keys come out as success, message,
        // originalMessage, suggestions.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", answer != null);
        result.put("message", answer != null ? "OK" : "No se pudo corregir el mensaje");
        result.put("originalMessage", request.getMessage());
        result.put("suggestions", answer != null ? splitSuggestions(answer) : List.of());
        return result;
    }

    /**
     * Responde la pregunta del cliente con la base de conocimiento (FAQ) del prompt.
     *
     * @return {@code success}, {@code message}, {@code question} y {@code answer}
     */
    @Override
    public Map<String, Object> questionLhia(LhiaRequest request) {
        String answer = ask(PromptsQuestionUtil.questionLhia.trim(), request.getQuestion(), MAX_TOKENS_QUESTION);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", answer != null);
        result.put("message", answer != null ? "OK" : "No se pudo obtener la respuesta");
        result.put("question", request.getQuestion());
        // The answer is trimmed, and it is an empty string rather than null when there was no
        // response.
        result.put("answer", answer != null ? answer.trim() : "");
        return result;
    }

    private String ask(String systemPrompt, String userMessage, int maxTokens) {
        List<OpenAiRequest.Message> messages = List.of(
                new OpenAiRequest.Message("system", systemPrompt),
                new OpenAiRequest.Message("user", userMessage));
        OpenAiResponse response = openAiClient.getLhiaQuestion(messages, maxTokens);
        if (response == null) {
            log.error("Sin respuesta de OpenAI");
            return null;
        }
        // Only the first choice is read; other choices are ignored.
        return response.getChoices().get(0).getMessage().getContent();
    }

    /**
     * Separa la respuesta en frases: una por línea (o separadas por guiones), sin viñetas ni numeración.
     */
    private List<String> splitSuggestions(String answer) {
        // Splitting on \r?\n handles both CRLF and LF endings, and blank lines are dropped after
        // trimming.
        List<String> lines = Arrays.stream(answer.split("\\r?\\n"))
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .collect(Collectors.toList());
        // When the model puts every version on one line separated by " - ", that line is split on
        // a dash with whitespace on both sides; e.g. "Hola - Buenos días - Saludos" gives three
        // entries, while "e-mail" stays whole.
        if (lines.size() == 1 && lines.get(0).contains(" - ")) {
            lines = Arrays.asList(lines.get(0).split("\\s+-\\s+"));
        }
        List<String> suggestions = new ArrayList<>();
        for (String line : lines) {
            // Strips one leading run of bullets (-, *, •), or a number followed by ".", ")" or
            // "-", plus the spaces after it; e.g. "2) Buenos días" becomes "Buenos días".
            String clean = line.replaceFirst("^(?:[-*•]+|\\d+[.)-])\\s*", "").trim();
            // Removes surrounding double quotes; the length check stops a lone quote from reaching
            // substring(1, 0), which would throw.
            if (clean.length() > 1 && clean.startsWith("\"") && clean.endsWith("\"")) {
                clean = clean.substring(1, clean.length() - 1).trim();
            }
            if (!clean.isEmpty()) {
                suggestions.add(clean);
            }
            // Checked after each addition, so lines that clean to empty do not count toward the
            // limit.
            if (suggestions.size() == MAX_SUGGESTIONS) {
                break;
            }
        }
        return suggestions;
    }
}
