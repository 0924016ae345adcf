/*
 * Declares one call that turns a list of ConversacionUsuario entries and an int contadorIntento
 * into a String.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ConversacionUsuario;

import java.util.List;

public interface OpenAiRepository {
    String answerOpenAi(List<ConversacionUsuario> conversation, int contadorIntento);
}
