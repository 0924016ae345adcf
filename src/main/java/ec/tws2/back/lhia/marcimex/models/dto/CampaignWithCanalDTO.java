package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Campaign tag with the name of its channel (JPQL constructor expression in CampaignTagDAO).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CampaignWithCanalDTO {
    private Integer id;
    private String name;
    private String description;
    private String canalName;
    private Boolean active;
}
