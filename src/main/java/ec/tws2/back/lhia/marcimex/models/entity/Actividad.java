/*
 * JPA entity mapped to t_actividad that records one question text and its answer with a date. Each
 * row is linked many-to-one to a Conversacion and to an Opciones row. Its id comes from the
 * database identity column, so it is null until the entity is saved.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_actividad")
public class Actividad {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Long id_actividad;
    @ManyToOne
    @JoinColumn(name = "id_conversacion")
	@JsonIgnoreProperties({ "identificador", "fecha" }) // Evita la serializacion
	Conversacion id_conversacion;
    
    @ManyToOne
    @JoinColumn(name = "id_opciones")
	@JsonIgnore // Evita la serializacion
    Opciones id_opciones;
    
    String  texto_pregunta;
    String  texto_respuesta;
    Date  fecha;

}
