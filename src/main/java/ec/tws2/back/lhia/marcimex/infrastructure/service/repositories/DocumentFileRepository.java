/*
 * Declares storage for DocumentFile entities: save, lookup by id or by name, a listing with no
 * arguments, and deletion by id.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.entity.DocumentFile;

import java.util.List;
import java.util.Optional;

public interface DocumentFileRepository {
    DocumentFile save(DocumentFile documentFile);
    /**
     * Unlike findByName, this returns the entity itself instead of an Optional, so the signature
     * does not define the not-found case.
     */
    DocumentFile findById(Long id);
    Optional<DocumentFile> findByName(String name);
    List<DocumentFile> listDocumentFileInTheLastDays();
    void deleteById(Long id);
}
