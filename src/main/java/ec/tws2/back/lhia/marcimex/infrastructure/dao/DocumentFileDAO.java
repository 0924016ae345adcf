/*
 * Finds stored document files by exact name or by age.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.DocumentFile;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DocumentFileDAO extends JpaRepository<DocumentFile, Long> {
    Optional<DocumentFile> findByName(String name);
    /**
     * Returns documents whose createdAt is strictly before the daysAgo cutoff, that is, those
     * older than it.
     */
    @Query("SELECT d FROM DocumentFile d WHERE d.createdAt < :daysAgo")
    List<DocumentFile> findDocumentsCreatedInTheLastDays(@Param("daysAgo") Date daysAgo);
}
