package ec.tws2.back.lhia.marcimex.models.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * orderForm del checkout de VTEX (se lee con Gson; solo se usa su identificador).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderForm {
    private String orderFormId;
}
