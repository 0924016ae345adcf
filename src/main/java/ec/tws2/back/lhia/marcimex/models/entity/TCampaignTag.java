/*
 * JPA entity for a campaign tag in t_campaign_tags, with a required unique name, an optional TEXT
 * description, an active flag and a link to its TCanal.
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

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_campaign_tags")
public class TCampaignTag {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "name", nullable = false, unique = true)
  private String name;

  @Column(name = "description", columnDefinition = "TEXT")
  private String description;

  /**
   * New instances start active through the field initializer, but the all-args constructor
   * overwrites it with the value passed, including null.
   */
  @Column(name = "active", nullable = false)
  private Boolean active = true;

  /**
   * createdAt has no default here and stays null unless set.
   */
  @Column(name = "created_at")
  private LocalDateTime createdAt;

  @ManyToOne
  @JoinColumn(name = "canal_id")
  private TCanal canal;
}
