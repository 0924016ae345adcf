/*
 * JPA entity that maps a short code to the full URL in t_short_link.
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
@Table(name = "t_short_link")
public class ShortLink {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /** Código base62 del id; se asigna después del primer guardado. */
  @Column(name = "code", unique = true)
  private String code;

  /**
   * originalUrl is required and stored as TEXT, so long URLs fit; code is unique but can be null
   * between the first save and its assignment.
   */
  @Column(name = "original_url", columnDefinition = "TEXT", nullable = false)
  private String originalUrl;
}
