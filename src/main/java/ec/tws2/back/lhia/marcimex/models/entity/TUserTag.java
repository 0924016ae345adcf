/*
 * JPA entity for t_user_tag linking a campaign tag to one conversation by its numeric id; it
 * references TCampaignTag through tag_id and stamps its creation time when first persisted.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_user_tag")
public class TUserTag {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  /**
   * Required many-to-one link; the join column tag_id is not nullable.
   */
  @ManyToOne
  @JoinColumn(name = "tag_id", nullable = false)
  private TCampaignTag tag;

  /** id_conversacion de t_conversacion. */
  @Column(name = "id_conversacion")
  private BigDecimal idConversacion;

  @Column(name = "created_at")
  private LocalDateTime createdAt;

  @PrePersist
  protected void onCreate() {
    // Only fills createdAt when the caller left it null, so a time set before persist is kept.
    if (this.createdAt == null) {
      this.createdAt = LocalDateTime.now();
    }
  }
}
