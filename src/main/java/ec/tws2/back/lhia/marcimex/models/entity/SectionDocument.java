/*
 * JPA entity for t_section_document, with a generated id and a numeric generate value.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_section_document")
public class SectionDocument {

  /**
   * The Java field is named id, but its column is id_section_document, and native SQL must use
   * that column name.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id_section_document")
  private Long id;

  @Column(name = "generate")
  private Long generate;
}
