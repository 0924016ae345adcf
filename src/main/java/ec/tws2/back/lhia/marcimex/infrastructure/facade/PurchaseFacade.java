/*
 * Drives a chat shopping flow: checkActivity validates a user activity string, PurchaseUtils
 * extracts an event name and product id from it, and handleEvent sends it to one handler per
 * event. The handlers share one persisted state: the open Purchase (completed false, status true)
 * and its PurchaseDetail lines, which carry quantities, unit prices and a running total. Each
 * reply is an ActivityResponseDTO whose events list names the options the user may tap next.
 * COMPRAR turns the cart into a remote order form plus a checkout link and marks the purchase
 * completed.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.facade;

import com.nimbusds.jose.shaded.gson.Gson;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.PurchaseUtils;
import ec.tws2.back.lhia.marcimex.common.util.TemplateUtil;
import ec.tws2.back.lhia.marcimex.infrastructure.client.LhiaV3Client;
import ec.tws2.back.lhia.marcimex.infrastructure.client.MarcimexApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.client.OpenAiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.client.VtexApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ProductSuggestDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.PurchaseDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MarcimexRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MxVtexRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductMongoRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductSuggestRepository;
import ec.tws2.back.lhia.marcimex.models.data.OrderForm;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.ActivityResponseDTO;
import ec.tws2.back.lhia.marcimex.models.dto.ActivitySaveDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.entity.ProductMongo;
import ec.tws2.back.lhia.marcimex.models.entity.ProductSuggest;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;
import ec.tws2.back.lhia.marcimex.models.entity.PurchaseDetail;
import ec.tws2.back.lhia.marcimex.models.enums.PurchaseType;
import ec.tws2.back.lhia.marcimex.models.enums.StatusTransactions;
import ec.tws2.back.lhia.marcimex.models.response.LhiaV3ApiResponse;
import ec.tws2.back.lhia.marcimex.models.response.OpenAiResponse;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Holds no per-user fields; all cart and conversation state is read from and written back to the
 * DAOs and repositories on each call.
 */
@Service
public class PurchaseFacade {

    private static final Logger log = LoggerFactory.getLogger(PurchaseFacade.class);
    /**
     * purchaseDAO holds the Purchase rows that the cart handlers look up with completed=false and
     * status=true; the other collaborators supply conversations, the current product suggestion
     * and credit prices.
     */
    @Autowired
    private PurchaseDAO purchaseDAO;
    @Autowired
    private ConversacionDAO conversacionDAO;
    @Autowired
    private ProductSuggestDAO productSuggestDAO;
    @Autowired
    private ProductSuggestRepository productSuggestRepository;

    @Autowired
    private VtexApiClient vtexApiClient;

    @Autowired
    private LhiaV3Client lhiaV3Client;

    @Autowired
    private MarcimexApiClient marcimexApiClient;

    @Autowired
    private OpenAiClient openAiClient;

    @Autowired
    private ProductMongoRepository productMongoRepository;

    @Autowired
    private MarcimexRepository marcimexRepository;

    @Autowired
    private MxVtexRepository mxVtexRepository;

    /**
     * Base address of the checkout page; setUpPurchaseV2 appends the order form id and a cart
     * fragment to it to build the link sent to the user.
     */
    @Value("${vtex.url.purchase}")
    private String vtexPurchaseUrl;

    /**
     * Main entry point for all activity events.
     * Extracts the event and routes it to the matching handler.
     *
     * @param activitySaveDTO DTO encapsulating the user's activity event.
     * @return A message describing the result of the executed instruction.
     */
    public ResponseEntity<ResponseResult<?>> checkActivity(ActivitySaveDTO activitySaveDTO, String token) {
        // validateActivity returns null when the activity is usable, so a non-null value is
        // already the 400 reply. It must return before the trim below, which would fail on a null
        // activity.
        ResponseEntity<ResponseResult<?>> validationResponse = validateActivity(activitySaveDTO);
        if (validationResponse != null) return validationResponse;

        // The activity text is trimmed and upper-cased before PurchaseUtils parses it, e.g. '
        // comprar ' becomes 'COMPRAR'.
        String activity = activitySaveDTO.getActivity().trim().toUpperCase();
        String event = PurchaseUtils.getEventName(activity);
        String productId = PurchaseUtils.getProductIdFromEvent(activity, event);

        log.info("IdProduct : {}", productId);
        log.info("EventDetail : {}", "DETAIL");
        log.info("ActivityEvent : {}", event);

        logActivity(activitySaveDTO.getIdPlatform(), event, productId);

        // The token is passed through unchanged; only the ADD_CART branch uses it, to fetch
        // product data from lhiaV3Client.
        return handleEvent(activitySaveDTO, event, productId, token);
    }

