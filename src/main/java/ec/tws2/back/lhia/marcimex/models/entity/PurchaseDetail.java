/*
 * JPA entity for one line of a purchase in t_purchase_detail: product and sku ids, quantity, unit
 * price, subtotal and display text.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_purchase_detail")
public class PurchaseDetail {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "product_id")
  private Long productId;

  @Column(name = "sku_id")
  private Long skuId;

  @Column(name = "quantity")
  private Integer quantity;

  @Column(name = "unit_price")
  private Double unitPrice;

  /**
   * Subtotal is stored as given; nothing in this entity derives it from quantity and unitPrice.
   */
  @Column(name = "subtotal")
  private Double subtotal;

  /**
   * TEXT columns let descriptions and image URLs go past a varchar length limit.
   */
  @Column(name = "description", columnDefinition = "TEXT")
  private String description;

  @Column(name = "url_image", columnDefinition = "TEXT")
  private String urlImage;

  /**
   * The owning Purchase is left out of JSON output and of toString, so serializing or printing a
   * detail does not include its parent.
   */
  @ManyToOne
  @JoinColumn(name = "purchase_id")
  @JsonIgnore
  @ToString.Exclude
  private Purchase purchase;
}
