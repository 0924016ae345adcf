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

    private final OpenAiClient openAiClient;

    public OpenAiRepositoryImpl(OpenAiClient openAiClient) {
        this.openAiClient = openAiClient;
    }

    /**
     * Envía el diálogo al modelo y devuelve el texto de su respuesta.
     *
     * @param conversation diálogo (system, user, assistant)
     * @param maxTokens    tokens máximos de la respuesta (el contrato lo llama contadorIntento; su único
     *                     llamador, MarcimexRepositoryImpl.answerOpenAiForProducts, pasa 150)
     * @return el texto de la respuesta, o cadena vacía si no hubo respuesta
     */
    @Override
    public String answerOpenAi(List<ConversacionUsuario> conversation, int maxTokens) {
        List<OpenAiRequest.Message> messages = conversation.stream()
                .map(c -> new OpenAiRequest.Message(c.getRole(), c.getContent()))
                .collect(Collectors.toList());

        OpenAiResponse response = openAiClient.getLhiaQuestion(messages, maxTokens);
        if (response == null) {
            log.error("Sin respuesta de OpenAI");
            return "";
        }
        return response.getChoices().get(0).getMessage().getContent();
    }
}
