package ec.tws2.back.lhia.marcimex.models.view;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import org.hibernate.annotations.Immutable;

/**
 * Una fila por conversación etiquetada con una campaña (t_user_tag), con el tag, su canal y
 * los datos de la conversación.
 */
@Entity
@Immutable
@Data
@Table(name = "view_tags_campaign")
public class TagsCampaignView {
  @Id
  @Column(name = "id")
  private Long id;

  @Column(name = "tag_name")
  private String tagName;

  @Column(name = "canal_name")
  private String canalName;

  @Column(name = "conversation_id")
  private Long conversationId;

  @Column(name = "username")
  private String username;

  @Column(name = "phone_number")
  private String phoneNumber;

  @Column(name = "message_initial")
  private String messageInitial;

  @Column(name = "created_at")
  private LocalDateTime createdAt;
}
