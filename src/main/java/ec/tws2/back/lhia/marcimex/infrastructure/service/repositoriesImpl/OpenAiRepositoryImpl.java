package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.client.OpenAiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.OpenAiRepository;
import ec.tws2.back.lhia.marcimex.models.data.ConversacionUsuario;
import ec.tws2.back.lhia.marcimex.models.request.OpenAiRequest;
import ec.tws2.back.lhia.marcimex.models.response.OpenAiResponse;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Respuesta del modelo de chat al diálogo del usuario (questionV2).
 */
@Service
public class OpenAiRepositoryImpl implements OpenAiRepository {

    private static final Logger log = LoggerFactory.getLogger(OpenAiRepositoryImpl.class);

    /** Tokens máximos de la respuesta del modelo. */
    private static final int MAX_TOKENS = 500;
    /** Número máximo de intentos cuando el modelo no responde. */
    private static final int MAX_INTENTOS = 3;

    private final OpenAiClient openAiClient;

    public OpenAiRepositoryImpl(OpenAiClient openAiClient) {
        this.openAiClient = openAiClient;
    }

    /**
     * Envía el diálogo al modelo y devuelve el texto de su respuesta.
     *
     * @param conversation    diálogo (system, user, assistant)
     * @param contadorIntento número del intento actual; si el modelo no responde se reintenta
     *                        mientras sea menor que {@value #MAX_INTENTOS}
     * @return el texto de la respuesta, o cadena vacía si no hubo respuesta
     */
    @Override
    public String answerOpenAi(List<ConversacionUsuario> conversation, int contadorIntento) {
        List<OpenAiRequest.Message> messages = conversation.stream()
                .map(c -> new OpenAiRequest.Message(c.getRole(), c.getContent()))
                .collect(Collectors.toList());

        OpenAiResponse response = openAiClient.getLhiaQuestion(messages, MAX_TOKENS);
        String answer = extractContent(response);
        if (answer != null) {
            return answer;
        }

        if (contadorIntento < MAX_INTENTOS) {
            log.warn("Sin respuesta de OpenAI (intento {}), reintentando", contadorIntento);
            return answerOpenAi(conversation, contadorIntento + 1);
        }
        log.error("Sin respuesta de OpenAI tras el intento {}", contadorIntento);
        return "";
    }

    private String extractContent(OpenAiResponse response) {
        if (response == null || response.getChoices() == null || response.getChoices().isEmpty()
                || response.getChoices().get(0).getMessage() == null) {
            return null;
        }
        return response.getChoices().get(0).getMessage().getContent();
    }
}
