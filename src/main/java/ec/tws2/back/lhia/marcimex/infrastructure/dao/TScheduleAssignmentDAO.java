/*
 * Finds, for one dayOfWeek value, the active schedule assignment with the earliest start time, or
 * empty when none is active that day.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.TScheduleAssignment;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TScheduleAssignmentDAO extends JpaRepository<TScheduleAssignment, Long> {
  Optional<TScheduleAssignment> findFirstByActiveTrueAndDayOfWeekOrderByStartTimeAsc(Short dayOfWeek);
}
