/*
 * JPA entity for one cart line in t_item_cart: a Product reference plus a price, quantity and
 * title stored on the row itself.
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

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_item_cart")
public class ItemCart {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The item has no field pointing back to its cart; the owning Cart mapping fills id_cart.
   */
  @ManyToOne
  @JoinColumn(name = "id_product")
  private Product product;

  /**
   * Price and title are stored per line, so they keep the values given when the line was saved.
   */
  @Column(name = "price")
  private Double price;

  @Column(name = "quantity")
  private Integer quantity;

  @Column(name = "title")
  private String title;
}
