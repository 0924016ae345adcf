/*
 * JPA entity for t_voucher storing an image tied to a conversation id, with its stored file id and
 * URL, a description, a validity flag, a token count and the person's name and identification;
 * Lombok adds a builder, and the creation time is set on first persist if still empty.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "t_voucher")
public class Voucher {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "conversation_id")
  private String conversationId;

  @Column(name = "description", columnDefinition = "TEXT")
  private String description;

  /** Id del archivo en el servicio de archivos. */
  @Column(name = "name_file")
  private String nameFile;

  @Column(name = "url_image", columnDefinition = "TEXT")
  private String urlImage;

  @Column(name = "valid")
  private Boolean valid;

  /**
   * Nullable Integer, unlike the int counts in OpenAiResponse.Usage, so an unset count is stored
   * as NULL.
   */
  @Column(name = "total_tokens")
  private Integer totalTokens;

  @Column(name = "id_subscription")
  private Long idSubscription;

  @Column(name = "first_name")
  private String firstName;

  @Column(name = "last_name")
  private String lastName;

  @Column(name = "identification")
  private String identification;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "created_at")
  private Date createdAt;

  @PrePersist
  protected void onCreate() {
    // Keeps a createdAt supplied through the builder or setter; otherwise uses the current time at
    // insert.
    if (this.createdAt == null) {
      this.createdAt = new Date();
    }
  }
}
