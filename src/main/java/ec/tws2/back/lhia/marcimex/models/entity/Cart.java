/*
 * JPA entity for a cart in t_cart, linked to one Conversacion and owning its ItemCart rows. Saving
 * or deleting a cart cascades to its items, and an item removed from the list is deleted as an
 * orphan.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_cart")
public class Cart {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * Many carts may point to the same conversation through id_conversacion.
   */
  @ManyToOne
  @JoinColumn(name = "id_conversacion")
  private Conversacion conversacion;

  /** Ítems del carrito; la columna id_cart de t_item_cart la escribe este lado. */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinColumn(name = "id_cart")
  private List<ItemCart> items = new ArrayList<>();
}
