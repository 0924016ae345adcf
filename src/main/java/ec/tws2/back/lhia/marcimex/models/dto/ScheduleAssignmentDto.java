package ec.tws2.back.lhia.marcimex.models.dto;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One daily assignment schedule (TScheduleAssignment) as listed by /scheduleAssignment/list.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleAssignmentDto {
    private Long id;
    /** 1 = lunes ... 7 = domingo (java.time.DayOfWeek). */
    private Short dayOfWeek;
    private LocalTime startTime;
    /** Ventana de horas hacia atrás de las conversaciones que se asignan. */
    private Integer hoursRange;
    private Boolean active;
}
