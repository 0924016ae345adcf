package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.VtexRepository;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Cliente del API de checkout de VTEX (orderForm): crea el carrito, le añade los datos de
 * marketing (UTM del bot) y los ítems.
 *
 * <p>Tipo de compra (lo que calcula PurchaseFacade): {@code 1} = crédito directo,
 * {@code 2} = efectivo/tarjeta. Cada uno va a su canal de venta ({@code sc}); las llamadas de
 * {@link VtexRepository} (sin elección de canal) usan el canal por defecto de la tienda,
 * que es el de contado.</p>
 */
@Service
public class VtexApiClient implements VtexRepository {

    private static final Logger log = LoggerFactory.getLogger(VtexApiClient.class);

    /** Tipo de compra de PurchaseFacade para crédito directo. */
    public static final int TYPE_PURCHASE_CREDIT = 1;
    /** Tipo de compra de PurchaseFacade para efectivo/tarjeta. */
    public static final int TYPE_PURCHASE_CASH = 2;

    private static final String ORDER_FORM_PATH = "/api/checkout/pub/orderForm";
    private static final String UTM_SOURCE = "lhia";
    private static final String UTM_MEDIUM = "whatsapp";
    private static final String UTM_CAMPAIGN = "marci-bot";
    /** Canal de venta de contado (canal por defecto de la tienda). */
    private static final int SALES_CHANNEL_CASH = 1;
    /** Canal de venta de crédito directo. */
    private static final int SALES_CHANNEL_CREDIT = 2;

    @Value("${vtex.api.url}")
    private String vtexApiUrl;


    private final RestTemplate restTemplate;

    public VtexApiClient(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Crea un orderForm nuevo en el canal de venta del tipo de compra.
     *
     * @param typePurchase 1 = crédito directo, 2 = efectivo/tarjeta
     * @return el orderForm (con {@code orderFormId})
     */
    public JSONObject initOrderForm(int typePurchase) {
        String url = UriComponentsBuilder.fromUriString(vtexApiUrl + ORDER_FORM_PATH)
                .queryParam("forceNewCart", true)
                .queryParam("sc", salesChannel(typePurchase))
                .toUriString();
        JSONObject orderForm = post(url, new JSONObject());
        log.info("VTEX orderForm creado: orderFormId={}, sc={}",
                orderForm.optString("orderFormId"), salesChannel(typePurchase));
        return orderForm;
    }

    /**
     * Registra en el orderForm los datos de marketing (UTM) del bot.
     *
     * @param orderFormId id del orderForm
     * @return el orderForm actualizado
     */
    @Override
    public JSONObject addUTMOrderForm(String orderFormId) {
        String url = vtexApiUrl + ORDER_FORM_PATH + "/" + orderFormId + "/attachments/marketingData";
        JSONObject marketingData = new JSONObject();
        marketingData.put("utmSource", UTM_SOURCE);
        marketingData.put("utmMedium", UTM_MEDIUM);
        marketingData.put("utmCampaign", UTM_CAMPAIGN);
        JSONObject orderForm = post(url, marketingData);
        log.info("VTEX marketingData agregado: orderFormId={}", orderFormId);
        return orderForm;
    }

    /**
     * Añade los ítems ({@code id} = sku, {@code quantity}, {@code seller}, {@code index}) al
     * orderForm, en el canal de venta del tipo de compra.
     *
     * @param orderFormId  id del orderForm
     * @param products     ítems a añadir
     * @param typePurchase 1 = crédito directo, 2 = efectivo/tarjeta
     * @return el orderForm actualizado
     */
    public JSONObject addItemCart(String orderFormId, List<JSONObject> products, int typePurchase) {
        return addItems(orderFormId, products, salesChannel(typePurchase));
    }

    @Override
    public JSONObject initOrderForm() {
        return initOrderForm(TYPE_PURCHASE_CASH);
    }

    @Override
    public JSONObject addItemCart(String orderFormId, List<JSONObject> products) {
        return addItemCart(orderFormId, products, TYPE_PURCHASE_CASH);
    }

    private JSONObject addItems(String orderFormId, List<JSONObject> products, int salesChannel) {
        String url = UriComponentsBuilder.fromUriString(vtexApiUrl + ORDER_FORM_PATH + "/" + orderFormId + "/items")
                .queryParam("sc", salesChannel)
                .toUriString();
        JSONObject body = new JSONObject();
        body.put("orderItems", new JSONArray(products));
        JSONObject orderForm = post(url, body);
        log.info("VTEX items agregados: orderFormId={}, items={}, sc={}", orderFormId, products.size(), salesChannel);
        return orderForm;
    }

    private int salesChannel(int typePurchase) {
        return typePurchase == TYPE_PURCHASE_CREDIT ? SALES_CHANNEL_CREDIT : SALES_CHANNEL_CASH;
    }

    private JSONObject post(String url, JSONObject body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        HttpEntity<String> entity = new HttpEntity<>(body.toString(), headers);
        try {
            ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
            return new JSONObject(response.getBody());
        } catch (RuntimeException e) {
            log.error("Error en VTEX checkout POST {}: {}", url, e.getMessage());
            throw e;
        }
    }
}
