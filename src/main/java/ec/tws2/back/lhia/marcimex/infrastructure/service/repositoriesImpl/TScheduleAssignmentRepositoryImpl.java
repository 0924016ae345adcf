/*
 * Gives read and save access to schedule assignments by delegating each call directly to the
 * TScheduleAssignmentDAO. The one method with a rule chooses a single active assignment for a
 * given day of the week.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.TScheduleAssignmentDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.TScheduleAssignmentRepository;
import ec.tws2.back.lhia.marcimex.models.entity.TScheduleAssignment;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class TScheduleAssignmentRepositoryImpl implements TScheduleAssignmentRepository {

    private final TScheduleAssignmentDAO scheduleAssignmentDAO;

    public TScheduleAssignmentRepositoryImpl(
            TScheduleAssignmentDAO scheduleAssignmentDAO) {
        this.scheduleAssignmentDAO = scheduleAssignmentDAO;
    }

    @Override
    public Optional<TScheduleAssignment> findScheduleAssignmentForDay(Short day) {
        // When several active assignments share the day, the one with the earliest start time
        // wins. With no active match the result is empty.
        return scheduleAssignmentDAO.findFirstByActiveTrueAndDayOfWeekOrderByStartTimeAsc(day);
    }

    @Override
    public List<TScheduleAssignment> listScheduleAssignment() {
        // Returns every assignment, active or not, in whatever order the DAO gives.
        return scheduleAssignmentDAO.findAll();
    }

    @Override
    public Optional<TScheduleAssignment> findById(Long id){
        return scheduleAssignmentDAO.findById(id);
    }

    @Override
    public TScheduleAssignment save(TScheduleAssignment scheduleAss){
        // Returns the entity the DAO gives back from save, which callers should use from then on.
        return scheduleAssignmentDAO.save(scheduleAss);
    }
}
