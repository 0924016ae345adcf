/*
 * JPA entity for rows of the maestro_carrito table. Each row points to one Conversacion, and the
 * database assigns its key on insert.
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
@Table(name = "maestro_carrito")
public class MaestroCarrito {

    /**
     * This stays null until the entity is persisted, because the IDENTITY strategy lets the
     * database fill it in.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_maestro_carrito;

    /**
     * This holds the whole Conversacion entity, not just its key. The id_conversacion foreign key
     * column stores the link, so many carts can share one conversation.
     */
    @ManyToOne
    @JoinColumn(name = "id_conversacion")
    Conversacion id_conversacion;

    public Long getId_maestro_carrito() {
        return id_maestro_carrito;
    }

    public void setId_maestro_carrito(Long id_maestro_carrito) {
        this.id_maestro_carrito = id_maestro_carrito;
    }

    public Conversacion getId_conversacion() {
        return id_conversacion;
    }

    public void setId_conversacion(Conversacion id_conversacion) {
        this.id_conversacion = id_conversacion;
    }
}
