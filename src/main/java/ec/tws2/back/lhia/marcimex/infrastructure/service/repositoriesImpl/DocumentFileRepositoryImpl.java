/*
 * Stores, finds and deletes DocumentFile records through DocumentFileDAO, and lists the documents
 * created since a cutoff six days before the current moment.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.DocumentFileDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.DocumentFileRepository;
import ec.tws2.back.lhia.marcimex.models.entity.DocumentFile;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentFileRepositoryImpl implements DocumentFileRepository {

   @Autowired
  private DocumentFileDAO documentFileDAO;

  @Override
  public DocumentFile save(DocumentFile documentFile) {
    return documentFileDAO.save(documentFile);
  }

  @Override
  public DocumentFile findById(Long id) {
    // getReferenceById can return a lazy reference without querying, so a missing id surfaces as
    // EntityNotFoundException only when the entity's state is first accessed.
    return  documentFileDAO.getReferenceById(id);
  }

  @Override
  public Optional<DocumentFile> findByName(String name) {
    return documentFileDAO.findByName(name);
  }

  @Override
  public List<DocumentFile> listDocumentFileInTheLastDays() {
    Date daysAgo = daysAgo();
    return documentFileDAO.findDocumentsCreatedInTheLastDays(daysAgo);
  }

  public Date daysAgo() {
    Calendar calendar = Calendar.getInstance();
    // Subtracts six calendar days from the current date and time and keeps the time of day; called
    // at 10:00, it returns 10:00 six days earlier.
    calendar.add(Calendar.DAY_OF_YEAR, -6);
    return calendar.getTime();
  }

  @Override
  public void deleteById(Long idFile) {
      documentFileDAO.deleteById(idFile);
  }


}
