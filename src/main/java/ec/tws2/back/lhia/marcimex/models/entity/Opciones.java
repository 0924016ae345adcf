/*
 * JPA entity for the t_opciones table, storing one name per option. Lombok generates accessors,
 * equals, hashCode, toString and both constructors.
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
@Entity
@Table(name = "t_opciones")
@NoArgsConstructor
@AllArgsConstructor
public class Opciones {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_opciones")
    private Long id_opciones;
    private String nombre;
}
