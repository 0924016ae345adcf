package ec.tws2.back.lhia.marcimex.models.request;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Imagen de WhatsApp a describir (/image/describe).
 */
@Data
public class ImageDescriptionRequest {
    @NotBlank(message = "imageUrl is required")
    private String imageUrl;
}
