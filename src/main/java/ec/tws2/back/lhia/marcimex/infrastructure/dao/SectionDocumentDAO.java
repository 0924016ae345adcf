/*
 * Reads SectionDocument rows, either by their generate value or as the generate-1 sections whose
 * document is linked to a named role.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.SectionDocument;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SectionDocumentDAO extends JpaRepository<SectionDocument, Long> {

  /**
   * Returns sections whose generate equals the argument; findAllRoles below fixes this value at 1.
   */
  @Query("select d from SectionDocument d where d.generate =:generate")
  List<SectionDocument> listDocumentNG(@Param("generate") Long generate);

  /**
   * Joins section to document to document-role link to role, keeping only generate = 1 sections of
   * documents linked to the role with this descripcion. Results are cached under "promptsBase"
   * keyed by descripcion, so later database changes show only once that cache entry is evicted.
   */
  @Cacheable(value = "promptsBase")
  @Query(value = "select tsd.* from t_section_document tsd, t_document td, t_document_roles tdr, t_roles tr  where tsd.generate = 1 and tsd.id_document = td.id_document and td.id_document=tdr.id_document and tdr.id_roles = tr.id and tr.descripcion =:descripcion", nativeQuery = true)
  List<SectionDocument> findAllRoles(@Param("descripcion") String descripcion);
}
