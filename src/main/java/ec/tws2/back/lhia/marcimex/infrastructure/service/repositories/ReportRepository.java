/*
 * Declares one report for a Date range, returned as a ReportLhia body inside a typed
 * ResponseEntity.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ReportLhia;

import java.util.Date;

import org.springframework.http.ResponseEntity;

public interface ReportRepository {
    ResponseEntity<ReportLhia> reportLhia(Date fechaInicio, Date fechaFin);
}
