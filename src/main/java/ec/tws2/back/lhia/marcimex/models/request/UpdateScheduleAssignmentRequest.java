/*
 * Carries the start time, hours window and active flag for an update; the day of week is not part
 * of it.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of PUT /scheduleAssignment/update/{id} (validated with @Valid).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateScheduleAssignmentRequest {

    @NotNull(message = "should not be null")
    private LocalTime startTime;

    @NotNull(message = "should not be null")
    @Positive(message = "should be greater than 0")
    private Integer hoursRange;

    @NotNull(message = "should not be null")
    private Boolean active;
}
