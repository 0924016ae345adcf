/*
 * JPA entity for t_conversacion holding one conversation's header: who started it and on which
 * channel, its first message, whether and when an agent took it, whether and when it closed, and
 * its Rol. Other entities such as Actividad and ConversacionDetalle point to it through their
 * id_conversacion join column. Accessors are written by hand and there is no equals or hashCode
 * override, so two instances compare by identity.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.Date;

@Entity
@Table(name = "t_conversacion")
public class Conversacion {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_conversacion;
	/**
	 * These package-private fields carry no annotations, so they map to columns named after the
	 * fields.
	 */
	String identificador;
	String usuario;
	Date fecha;
	String numero_celular;
	String canal;

	@Column(name = "message_initial", columnDefinition = "TEXT")
	private String messageInitial;

	/**
	 * Starts at false so a new instance meets the NOT NULL column even if the setter is never
	 * called. Passing null to the setter would break that column.
	 */
	@Column(name = "asignado_agente", nullable = false)
	private Boolean asignadoAgente = false;

	/**
	 * Set independently of asignadoAgente, so callers must keep the flag and its timestamp in step
	 * themselves.
	 */
	@Column(name = "fecha_asignacion_agente")
	private LocalDateTime fechaAsignacionAgente;

	/**
	 * Like asignadoAgente, it defaults to false for the NOT NULL column, and fechaCierre below is
	 * not updated with it.
	 */
	@Column(name = "finalizada", nullable = false)
	private Boolean finalizada = false;

	@Column(name = "fecha_cierre")
	private LocalDateTime fechaCierre;

	/**
	 * EAGER loading fetches the Rol together with each conversation, so toString can print roles
	 * without a separate load.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_roles")
	private Rol roles;

	public Long getId_conversacion() {
		return id_conversacion;
	}

	public void setId_conversacion(Long id_conversacion) {
		this.id_conversacion = id_conversacion;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getNumero_celular() {
		return numero_celular;
	}

	public void setNumero_celular(String numero_celular) {
		this.numero_celular = numero_celular;
	}

	public String getCanal() {
		return canal;
	}

	public void setCanal(String canal) {
		this.canal = canal;
	}

	public String getMessageInitial() {
		return messageInitial;
	}

	public void setMessageInitial(String messageInitial) {
		this.messageInitial = messageInitial;
	}

	public Boolean getAsignadoAgente() {
		return asignadoAgente;
	}

	public void setAsignadoAgente(Boolean asignadoAgente) {
		this.asignadoAgente = asignadoAgente;
	}

	public LocalDateTime getFechaAsignacionAgente() {
		return fechaAsignacionAgente;
	}

	public void setFechaAsignacionAgente(LocalDateTime fechaAsignacionAgente) {
		this.fechaAsignacionAgente = fechaAsignacionAgente;
	}

	public Boolean getFinalizada() {
		return finalizada;
	}

	public void setFinalizada(Boolean finalizada) {
		this.finalizada = finalizada;
	}

	public LocalDateTime getFechaCierre() {
		return fechaCierre;
	}

	public void setFechaCierre(LocalDateTime fechaCierre) {
		this.fechaCierre = fechaCierre;
	}

	public Rol getRoles() {
		return roles;
	}

	public void setRoles(Rol roles) {
		this.roles = roles;
	}

	@Override
	public String toString() {
		// Leaves out messageInitial and the agent and closing fields, and includes Rol's own
		// toString for roles.
		return "Conversacion [id_conversacion=" + id_conversacion + ", identificador=" + identificador + ", usuario="
				+ usuario + ", fecha=" + fecha + ", numero_celular=" + numero_celular + ", canal=" + canal + ", roles="
				+ roles + "]";
	}
}
