/*
 * Read model of a subscription with its usage counters, active flag, creation time and cost
 * figures.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubscriptionDTO {
    private Long id;
    private String description;
    private String type;
    private Integer countFree;
    private Integer countUse;
    private Integer countAnalyzed;
    private Boolean active;
    private BigDecimal unitCost;
    private BigDecimal totalDiscountCost;
    private BigDecimal totalCost;
    private LocalDateTime createdAt;

    /**
     * Constructor used by the JPQL constructor expression in SubscriptionDAO.
     */
    public SubscriptionDTO(Long id, String description, String type, Integer countFree, Integer countUse,
                           Boolean active, LocalDateTime createdAt) {
        // This seven-argument constructor fills only id, description, type, the two counters,
        // active and createdAt; countAnalyzed, unitCost, totalDiscountCost and totalCost stay null
        // until they are set separately.
        this.id = id;
        this.description = description;
        this.type = type;
        this.countFree = countFree;
        this.countUse = countUse;
        this.active = active;
        this.createdAt = createdAt;
    }
}
