/*
 * Declares one lookup from a download URL String to an Optional WhatsappDTO, which is empty when
 * no DTO results.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.dto.WhatsappDTO;

import java.util.Optional;

public interface WhatsappRepository {
    Optional<WhatsappDTO> downloadImageAndConvertToBase64(String downloadUrl);
}
