/*
 * Maps rows of the database view view_user_purchase_by_time_range, keyed by detail_id, combining
 * user, time-slot, product, order and checkout columns. Unlike the conversation view it carries no
 * @Immutable or @Data, only Lombok getters and setters, so equals and hashCode stay object
 * identity.
 */
package ec.tws2.back.lhia.marcimex.models.view;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
@Table(name = "view_user_purchase_by_time_range")
public class UserPurchaseDetailView {

    // Columnas de usuario y compra
    @Id
    @Column(name = "detail_id")
    private Long detailId;

    @Column(name = "username")
    private String username;

    @Column(name = "phone_number")
    private String phoneNumber;

    @Column(name = "time_slot")
    private String timeSlot;

    @Column(name = "time_range")
    private String timeRange;

    @Column(name = "last_interaction_date")
    private Timestamp lastInteractionDate;

    @Column(name = "product_id")
    private Long productId;

    @Column(name = "product_description")
    private String productDescription;

    @Column(name = "product_image")
    private String productImage;

    @Column(name = "url_purchase")
    private String urlPurchase;

    @Column(name = "order_id")
    private String orderId;

    // Columnas de caja
    @Column(name = "order_form_id")
    private String orderFormId;

    /**
     * Boxed Boolean, so a NULL column maps to null rather than false.
     */
    @Column(name = "invoiced")
    private Boolean invoiced;
}
