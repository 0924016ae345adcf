/*
 * Maps one row of a JPA table holding a recommendation text per platform identifier, plus its
 * conversation identifier.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

@Entity
@Data
@Table(name = "t_product_recommendation")
public class ProductRecommendation {
    /**
     * As primary key, each platform identifier holds at most one recommendation row.
     */
    @Column(name = "id_platform")
    @Id
    private String idPlatform;
    @Column(name = "platform")
    private String platform;
    @Column(name = "recommendation", length = 100)
    private String recommendation;
    @Column(name = "id_conversation")
    private String idConversation;
}
