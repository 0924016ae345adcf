/*
 * JPA entity for table t_purchase: one purchase with its amount, payment, order identifiers and
 * three boolean flags, plus a lazily loaded list of PurchaseDetail rows. The detail side owns the
 * link (mappedBy "purchase"), and cascade ALL carries every entity operation on a purchase to its
 * details. onCreate fills defaults and the timestamp just before the first insert.
 * addPurchaseDetail and removePurchaseDetail keep both sides of the link in step.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.ArrayList;
import java.util.Date;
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
@Table(name = "t_purchase")
public class Purchase {

  /**
   * Null until the database identity column assigns a value on insert.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private Double totalAmount;

  private String paymentMethod;

  @Column(name = "conversation_id")
  private String conversationId;

  @Column(name = "observation")
  private String observation;

  @Column(name = "platform")
  private String platform;

  @Column(name = "platform_id")
  private String platformId;

  @Column(name = "completed", nullable = false)
  private Boolean completed;

  @Column(name = "url_purchase")
  private String urlPurchase;

  @Column(name = "status", nullable = false)
  private Boolean status;

  @Column(name = "order_id")
  private String orderId;

  @Column(name = "order_form_id")
  private String orderFormId;

  @Column(name = "invoiced", nullable = false)
  private Boolean invoiced;

  @Temporal(TemporalType.TIMESTAMP)
  private Date createdAt;

  /**
   * WRITE_ONLY lets JSON input fill the details but leaves them out of JSON output.
   */
  @OneToMany(mappedBy = "purchase", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
  private List<PurchaseDetail> purchaseDetails = new ArrayList<>();

  /**
   * Runs once before the first insert: a null status becomes true, and null completed and invoiced
   * become false, so the non-null columns get values. createdAt is always replaced, even when the
   * caller set it.
   */
  @PrePersist
  protected void onCreate() {
    if (this.status == null) {
      this.status = true;
    }
    if (this.completed == null) {
      this.completed = false;
    }

    if (this.invoiced == null) {
      this.invoiced = false;
    }

    this.createdAt = new Date();
  }

  /**
   * Both sides are set because the detail owns the foreign key; adding to the list alone would
   * store a null link.
   */
  public void addPurchaseDetail(PurchaseDetail detail) {
    this.purchaseDetails.add(detail);
    detail.setPurchase(this);
  }

  /**
   * Only clears the link; no orphanRemoval is set, so the detail row itself is not deleted here.
   */
  public void removePurchaseDetail(PurchaseDetail detail) {
    this.purchaseDetails.remove(detail);
    detail.setPurchase(null);
  }

  @Override
  public String toString() {
    // Reading purchaseDetails here loads the lazy collection.
    return "Purchase [id="
        + id
        + ", totalAmount="
        + totalAmount
        + ", paymentMethod="
        + paymentMethod
        + ", conversationId="
        + conversationId
        + ", observation="
        + observation
        + ", platform="
        + platform
        + ", platformId="
        + platformId
        + ", completed="
        + completed
        + ", urlPurchase="
        + urlPurchase
        + ", status="
        + status
        + ", orderId="
        + orderId
        + ", orderFormId="
        + orderFormId
        + ", invoiced="
        + invoiced
        + ", createdAt="
        + createdAt
        + ", purchaseDetails="
        + purchaseDetails
        + "]";
  }
}