    /**
     * Routes the event triggered from the user interface to its handler.
     *
     * @param event     The event identifier string (e.g., "ADD_CART", "DETAIL").
     * @param productId Optional product identifier.
     * @return A message indicating the result of the operation.
     */
    private ResponseEntity<ResponseResult<?>> handleEvent(ActivitySaveDTO activitySaveDTO, String event, String productId, String token) {
        // Each case label must equal a string returned by PurchaseUtils.getEventName; the codes
        // placed in reply event lists (ADD_CART, VER_CARRITO, COMPRAR, COMPRAR_CASH,
        // COMPRAR_CREDIT, FINALIZAR) are the codes this switch handles.
        switch (event) {
            case "ADD_PRODUCT":
                return this.addProduct(activitySaveDTO);
            case "ADD_CART":
                return this.addProductInCart(activitySaveDTO, productId, token);
            case "VER_CARRITO":
                return this.viewDetailPurchase(activitySaveDTO);
            case "COMPRAR":
                return this.setUpPurchaseV2(activitySaveDTO);
            case "COMPRAR_CREDIT":
                return this.addProductSetUpPurchase(activitySaveDTO, PurchaseType.CREDIT);
            case "COMPRAR_CASH":
                return this.addProductSetUpPurchase(activitySaveDTO, PurchaseType.CASH);
            case "DETAIL":
                return this.detailPurchase(productId);
            case "FINALIZAR":
                return this.finishPurchase(activitySaveDTO);
            // Unknown events still get an OK status; the message text and hasEvent=false tell the
            // client that nothing ran.
            default:
                return createResponse("NOT FOUND INSTRUCTION", false, "",
                        Collections.emptyList());
        }
    }

