/*
 * Jackson-bound pricing result whose Spanish JSON keys map onto English field names, and unknown
 * keys in the payload are skipped instead of failing deserialization. Lombok supplies getters,
 * equals and toString, and it generates no setters because hand-written ones exist.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingLoadstoneDto {
    /**
     * BigDecimal keeps the money values exact as read from the JSON number text.
     */
    @JsonProperty("cuota")
    private BigDecimal installment;
    /**
     * Boxed Integer, so a missing plazo key leaves term null, not zero.
     */
    @JsonProperty("plazo")
    private Integer term;
    @JsonProperty("entrada")
    private BigDecimal downPayment;
    @JsonProperty("final_a_pagar")
    private BigDecimal totalToPay;
    @JsonProperty("pvp_oferta")
    private BigDecimal offerPrice;
    @JsonProperty("pvp_normal")
    private BigDecimal normalPrice;

    /**
     * Repeats the field's key, so Jackson binds cuota through this setter.
     */
    @JsonProperty("cuota")
    public void setInstallment(BigDecimal installment) {
        this.installment = installment;
    }

    @JsonProperty("plazo")
    public void setTerm(Integer term) {
        this.term = term;
    }

    @JsonProperty("entrada")
    public void setDownPayment(BigDecimal downPayment) {
        this.downPayment = downPayment;
    }

    @JsonProperty("final_a_pagar")
    public void setTotalToPay(BigDecimal totalToPay) {
        this.totalToPay = totalToPay;
    }

    @JsonProperty("pvp_oferta")
    public void setOfferPrice(BigDecimal offerPrice) {
        this.offerPrice = offerPrice;
    }

    @JsonProperty("pvp_normal")
    public void setNormalPrice(BigDecimal normalPrice) {
        this.normalPrice = normalPrice;
    }
}
