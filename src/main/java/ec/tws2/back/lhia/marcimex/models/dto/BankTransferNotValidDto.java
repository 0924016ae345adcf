/*
 * Jackson-mapped holder for one string under the documento_no_valido key; other keys are ignored
 * and a null value is omitted on output.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BankTransferNotValidDto {
    @JsonProperty("documento_no_valido")
    private String documentoNoValido;
}
