/*
 * JPA entity for table t_prompt holding a named block of text; the id comes from a database
 * identity column, and Lombok supplies accessors and constructors.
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
@Table(name = "t_prompt")
public class TPrompt {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "name")
  private String name;

  /**
   * The TEXT column type lets the content exceed the default 255-character string column length.
   */
  @Column(name = "content", columnDefinition = "TEXT")
  private String content;
}
