/*
 * Request body for a user question: the question text, two identifying strings and the platform,
 * given both as the idPlatform string and as the Platform enum.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import ec.tws2.back.lhia.marcimex.models.enums.Platform;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Pregunta del usuario al bot (questionV2, questionV3 y /api/lhia/question).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LhiaRequest {
    private String identificador;
    private String usuario;
    private String question;
    private String idPlatform;
    private Platform platform;
}
