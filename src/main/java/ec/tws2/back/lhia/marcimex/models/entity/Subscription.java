/*
 * JPA entity for a subscription in t_subscription with usage counters, unit cost, period and
 * active flag. onCreate fills defaults before the first insert, so every non-null column has a
 * value even when the caller sets only description and type.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "t_subscription")
public class Subscription {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "description")
  private String description;

  /** Tipo de subscripción, p. ej. VOUCHER. */
  @Column(name = "type")
  private String type;

  /** Comprobantes analizados sin costo. */
  @Column(name = "count_free", nullable = false)
  private Integer countFree;

  @Column(name = "count_use", nullable = false)
  private Integer countUse;

  /** Costo por comprobante analizado sobre los gratuitos. */
  @Column(name = "unit_cost", nullable = false)
  private BigDecimal unitCost;

  /**
   * month and year hold the period of the subscription and are taken from createdAt when not
   * given.
   */
  @Column(name = "month")
  private Integer month;

  @Column(name = "year")
  private Integer year;

  @Column(name = "active", nullable = false)
  private Boolean active;

  @Column(name = "created_at")
  private LocalDateTime createdAt;

  /**
   * Order matters: createdAt is defaulted first because month and year are derived from it; e.g.
   * with createdAt left null and the insert happening in March, month becomes 3 and year the
   * current year.
   */
  @PrePersist
  protected void onCreate() {
    if (this.createdAt == null) {
      this.createdAt = LocalDateTime.now();
    }
    if (this.month == null) {
      this.month = this.createdAt.getMonthValue();
    }
    if (this.year == null) {
      this.year = this.createdAt.getYear();
    }
    // Counters start at 0 and unitCost at zero, so a new subscription has no usage and no cost
    // unless values are set.
    if (this.countFree == null) {
      this.countFree = 0;
    }
    if (this.countUse == null) {
      this.countUse = 0;
    }
    if (this.unitCost == null) {
      this.unitCost = BigDecimal.ZERO;
    }
    // A new subscription is active unless active was set to false before saving.
    if (this.active == null) {
      this.active = true;
    }
  }
}
