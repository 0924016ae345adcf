/*
 * JPA entity for t_emails holding one email address with a type and three flags: whether it
 * applies in production, whether it applies in development, and whether it is active. Every non-id
 * column is NOT NULL, and the Boolean wrappers start as null. So every field apart from id must be
 * set, through the full constructor or the setters, before saving.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_emails")
public class EmailUser {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_email", nullable = false)
	private String userEmail;
	
	@Column(name = "type_email", nullable = false)
	private String typeEmail;

	/**
	 * production and development are separate flags, so one address can be marked for both
	 * environments, either one or neither.
	 */
	@Column(name = "production", nullable = false)
	private Boolean production;

	@Column(name = "development", nullable = false)
	private Boolean development;

	@Column(name = "active", nullable = false)
	private Boolean active;
	
	
	/**
	 * JPA needs this no-argument constructor to create instances when it loads rows.
	 */
	public EmailUser() {
		super();
	}

	/**
	 * Takes every column in declaration order, including id. Because the three Boolean arguments
	 * sit next to each other, swapping them compiles without error.
	 */
	public EmailUser(Long id, String userEmail, String typeEmail, Boolean production, Boolean development,
			Boolean active) {
		super();
		this.id = id;
		this.userEmail = userEmail;
		this.typeEmail = typeEmail;
		this.production = production;
		this.development = development;
		this.active = active;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getTypeEmail() {
		return typeEmail;
	}

	public void setTypeEmail(String typeEmail) {
		this.typeEmail = typeEmail;
	}

	public Boolean getProduction() {
		return production;
	}

	public void setProduction(Boolean production) {
		this.production = production;
	}

	public Boolean getDevelopment() {
		return development;
	}

	public void setDevelopment(Boolean development) {
		this.development = development;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
}
