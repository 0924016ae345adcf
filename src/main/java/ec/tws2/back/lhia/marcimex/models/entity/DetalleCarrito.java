/*
 * JPA entity for detalle_carrito that links one Product to one MaestroCarrito, making each row one
 * line of a cart. Both joins are many-to-one, so a product can appear in several carts and a cart
 * can hold several rows. Nothing here prevents the same product from being added twice to one
 * cart.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "detalle_carrito")
public class DetalleCarrito {

	/**
	 * Assigned by the database identity column on insert, so it is null on a new instance.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_detalle_carrito;
	@ManyToOne
	@JoinColumn(name = "id_producto")
	Product id_producto;
	@ManyToOne
	@JoinColumn(name="id_maestro_carrito")
	MaestroCarrito id_maestro_carrito;

	public Long getId_detalle_carrito() {
		return id_detalle_carrito;
	}

	public void setId_detalle_carrito(Long id_detalle_carrito) {
		this.id_detalle_carrito = id_detalle_carrito;
	}

	public Product getId_producto() {
		return id_producto;
	}

	public void setId_producto(Product id_producto) {
		this.id_producto = id_producto;
	}

	public MaestroCarrito getId_maestro_carrito() {
		return id_maestro_carrito;
	}

	public void setId_maestro_carrito(MaestroCarrito id_maestro_carrito) {
		this.id_maestro_carrito = id_maestro_carrito;
	}
	

}
