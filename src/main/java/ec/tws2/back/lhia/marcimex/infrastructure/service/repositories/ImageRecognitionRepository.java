/*
 * Declares one check that combines a prompt, a VoucherBankPaymentDto and a model name String. An
 * empty Optional means no ProcessVoucherDto came back.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.dto.ProcessVoucherDto;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;

import java.util.Optional;

public interface ImageRecognitionRepository {
    Optional<ProcessVoucherDto> checkImageDocumentPrompt(String prompt, VoucherBankPaymentDto data, String modelGpt);
}
