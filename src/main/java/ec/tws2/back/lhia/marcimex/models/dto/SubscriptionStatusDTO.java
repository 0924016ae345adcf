/*
 * Carries only a subscription id and its nullable active flag.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SubscriptionStatusDTO {
    private Long id;
    private Boolean active;
}
