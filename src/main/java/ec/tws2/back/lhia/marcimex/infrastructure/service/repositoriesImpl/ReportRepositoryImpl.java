/*
 * Builds the Lhia report by asking the conversation detail DAO how many conversations in the date
 * range involved Lhia. That single count is placed in a new ReportLhia and returned inside an HTTP
 * 200 response.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDetalleDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ReportRepository;
import ec.tws2.back.lhia.marcimex.models.data.ReportLhia;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class ReportRepositoryImpl implements ReportRepository {

    @Autowired
    private ConversacionDetalleDAO conversacionDetalleDAO;

    @Override
    public ResponseEntity<ReportLhia> reportLhia(Date startDate, Date endDate) {
        // The count is copied into the report exactly as the DAO returns it, with no default and
        // no conversion.
        Long countConversationsWithLhia = conversacionDetalleDAO.countConversationsWithLhia(startDate, endDate);
        ReportLhia reportLhiaDTO = new ReportLhia();
        reportLhiaDTO.setLhiaInteraction(countConversationsWithLhia);
        return ResponseEntity.ok(reportLhiaDTO);
    }
}
