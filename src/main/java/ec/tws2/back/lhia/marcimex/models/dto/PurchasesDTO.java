/*
 * A labelled count for a purchases summary: key, label, description and a primitive total that
 * defaults to 0.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PurchasesDTO {
    private String key;
    private String label;
    private String description;
    private long total;
}
