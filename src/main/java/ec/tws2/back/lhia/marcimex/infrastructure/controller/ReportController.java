/*
 * Serves one POST endpoint, /report/reportLhia, that takes a start and an end date as request
 * parameters and returns the response ReportRepository builds for that range.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ReportRepository;
import ec.tws2.back.lhia.marcimex.models.data.ReportLhia;

import java.util.Date;

import lombok.AllArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("report")
@AllArgsConstructor
public class ReportController {

    private ReportRepository reportRepository;

    /**
     * Both parameters are required and parsed with the yyyy-MM-dd pattern; a missing or
     * unparseable value is rejected by Spring before the method runs.
     */
    @PostMapping("reportLhia")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<ReportLhia> reportLhia(@RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd") Date fechaInicio,
                                                 @RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd") Date fechaFin) {
        // The repository builds the whole ResponseEntity, so status and body are decided there.
        return reportRepository.reportLhia(fechaInicio, fechaFin);
    }
}
