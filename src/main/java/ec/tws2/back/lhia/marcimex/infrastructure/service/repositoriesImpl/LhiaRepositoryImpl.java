/*
 * Asks the OpenAI chat client to sort one user message into a flow category and returns that
 * category together with the conversation id. The system prompt is PromptsUtil.PROMPT_FLOW; the
 * model's reply is stripped of surrounding quotes and trailing periods and lower-cased, then
 * passed on as is without being checked against any list of categories.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.PromptsUtil;
import ec.tws2.back.lhia.marcimex.infrastructure.client.OpenAiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.LhiaRepository;
import ec.tws2.back.lhia.marcimex.models.request.OpenAiRequest;
import ec.tws2.back.lhia.marcimex.models.request.QuestionFlowRequest;
import ec.tws2.back.lhia.marcimex.models.response.OpenAiResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Clasifica el mensaje del usuario en una categoría de flujo conversacional (PROMPT_FLOW).
 */
@Service
public class LhiaRepositoryImpl implements LhiaRepository {

    private static final Logger log = LoggerFactory.getLogger(LhiaRepositoryImpl.class);

    /**
     * Caps the model's reply length, enough for a single category word.
     */
    private static final int MAX_TOKENS_FLOW = 20;

    private final OpenAiClient openAiClient;

    public LhiaRepositoryImpl(OpenAiClient openAiClient) {
        this.openAiClient = openAiClient;
    }

    /**
     * @return payload {@code {idConversation, category}} con la categoría que devuelve el modelo
     *         (customer_advisor, check_balance, technical_service, promos o menu)
     */
    @Override
    public ResponseEntity<?> getQuestionFlow(QuestionFlowRequest request) {
        List<OpenAiRequest.Message> messages = List.of(
                new OpenAiRequest.Message("system", PromptsUtil.PROMPT_FLOW.trim()),
                new OpenAiRequest.Message("user", request.getQuestionMessage()));

        // A null response is the only failure handled here, and it becomes an error result.
        OpenAiResponse response = openAiClient.getLhiaQuestion(messages, MAX_TOKENS_FLOW);
        if (response == null) {
            log.error("Sin respuesta de OpenAI para el flujo de la conversacion {}", request.getIdConversation());
            return TransactionCustom.error("No se pudo obtener el flujo de la pregunta");
        }

        // Strips leading quotes or backticks and trailing quotes, backticks or periods, then
        // lower-cases with the root locale so the result does not depend on the server locale,
        // e.g. a reply "Promos." in double quotes becomes promos.
        String category = response.getChoices().get(0).getMessage().getContent()
                .trim()
                .replaceAll("^[\"'`]+|[\"'`.]+$", "")
                .trim()
                .toLowerCase(Locale.ROOT);
        log.info("Flujo de la conversacion {}: {}", request.getIdConversation(), category);

        // LinkedHashMap keeps idConversation ahead of category in the serialized payload.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("idConversation", request.getIdConversation());
        payload.put("category", category);
        return TransactionCustom.ok("OK", payload);
    }
}
