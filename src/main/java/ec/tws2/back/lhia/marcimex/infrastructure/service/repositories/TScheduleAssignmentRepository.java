/*
 * Declares TScheduleAssignment storage: lookup for a day given as a Short, a full listing, lookup
 * by Long id, and save. Both lookups return Optional.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.entity.TScheduleAssignment;

import java.util.List;
import java.util.Optional;

public interface TScheduleAssignmentRepository {
    Optional<TScheduleAssignment> findScheduleAssignmentForDay(Short day);
    List<TScheduleAssignment> listScheduleAssignment();
    Optional<TScheduleAssignment> findById(Long id);
    TScheduleAssignment save(TScheduleAssignment schedule);
}
