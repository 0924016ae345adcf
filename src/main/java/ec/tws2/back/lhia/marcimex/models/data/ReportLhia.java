/*
 * Wraps a single nullable Long, lhiaInteraction, with Lombok-generated accessors and constructors.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportLhia {
    private Long    lhiaInteraction;
}
