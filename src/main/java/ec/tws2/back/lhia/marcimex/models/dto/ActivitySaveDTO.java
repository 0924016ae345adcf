/*
 * Lombok-built data holder pairing an activity with a platform name and an identifier.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivitySaveDTO {
    private String idPlatform;
    private String platform;
    private String activity;
    
}
