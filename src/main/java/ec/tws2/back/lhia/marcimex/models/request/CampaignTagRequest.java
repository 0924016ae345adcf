/*
 * Plain Lombok data carrier with a campaign tag's id, name, description and canal id.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CampaignTagRequest {
    private Long id;
    private String name;
    private String description;
    private Integer idCanal;
}
