/*
 * Maps rows of the database view view_conversation_last_purchase, one entity per conversation id,
 * holding conversation, platform and last-purchase columns; Hibernate's @Immutable means setter
 * changes are not written back.
 */
package ec.tws2.back.lhia.marcimex.models.view;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Data
@Table(name = "view_conversation_last_purchase")
public class ConversationLastPurchaseView {
  /**
   * Serves as entity identity, so each view row needs a distinct conversation_id.
   */
  @Id
  @Column(name = "conversation_id")
  private Long conversationId;

  @Column(name = "conversation_date")
  private LocalDateTime conversationDate;

  @Column(name = "platform")
  private String platform;

  @Column(name = "platform_id")
  private String platformId;

  @Column(name = "nick")
  private String nick;

  @Column(name = "purchase_id")
  private Long purchaseId;

  @Column(name = "purchase_date")
  private LocalDateTime purchaseDate;

  @Column(name = "product_last")
  private String productLast;
}
