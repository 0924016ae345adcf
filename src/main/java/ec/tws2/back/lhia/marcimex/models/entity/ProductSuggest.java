/*
 * JPA entity for table t_product_suggest, with Lombok generating accessors, equals/hashCode,
 * toString, both constructors and a builder.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "t_product_suggest")
public class ProductSuggest {

  /**
   * The primary key is a string with no generation strategy, so it must be set before saving;
   * saving a second row with the same value targets the same row.
   */
  @Id
  @Column(name = "id_platform", unique = true, nullable = false)
  private String idPlatform;

  @Column(name = "platform")
  private String platform;

  @Column(name = "product_id")
  private Long productId;

  @Column(name = "sku_id")
  private Long skuId;

  @Column(name = "unit_price")
  private Double unitPrice;

  @Column(name = "description")
  private String description;

  @Column(name = "url_image")
  private String urlImage;

  @Column(name = "id_conversation")
  private String idConversation;
}
