package ec.tws2.back.lhia.marcimex.models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One item of the VTEX OMS order list (GET /api/oms/pvt/orders, field {@code list}).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarcimexOrderSummary {
    private String orderId;
    private String orderFormId;
}
