package ec.tws2.back.lhia.marcimex.models.request;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Mensaje a corregir (/api/lhia/smartCorrection, campos de formulario).
 */
@Data
public class QuestionRequest {
    @NotBlank(message = "message is required")
    private String message;
}
