/*
 * Declares order-form calls that exchange org.json JSONObject values and throw checked Exception.
 * Only the last two take an orderFormId String.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import java.util.List;

import org.json.JSONObject;

public interface VtexRepository {
    JSONObject initOrderForm() throws Exception;
    JSONObject addUTMOrderForm(String orderFormId) throws Exception;
    JSONObject addItemCart(String orderFormId, List<JSONObject> products) throws Exception;
}
