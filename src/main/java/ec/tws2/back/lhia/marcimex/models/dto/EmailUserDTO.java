/*
 * Lombok data holder naming an email type, with separate flags for production and development.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EmailUserDTO {

    private String typeEmail;
    /**
     * Boxed Boolean, so null is possible and differs from false.
     */
    private Boolean production;
    private Boolean development;
}