    public ResponseEntity<ResponseResult<?>> detailPurchase(String idProduct) {
        try {
            // The product info arrives as a raw JSON string that is expected to hold an array;
            // only its first element is used.
            String rawJson = marcimexApiClient.getProductInfo(idProduct);

            if (rawJson == null || rawJson.isEmpty()) {
                return createResponse("No se pudo obtener información del producto.", false, "",
                        Collections.emptyList());
            }

            // A body that is not a JSON array throws here and ends in the catch block's generic
            // error reply.
            JSONArray productArray = new JSONArray(rawJson);
            if (productArray.isEmpty()) {
                return createResponse("Producto no encontrado.", false, "",
                        Collections.emptyList());
            }

            JSONObject product = productArray.getJSONObject(0);
            // productClusters and items are removed before the object is embedded in the prompt,
            // so those sections are not in the text sent to the model.
            product.remove("productClusters");
            product.remove("items");

            // The prompt asks for single-asterisk bold, no prices, URLs or ids, and Spanish only;
            // the product JSON is appended through JSONObject.toString().
            String prompt = "Eres un asistente de ventas de Marcimex. Basándote en el siguiente JSON de un producto, "
                    + "genera una ficha técnica clara y útil para el cliente.\n\n"
                    + "REGLAS ESTRICTAS:\n"
                    + "- Usa formato compatible con WhatsApp: un solo asterisco por lado *titulo* para negrita (NUNCA dobles asteriscos **), texto plano para el resto.\n"
                    + "- Usa emojis relacionados al tipo de producto (electrodoméstico, tecnología, hogar, etc.) en cada sección.\n"
                    + "- Incluye ÚNICAMENTE: nombre del producto, marca, categoría, descripción y especificaciones técnicas relevantes.\n"
                    + "- NO incluyas precios, cuotas, descuentos ni ninguna información de pago o costo.\n"
                    + "- NO incluyas URLs, links ni referencias a páginas web.\n"
                    + "- NO incluyas IDs, códigos internos ni campos técnicos irrelevantes para el cliente.\n"
                    + "- Responde SOLO en español.\n\n"
                    + "JSON del producto:\n" + product;

            // A null response or an empty choices list counts as a failed generation and gets an
            // error message with no follow-up events.
            OpenAiResponse aiResponse = openAiClient.getChatResponse(prompt, 800);

            if (aiResponse == null || aiResponse.getChoices().isEmpty()) {
                return createResponse("No se pudo generar la ficha técnica del producto.", false, "",
                        Collections.emptyList());
            }

            String techSheet = aiResponse.getChoices().get(0).getMessage().getContent();
            // Any '**' left in the reply is collapsed to '*', e.g. '**Marca**' becomes '*Marca*'.
            techSheet = techSheet.replace("**", "*");

            // The reply offers ADD_CART as the next event, so the user can add the product that
            // was just described.
            return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
                    .message(techSheet)
                    .hasEvent(true)
                    .titleEvent("ADD")
                    .events(Arrays.asList("ADD_CART"))
                    .build());

        } catch (Exception e) {
            // Any exception thrown above is logged with the product id and turned into an
            // OK-status reply that carries an error message, so the caller never receives the
            // exception.
            log.error("Error in detailPurchase for productId={}: {}", idProduct, e.getMessage());
            return createResponse("Error al obtener el detalle del producto.", false, "",
                    Collections.emptyList());
        }
    }

    /**
     * Returns a fixed payment-choice menu with COMPRAR_CASH and COMPRAR_CREDIT. The argument is
     * not read, and handleEvent routes COMPRAR to setUpPurchaseV2.
     */
    public ResponseEntity<ResponseResult<?>> setUpPurchase(ActivitySaveDTO activitySaveDTO) {
        return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
                .message("¿Cuál es tu preferencia de pago?")
                .hasEvent(true)
                .titleEvent("*Toque una de las opciones:*")
                .events(Arrays.asList(
                        "COMPRAR_CASH",
                        "COMPRAR_CREDIT"))
                .build());
    }

    /**
     * Converts the open cart into an order form and returns a checkout link. It needs a purchase
     * that already has detail lines, and it marks that purchase completed only after the remote
     * calls have succeeded.
     */
    public ResponseEntity<ResponseResult<?>> setUpPurchaseV2(ActivitySaveDTO activitySaveDTO) {
        Gson gson = new Gson();
        String orderFormId = "";
        String urlPurchase = "";

        List<JSONObject> orderItemsSave = new ArrayList<>();
        // Looks up by platform id only, unlike the add handlers, which also filter by
        // conversation. The derived query returns the open, active purchase with the highest id.
        Optional<Purchase> purchaseFind = purchaseDAO.findTopByPlatformIdAndCompletedAndStatusOrderByIdDesc(
                activitySaveDTO.getIdPlatform(), false, true);

        if (!purchaseFind.isPresent()) {
            return TransactionCustom.error("PURCHASE NOT FOUND");
        }

        List<PurchaseDetail> listPurchaseDetail = purchaseFind.get().getPurchaseDetails();
        // An existing purchase with no lines gets the same PURCHASE NOT FOUND error as a missing
        // one, so no order form is created for an empty cart.
        if (listPurchaseDetail != null && !listPurchaseDetail.isEmpty()) {
            try {
                // Each line becomes one order item. index is the line's position in the list,
                // seller is fixed to '1', and id carries the SKU rather than the product id; e.g.
                // two lines give items with index 0 and 1.
                for (int index = 0; index < listPurchaseDetail.size(); index++) {
                    PurchaseDetail item = listPurchaseDetail.get(index);
                    JSONObject itemSave = new JSONObject();
                    itemSave.put("quantity", item.getQuantity());
                    itemSave.put("seller", "1");
                    itemSave.put("id", item.getSkuId());
                    itemSave.put("index", index);
                    orderItemsSave.add(itemSave);
                }

                // Only a payment method equal to PurchaseUtils.LABEL_CREDIT selects the credit
                // form; any other stored label falls back to cash.
                int typePurchase = PurchaseUtils.LABEL_CREDIT.equals(purchaseFind.get().getPaymentMethod()) ? VtexApiClient.TYPE_PURCHASE_CREDIT : VtexApiClient.TYPE_PURCHASE_CASH;

                JSONObject dataInitForm = vtexApiClient.initOrderForm(typePurchase);

                // The JSON from initOrderForm is reparsed with Gson into OrderForm to read its
                // orderFormId, which the next two calls and the link all depend on.
                OrderForm orderForm = gson.fromJson(dataInitForm.toString(), OrderForm.class);
                orderFormId = orderForm.getOrderFormId();

                // UTM data is attached before the items are added; both calls use the same order
                // form id, and the items call also receives the purchase type.
                vtexApiClient.addUTMOrderForm(orderFormId);
                vtexApiClient.addItemCart(orderFormId, orderItemsSave, typePurchase);

                // For an order form id 'abc', the link is the configured base followed by
                // '?orderFormId=abc#/cart'.
                urlPurchase = vtexPurchaseUrl + "?orderFormId=" + orderFormId + "#/cart";

                // Once completed, the purchase no longer matches any completed=false lookup, so
                // the next added product starts a new purchase. Because this runs after the remote
                // calls, a failure above leaves the cart open for another try.
                purchaseFind.get().setCompleted(true);
                purchaseFind.get().setUrlPurchase(urlPurchase);
                purchaseFind.get().setOrderFormId(orderFormId);
                purchaseDAO.save(purchaseFind.get());

                String messageFinally = "";
                // The closing message template is chosen by the same type used for the order form,
                // so it matches the link's payment flow.
                if (typePurchase == VtexApiClient.TYPE_PURCHASE_CREDIT) {
                    messageFinally = TemplateUtil.purchaseCredit();
                } else {
                    messageFinally = TemplateUtil.purchaseCash();
                }
                return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
                        .message(messageFinally)
                        .ctaUrl(new ActivityResponseDTO.CtaUrl("Ir al Link", urlPurchase))
                        .hasEvent(true)
                        .titleEvent("⬇️ *Toque aquí para finalizar el chat*")
                        .events(Arrays.asList("FINALIZAR"))
                        .build());

            } catch (Exception e) {
                // Any failure while building the form or saving the purchase is logged at info
                // level and reported as ERROR WHEN GENERATING CART.
                log.info("Error generating Shopping Cart Link: " + e.getMessage());
                return TransactionCustom.error("ERROR WHEN GENERATING CART");
            }
        } else {
            return TransactionCustom.error("PURCHASE NOT FOUND");
        }
    }

    /**
     * Shows the open cart for the platform id and offers COMPRAR. PurchaseUtils.getDetailCart
     * builds the summary from the Optional, which is known to be present at this point.
     */
    public ResponseEntity<ResponseResult<?>> viewDetailPurchase(ActivitySaveDTO activitySaveDTO) {
        Optional<Purchase> purchaseFind = purchaseDAO.findTopByPlatformIdAndCompletedAndStatusOrderByIdDesc(
                activitySaveDTO.getIdPlatform(), false, true);

        if (!purchaseFind.isPresent()) {
            return TransactionCustom.error("PURCHASE NOT FOUND");
        }

        String dataView = PurchaseUtils.getDetailCart(purchaseFind);

        return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
                .message(dataView)
                .hasEvent(true)
                .titleEvent("*Toque una de las opciones:*")
                .events(Arrays.asList(
                        "COMPRAR"))
                .build());
    }

    /**
     * Handles ADD_CART: fetches the product from lhiaV3Client with the caller's token and stores
     * it as the current suggestion for the conversation. It then hands off to
     * addProductInCartCheck, which decides whether a payment choice is needed first.
     */
    public ResponseEntity<ResponseResult<?>> addProductInCart(ActivitySaveDTO activitySaveDTO, String idProduct, String token) {

        if (idProduct == null || idProduct.trim().isEmpty()) {
            return createResponse("PRODUCT ID NOT VALID", false, "",
                    Collections.emptyList());
        }

        // The latest conversation for the platform id supplies the identifier the suggestion is
        // saved under; without one, nothing is stored.
        Optional<Conversacion> findConversation = marcimexRepository.getConversationByIdentificationLast(activitySaveDTO.getIdPlatform());

        if (!findConversation.isPresent()) {
            return createResponse("CONVERSATION ID NOT FOUND", false, "",
                    Collections.emptyList());
        }

        // A null product yields an unavailable message with no follow-up events.
        LhiaV3ApiResponse.Product lhiaProduct = lhiaV3Client.getProductById(idProduct, token);
        if (lhiaProduct == null) {
            return createResponse("No disponemos de ese producto por el momento, pero puedes consultar sobre otro que te interese.", false, "",
                    Collections.emptyList());
        }

        // Maps the fetched product onto ProductMongo field by field; stock is stored as the string
        // 'true' or 'false' from String.valueOf.
        ProductMongo findProduct = ProductMongo.builder()
                .productId(lhiaProduct.getProductId())
                .skuId(lhiaProduct.getSkuId())
                .title(lhiaProduct.getName())
                .productPriceWithTax(lhiaProduct.getPrice())
                .imageLink(lhiaProduct.getImage())
                .link(lhiaProduct.getLink())
                .brand(lhiaProduct.getBrand())
                .category(lhiaProduct.getCategory())
                .productDescription(lhiaProduct.getDescription())
                .inStock(String.valueOf(lhiaProduct.isInStock()))
                .build();

        // The suggestion is saved before the check below, because addProductInCartCheck and
        // addProduct read the product to add from the ProductSuggest found by platform id, not
        // from this local object.
        productSuggestRepository.saveProductMongo(activitySaveDTO.getIdPlatform(), activitySaveDTO.getPlatform(), findConversation.get().getIdentificador(), findProduct);

        log.info("Conversation Find {}", findProduct);

        // A fresh DTO carries only platform, platform id and the ADD_PRODUCT activity; the
        // follow-up steps take prices from the stored suggestion or the price repository, not from
        // the token.
        return addProductInCartCheck(ActivitySaveDTO.builder()
                .platform(activitySaveDTO.getPlatform())
                .idPlatform(activitySaveDTO.getIdPlatform())
                .activity("ADD_PRODUCT")
                .build());
    }

    /**
     * Checks the cart before adding: if the open purchase still has the placeholder payment label,
     * it asks for a method instead of adding. Otherwise it adds the current suggestion through
     * addProduct.
     */
    public ResponseEntity<ResponseResult<?>> addProductInCartCheck(ActivitySaveDTO activitySaveDTO) {
        // A missing suggestion throws a RuntimeException that this class does not catch, so it
        // reaches the caller of checkActivity.
        ProductSuggest productSuggestTemp = productSuggestDAO.findById(activitySaveDTO.getIdPlatform())
                .orElseThrow(() -> new RuntimeException("PRODUCT NOT FOUND"));

        // The purchase is scoped to both conversation and platform id. When none is open, a new
        // one is saved at once with the 'Solo consultaba' placeholder label, total 0.0 and an
        // empty mutable detail list.
        Purchase purchaseFind = purchaseDAO.findTopByConversationIdAndPlatformIdAndCompletedAndStatusOrderByIdDesc(
                productSuggestTemp.getIdConversation(), productSuggestTemp.getIdPlatform(), false, true)
                .orElseGet(() -> {
                    Purchase newPurchase = new Purchase();
                    newPurchase.setPaymentMethod("Solo consultaba");
                    newPurchase.setTotalAmount(0.0);
                    newPurchase.setPlatformId(productSuggestTemp.getIdPlatform());
                    newPurchase.setPlatform(productSuggestTemp.getPlatform());
                    newPurchase.setConversationId(productSuggestTemp.getIdConversation());
                    newPurchase.setUrlPurchase("");
                    newPurchase.setPurchaseDetails(new ArrayList<>());
                    return purchaseDAO.save(newPurchase);
                });

        // The placeholder means no payment method has been chosen, so the product is not added
        // here. The menu's COMPRAR_CASH or COMPRAR_CREDIT leads to addProductSetUpPurchase, which
        // sets the method and adds the suggested product.
        if ("Solo consultaba".equals(purchaseFind.getPaymentMethod())) {

            return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
                    .message("Como deseas Pagar:")
                    .hasEvent(true)
                    .titleEvent("*Toque una de las opciones:*")
                    .events(Arrays.asList(
                            "COMPRAR_CASH",
                            "COMPRAR_CREDIT"))
                    .build());
        }

        // A purchase that already has a method gets the product added directly, priced according
        // to that method.
        return addProduct(ActivitySaveDTO.builder()
                .platform(activitySaveDTO.getPlatform())
                .idPlatform(activitySaveDTO.getIdPlatform())
                .activity("ADD_PRODUCT")
                .build());
    }


    /**
     * Does the same validation, fetch and suggestion save as addProductInCart, but goes straight
     * to addProduct without the payment check, so a new purchase keeps the placeholder label.
     */
    public ResponseEntity<ResponseResult<?>> addProductInCartProd(ActivitySaveDTO activitySaveDTO, String idProduct, String token) {

        if (idProduct == null || idProduct.trim().isEmpty()) {
            return createResponse("PRODUCT ID NOT VALID", false, "",
                    Collections.emptyList());
        }

        Optional<Conversacion> findConversation = marcimexRepository.getConversationByIdentificationLast(activitySaveDTO.getIdPlatform());

        if (!findConversation.isPresent()) {
            return createResponse("CONVERSATION ID NOT FOUND", false, "",
                    Collections.emptyList());
        }

        LhiaV3ApiResponse.Product lhiaProductProd = lhiaV3Client.getProductById(idProduct, token);
        if (lhiaProductProd == null) {
            return createResponse("No disponemos de ese producto por el momento, pero puedes consultar sobre otro que te interese.", false, "",
                    Collections.emptyList());
        }

        ProductMongo findProduct = ProductMongo.builder()
                .productId(lhiaProductProd.getProductId())
                .skuId(lhiaProductProd.getSkuId())
                .title(lhiaProductProd.getName())
                .productPriceWithTax(lhiaProductProd.getPrice())
                .imageLink(lhiaProductProd.getImage())
                .link(lhiaProductProd.getLink())
                .brand(lhiaProductProd.getBrand())
                .category(lhiaProductProd.getCategory())
                .productDescription(lhiaProductProd.getDescription())
                .inStock(String.valueOf(lhiaProductProd.isInStock()))
                .build();

        productSuggestRepository.saveProductMongo(activitySaveDTO.getIdPlatform(), activitySaveDTO.getPlatform(), findConversation.get().getIdentificador(), findProduct);

        return addProduct(ActivitySaveDTO.builder()
                .platform(activitySaveDTO.getPlatform())
                .idPlatform(activitySaveDTO.getIdPlatform())
                .activity("ADD_PRODUCT")
                .build());
    }

    /**
     * Handles COMPRAR_CASH and COMPRAR_CREDIT: sets the purchase's payment label from the chosen
     * type, then adds the current suggestion as a new line or bumps its quantity. It recomputes
     * the total and saves the purchase once.
     */
    public ResponseEntity<ResponseResult<?>> addProductSetUpPurchase(ActivitySaveDTO activitySaveDTO, PurchaseType paymentMethod) {

        ProductSuggest productSuggestTemp = productSuggestDAO.findById(activitySaveDTO.getIdPlatform())
                .orElseThrow(() -> new RuntimeException("PRODUCT NOT FOUND"));

        // When no purchase is open, one is created with the chosen label already set. The label is
        // still overwritten below, so an existing purchase switches method too.
        Purchase purchaseFind = purchaseDAO.findTopByConversationIdAndPlatformIdAndCompletedAndStatusOrderByIdDesc(
                productSuggestTemp.getIdConversation(), productSuggestTemp.getIdPlatform(), false, true)
                .orElseGet(() -> {
                    Purchase newPurchase = new Purchase();
                    newPurchase.setPaymentMethod(PurchaseType.CREDIT == paymentMethod ? "Crédito directo" : "Pagar efectivo ó tarjeta");
                    newPurchase.setTotalAmount(0.0);
                    newPurchase.setPlatformId(productSuggestTemp.getIdPlatform());
                    newPurchase.setPlatform(productSuggestTemp.getPlatform());
                    newPurchase.setConversationId(productSuggestTemp.getIdConversation());
                    newPurchase.setUrlPurchase("");
                    newPurchase.setPurchaseDetails(new ArrayList<>());
                    return purchaseDAO.save(newPurchase);
                });


        // Setting the label on an existing purchase changes the method for the whole cart; unit
        // prices already stored on earlier lines are kept as they are.
        if (PurchaseType.CREDIT == paymentMethod ) {
            purchaseFind.setPaymentMethod("Crédito directo");
        } else {
            purchaseFind.setPaymentMethod("Pagar efectivo ó tarjeta");
        }

        // Lines are matched by product id. The map/orElseGet chain is used only for its side
        // effects on the detail list, and the detail it returns is discarded.
        purchaseFind.getPurchaseDetails().stream()
                .filter(detail -> productSuggestTemp.getProductId().equals(detail.getProductId()))
                .findFirst()
                .map(detail -> {
                    // An existing line gains one unit, and its subtotal is recomputed from the
                    // stored unit price; e.g. unit price 250.0 at quantity 1 becomes quantity 2
                    // with subtotal 500.0.
                    detail.setQuantity(detail.getQuantity() + 1);
                    detail.setSubtotal(detail.getQuantity() * detail.getUnitPrice());
                    return detail;
                })
                .orElseGet(() -> {

                    Double priceProduct = 0D;
                    // A credit price is fetched from mxVtexRepository using the SKU converted to
                    // an int; cash uses the unit price stored on the suggestion.
                    if (PurchaseType.CREDIT == paymentMethod) {
                        Long skuId = productSuggestTemp.getSkuId();
                        priceProduct = mxVtexRepository.getPriceProductValue(skuId.intValue());
                    } else {
                        priceProduct = productSuggestTemp.getUnitPrice();
                    }

                    PurchaseDetail newDetail = new PurchaseDetail();
                    newDetail.setProductId(productSuggestTemp.getProductId());
                    newDetail.setSkuId(productSuggestTemp.getSkuId());
                    newDetail.setQuantity(1);
                    newDetail.setUnitPrice(priceProduct);
                    newDetail.setSubtotal(priceProduct);
                    newDetail.setDescription(productSuggestTemp.getDescription());
                    newDetail.setUrlImage(productSuggestTemp.getUrlImage());
                    // The back-reference ties the new line to this purchase before it is appended
                    // to the purchase's detail list.
                    newDetail.setPurchase(purchaseFind);
                    purchaseFind.getPurchaseDetails().add(newDetail);
                    return newDetail;
                });

        // The total is rebuilt from every line's subtotal rather than adjusted step by step; e.g.
        // lines of 500.0 and 120.0 give 620.0.
        double totalAmount = purchaseFind.getPurchaseDetails().stream()
                .mapToDouble(PurchaseDetail::getSubtotal)
                .sum();

        purchaseFind.setTotalAmount(totalAmount);
        // One save of the purchase follows all the changes; the line updates were made on the
        // purchase's own detail list.
        purchaseDAO.save(purchaseFind);

        return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
                .message("✅ ¡Producto agregado a tu carrito!")
                .hasEvent(true)
                .titleEvent("*Toque una de las opciones:*")
                .events(Arrays.asList(
                        "VER_CARRITO",
                        "COMPRAR"))
                .build());
    }

    /**
     * Adds the current suggestion to the open purchase using the payment method it already has. It
     * is reached from addProductInCartCheck, addProductInCartProd and the ADD_PRODUCT event.
     */
    public ResponseEntity<ResponseResult<?>> addProduct(ActivitySaveDTO activitySaveDTO) {
        ProductSuggest productSuggestTemp = productSuggestDAO.findById(activitySaveDTO.getIdPlatform())
                .orElseThrow(() -> new RuntimeException("PRODUCT NOT FOUND"));

        Purchase purchaseFind = purchaseDAO.findTopByConversationIdAndPlatformIdAndCompletedAndStatusOrderByIdDesc(
                productSuggestTemp.getIdConversation(), productSuggestTemp.getIdPlatform(), false, true)
                .orElseGet(() -> {
                    Purchase newPurchase = new Purchase();
                    newPurchase.setPaymentMethod("Solo consultaba");
                    newPurchase.setTotalAmount(0.0);
                    newPurchase.setPlatformId(productSuggestTemp.getIdPlatform());
                    newPurchase.setPlatform(productSuggestTemp.getPlatform());
                    newPurchase.setConversationId(productSuggestTemp.getIdConversation());
                    newPurchase.setUrlPurchase("");
                    newPurchase.setPurchaseDetails(new ArrayList<>());
                    return purchaseDAO.save(newPurchase);
                });

        // The stored label is mapped back to a PurchaseType, so the price source below follows the
        // method chosen earlier.
        PurchaseType paymentMethod = PurchaseUtils.mapPaymentMethod(purchaseFind.getPaymentMethod());

        purchaseFind.getPurchaseDetails().stream()
                .filter(detail -> productSuggestTemp.getProductId().equals(detail.getProductId()))
                .findFirst()
                .map(detail -> {
                    // Same rule as in addProductSetUpPurchase: one more unit, and subtotal equals
                    // quantity times the stored unit price.
                    detail.setQuantity(detail.getQuantity() + 1);
                    detail.setSubtotal(detail.getQuantity() * detail.getUnitPrice());
                    return detail;
                })
                .orElseGet(() -> {

                    Long skuId = productSuggestTemp.getSkuId();

                    Double priceProduct = 0D;
                    // Only a CREDIT mapping uses the repository price looked up by SKU; any other
                    // result takes the suggestion's unit price.
                    if (paymentMethod == PurchaseType.CREDIT) {
                        priceProduct = mxVtexRepository.getPriceProductValue(skuId.intValue());
                    } else {
                        priceProduct = productSuggestTemp.getUnitPrice();
                    }

                    PurchaseDetail newDetail = new PurchaseDetail();
                    newDetail.setProductId(productSuggestTemp.getProductId());
                    newDetail.setSkuId(productSuggestTemp.getSkuId());
                    newDetail.setQuantity(1);
                    newDetail.setUnitPrice(priceProduct);
                    newDetail.setSubtotal(priceProduct);
                    newDetail.setDescription(productSuggestTemp.getDescription());
                    newDetail.setUrlImage(productSuggestTemp.getUrlImage());
                    newDetail.setPurchase(purchaseFind);
                    purchaseFind.getPurchaseDetails().add(newDetail);
                    return newDetail;
                });

        // The total is recomputed from every line's subtotal before the single save.
        double totalAmount = purchaseFind.getPurchaseDetails().stream()
                .mapToDouble(PurchaseDetail::getSubtotal)
                .sum();

        purchaseFind.setTotalAmount(totalAmount);
        purchaseDAO.save(purchaseFind);

        return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
                .message("✅ ¡Producto agregado a tu carrito!")
                .hasEvent(true)
                .titleEvent("*Toque una de las opciones:*")
                .events(Arrays.asList(
                        "VER_CARRITO",
                        "COMPRAR"))
                .build());
    }

    /**
     * Closes the latest conversation for the platform id by setting finalizada and recording the
     * current time as fechaCierre; the purchase is left untouched.
     */
    public ResponseEntity<ResponseResult<?>> finishPurchase(ActivitySaveDTO dto) {
        Optional<Conversacion> findConversation = marcimexRepository.getConversationByIdentificationLast(dto.getIdPlatform());
        if (findConversation.isPresent()) {
            Conversacion conversacion = findConversation.get();
            conversacion.setFinalizada(true);
            conversacion.setFechaCierre(LocalDateTime.now());
            conversacionDAO.save(conversacion);
            log.info("Conversación finalizada. idPlatform: {}, idConversacion: {}", dto.getIdPlatform(), conversacion.getId_conversacion());
        } else {
            // A missing conversation is only logged as a warning; the user still gets the same
            // farewell.
            log.warn("No se encontró conversación activa para finalizar. idPlatform: {}", dto.getIdPlatform());
        }
        // hasEvent false and an empty event list leave the user with no further options.
        return createResponse("Gracias por confiar en *Marcimex*, fue un placer atenderte.\n\nMarcimex piensa en ti.", false, "",
                Collections.emptyList());
    }

    /**
     * Creates a {@link ResponseEntity} with a standard application DTO
     * ({@link ActivityResponseDTO}) based on a message, availability of events, title,
     * and a list of event codes.
     */
    private ResponseEntity<ResponseResult<?>> createResponse(String message, boolean hasEvent, String titleEvent,
                                                             List<String> events) {

        // Every reply built here goes through TransactionCustom.ok, so error texts such as PRODUCT
        // ID NOT VALID still travel with an OK status; only the message tells them apart.
        ActivityResponseDTO responseDTO = ActivityResponseDTO.builder()
                .message(message)
                .hasEvent(hasEvent)
                .titleEvent(titleEvent)
                .events(events)
                .build();

        return TransactionCustom.ok("OK", responseDTO);
    }

    /**
     * Validates the activity DTO.
     *
     * @param dto ActivitySaveDTO to validate
     * @return ResponseEntity with error if invalid, null otherwise
     */
    private ResponseEntity<ResponseResult<?>> validateActivity(ActivitySaveDTO dto) {
        // isBlank also rejects whitespace-only text, which would otherwise trim to an empty string
        // in checkActivity.
        if (dto.getActivity() == null || dto.getActivity().isBlank()) {
            log.warn("Empty activity in checkActivity. idPlatform: {}", dto.getIdPlatform());
            // This is the only place in the class that calls ResponseEntity.badRequest; it marks
            // the result as failed with StatusTransactions.error and no data.
            return ResponseEntity.badRequest()
                    .body(new ResponseResult<>(false, StatusTransactions.error, "The activity cannot be empty", null));
        }
        return null;
    }

    /**
     * Logs the detected activity event.
     *
     * @param idPlatform Platform identifier
     * @param event      Event name
     * @param productId  Product identifier (optional)
     */
    private void logActivity(String idPlatform, String event, String productId) {
        // The product part is appended only when productId is non-blank; e.g. event ADD_CART with
        // id 123 logs ', Producto: 123' after the event name.
        log.info("idPlatform: {}, Evento detectado: {}{}",
                idPlatform,
                event,
                productId.isBlank() ? "" : String.format(", Producto: %s", productId));
    }
}
