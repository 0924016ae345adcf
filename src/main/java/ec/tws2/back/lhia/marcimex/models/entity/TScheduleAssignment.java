package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Horario diario de asignación de conversaciones a asesores: el día (1 = lunes ... 7 = domingo,
 * como java.time.DayOfWeek), la hora de inicio y la ventana de horas hacia atrás de conversaciones
 * que se asignan.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_schedule_assignment")
public class TScheduleAssignment {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "day_of_week", nullable = false)
  private Short dayOfWeek;

  @Column(name = "start_time", nullable = false)
  private LocalTime startTime;

  @Column(name = "hours_range", nullable = false)
  private Integer hoursRange;

  @Column(name = "active", nullable = false)
  private Boolean active;
}
