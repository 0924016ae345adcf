package ec.tws2.back.lhia.marcimex.models.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Voucher row joined with the phone number of its conversation (JPQL constructor expressions in VoucherDAO).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class VoucherDTO {
    private Long id;
    private String conversationId;
    private String description;
    private String nameFile;
    private Boolean valid;
    private Integer totalTokens;
    private Long idSubscription;
    private Date createdAt;
    private String lastName;
    private String firstName;
    private String identification;
    private String numeroCelular;
}
