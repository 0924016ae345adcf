/*
 * JPA entity mapped to table t_canal; Lombok generates accessors, equals/hashCode and both
 * constructors, and the database assigns the id on insert.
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
@Table(name = "t_canal")
public class TCanal {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "name", nullable = false)
  private String name;

  /** Código que se devuelve al iniciar una conversación etiquetada (canalCode). */
  @Column(name = "canal_code")
  private String canalCode;

  /**
   * Starts as true only for objects made with the no-args constructor; the all-args constructor
   * takes whatever value it is given instead.
   */
  @Column(name = "active", nullable = false)
  private Boolean active = true;
}
