/*
 * JPA entity for t_conversacion_detalle storing one message within a Conversacion: its role, its
 * text, the question it relates to, a score, a token count and a date. Many rows may point to the
 * same conversation through id_conversacion. The text columns use the text type, so they are not
 * held to the provider's default string length.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.Date;

@Entity
@Table(name = "t_conversacion_detalle")
public class ConversacionDetalle {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_conversacion_detalle;
	@Column(columnDefinition = "text")
	String rol;
	@Column(columnDefinition = "text")
	String mensaje;

	/**
	 * Primitive fields default to 0.0 and 0 and can never be null, so an unset score or token
	 * count is stored as zero.
	 */
	double score;
	int tokens;
	@ManyToOne
	@JoinColumn(name = "id_conversacion")
	Conversacion id_conversacion;
	Date fecha;

	@Column(columnDefinition = "text")
	String pregunta;

	public Long getId_conversacion_detalle() {
		return id_conversacion_detalle;
	}

	public void setId_conversacion_detalle(Long id_conversacion_detalle) {
		this.id_conversacion_detalle = id_conversacion_detalle;
	}

	public String getRol() {
		return rol;
	}

	public void setRol(String rol) {
		this.rol = rol;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getTokens() {
		return tokens;
	}

	public void setTokens(int tokens) {
		this.tokens = tokens;
	}

	public Conversacion getId_conversacion() {
		return id_conversacion;
	}

	public void setId_conversacion(Conversacion id_conversacion) {
		this.id_conversacion = id_conversacion;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	@Override
	public String toString() {
		// Includes Conversacion's toString for id_conversacion, so printing a detail also prints
		// its conversation and that conversation's Rol.
		return "ConversacionDetalle [id_conversacion_detalle=" + id_conversacion_detalle + ", rol=" + rol
				+ ", mensaje=" + mensaje + ", score=" + score + ", tokens=" + tokens + ", id_conversacion="
				+ id_conversacion + ", fecha=" + fecha + ", pregunta=" + pregunta + "]";
	}

}
