/*
 * Carries a bank payment voucher request as nine required strings, with Lombok generating the
 * accessors, equals, hashCode, toString and both constructors. The constraints have effect only
 * when a validator checks an instance.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VoucherBankPaymentDto {

    /**
     * A null value fails both constraints and gives two violations with these messages. A string
     * of only spaces passes both, since neither constraint trims.
     */
    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String conversationId;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String identification;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String firstName;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String lastName;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String documentUrl;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String number;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String documentType;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String nameBankAccount;

    @NotEmpty(message = "should not be empty")
    @NotNull(message = "should not be null")
    private String nameBankPayment;
}
