/*
 * Exposes schedule assignments through three endpoints: a test trigger, a list wrapped in the
 * common OK response, and an update by id. All three are handled by the schedule assignment
 * facade.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.infrastructure.facade.ScheduleAssignmentFacade;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.ScheduleAssignmentDto;
import ec.tws2.back.lhia.marcimex.models.request.UpdateScheduleAssignmentRequest;

import jakarta.validation.Valid;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/scheduleAssignment")
public class ScheduleAssignmentController {

    private ScheduleAssignmentFacade scheduleAssignmentFacade;

    /**
     * A GET that starts an assignation with the fixed argument 72 and returns an empty body; it
     * sets no CORS or role rule of its own.
     */
    @GetMapping("/test")
    public void getMethodTest(){
        scheduleAssignmentFacade.startAssignation(72);
    }

    @GetMapping("/list")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<ResponseResult<?>> getScheduleAssignmentList()  {
        // The facade returns DTOs, and TransactionCustom.ok wraps them with the message OK in the
        // shared ResponseResult envelope.
        List<ScheduleAssignmentDto> listScheduleAssignment = scheduleAssignmentFacade.getScheduleAssignmentList();
        return TransactionCustom.ok("OK",
                listScheduleAssignment);
    }

    @PutMapping("/update/{id}")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<ResponseResult<?>> getScheduleAssignmentUpdate(@PathVariable Long id ,@Valid @RequestBody UpdateScheduleAssignmentRequest dto)  {
        return scheduleAssignmentFacade.updateScheduleAssignment(id, dto);
    }
}
