/*
 * Builds product-recommendation responses for a chat in two variants. getLhiaProducts asks
 * marcimexRepository for products matching the question, logs a short preview and records it
 * asynchronously. It then passes the response through the short-link, price and template steps.
 * getLhiaProductsV3 resolves the conversation uuid, closes the session itself on a "FINALIZAR"
 * command, and otherwise calls the LHIA V3 client. It maps the V3 products into ProductVectorial
 * and runs the same short-link and price steps, followed by the V3 template. Both variants choose
 * the template's PurchaseType from the conversation's latest open purchase, falling back to ALL.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.facade;

import ec.tws2.back.lhia.marcimex.common.util.PurchaseUtils;
import ec.tws2.back.lhia.marcimex.common.util.TemplateUtil;
import ec.tws2.back.lhia.marcimex.infrastructure.async.LhiaConversationAsync;
import ec.tws2.back.lhia.marcimex.infrastructure.client.LhiaV3Client;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ProductSuggestDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.PurchaseDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MarcimexRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MxVtexRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ShortLinkRepository;
import ec.tws2.back.lhia.marcimex.models.data.ConversationResolution;
import ec.tws2.back.lhia.marcimex.models.data.LhiaRequest;
import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;
import ec.tws2.back.lhia.marcimex.models.entity.ProductSuggest;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;
import ec.tws2.back.lhia.marcimex.models.enums.PurchaseType;
import ec.tws2.back.lhia.marcimex.models.response.LhiaV3ApiResponse;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;

@Service
public class ProductFacade {

    private static final Logger log = LoggerFactory.getLogger(ProductFacade.class);
    private final ShortLinkRepository shortLinkRep;
    private final MxVtexRepository mxVtexRepository;
    private final MarcimexRepository marcimexRepository;
    private final PurchaseDAO purchaseDAO;
    private final ProductSuggestDAO productSuggestDAO;

    private final ConversacionDAO conversacionDAO;
    private final LhiaConversationAsync lhiaConversationAsync;
    private final LhiaV3Client lhiaV3Client;

    public ProductFacade(@Value("${lhia.domain.url}") String lhiaDomainUrl,
                         MarcimexRepository marcimexRepository,
                         ShortLinkRepository shortLinkRep, MxVtexRepository mxVtexRepository,
                         PurchaseDAO purchaseDAO, ProductSuggestDAO productSuggestDAO,
                         ConversacionDAO conversacionDAO,
                         LhiaConversationAsync lhiaConversationAsync,
                         LhiaV3Client lhiaV3Client) {
        this.marcimexRepository = marcimexRepository;
        this.shortLinkRep = shortLinkRep;
        this.mxVtexRepository = mxVtexRepository;
        this.purchaseDAO = purchaseDAO;
        this.productSuggestDAO = productSuggestDAO;
        this.conversacionDAO = conversacionDAO;
        this.lhiaConversationAsync = lhiaConversationAsync;
        this.lhiaV3Client = lhiaV3Client;
    }


    /**
     * Templates are applied last, so they see each item after the short-link and price steps have
     * run on it.
     */
    public ResponseRobot getLhiaProducts(@RequestBody LhiaRequest lhiaReq){
        //obtengo respBase
        ResponseRobot responseBase = getResponseRobot(lhiaReq);
        ResponseRobot responseWithShortLinks = shortLinkRep.process(responseBase);
        ResponseRobot responseWithPrices = mxVtexRepository.getPriceProduct(responseWithShortLinks);
        ResponseRobot respTemplate = applyTemplates(responseWithPrices, lhiaReq);
        return respTemplate;
    }

    /**
     * Expects a non-null product list and sets each item's template in place, using one
     * PurchaseType for every item.
     */
    private ResponseRobot applyTemplates(ResponseRobot respRobot, LhiaRequest lhiaReq) {
        PurchaseType typePurchase = getTypePurchase(lhiaReq);

        respRobot.getListProductVectorial().forEach(item ->
                item.setTemplate(TemplateUtil.productTemplate(item, typePurchase))
        );
        return respRobot;
    }



    /**
     * The preview keeps at most 15 characters and adds "..." when the text is longer. For example,
     * "Hola, tenemos estas ofertas" becomes "Hola, tenemos e...", while a null or blank response
     * becomes "Sin respuesta". A null product list is counted as 0 for the log.
     */
    private ResponseRobot getResponseRobot(LhiaRequest lhiaReq){
        log.info("Solicitud recibida en questionV2 ID: {}, Pregunta: {}",
                lhiaReq.getIdPlatform(), lhiaReq.getQuestion());

        ResponseRobot robot = marcimexRepository.findProductsByQuestion(lhiaReq);
        String response = robot.getResponse();
        String preview = (response != null && !response.isBlank())
                ? (response.length() > 15 ? response.substring(0, 15) + "..." : response)
                : "Sin respuesta";

        int totalProd = Optional.ofNullable(robot.getListProductVectorial())
                .map(List::size)
                .orElse(0);

        log.info("ID: {}, Productos encontrados: {}, Respuesta: {}",
                lhiaReq.getIdPlatform(), totalProd, preview);

        // Only the preview, not the full response, is passed to the asynchronous mark.
        lhiaConversationAsync.saveMarkConversationAgent(preview, lhiaReq.getIdPlatform());
        return robot;
    }

    /**
     * Takes the last conversation for the platform id. It then finds the newest purchase (highest
     * id) for that conversation and platform with completed false and status true, and maps that
     * purchase's payment method. If any step finds nothing, the result is PurchaseType.ALL.
     */
    private PurchaseType getTypePurchase(LhiaRequest lhiaReq){
        return marcimexRepository.getConversationByIdentificationLast(lhiaReq.getIdPlatform())
                .flatMap(item ->
                        purchaseDAO.findTopByConversationIdAndPlatformIdAndCompletedAndStatusOrderByIdDesc(
                                item.getIdentificador(), lhiaReq.getIdPlatform(), false, true
                        )
                )
                .map(Purchase::getPaymentMethod)
                .map(PurchaseUtils::mapPaymentMethod)
                .orElse(PurchaseType.ALL);
    }

    // ── V3 ──────────────────────────────────────────────────────────────────────

    public ResponseRobot getLhiaProductsV3(LhiaRequest lhiaReq, String token) {
        // The token is only forwarded to the V3 client; nothing here checks it.
        log.info("Solicitud recibida en questionV3 idPlatform: {}, platform: {}, Pregunta: {}",
                lhiaReq.getIdPlatform(), lhiaReq.getPlatform(), lhiaReq.getQuestion());

        // The platform is passed as its enum name, or null when the request has none.
        ConversationResolution resolution = marcimexRepository.resolveConversationUuidV3(
                lhiaReq.getIdentificador(),
                lhiaReq.getIdPlatform(),
                lhiaReq.getUsuario(),
                lhiaReq.getPlatform() != null ? lhiaReq.getPlatform().name() : null);
        String uuidConversation = resolution.getUuid();

        // Comando de despedida: no llama a LHIA V3, cierra la sesión directamente
        if ("FINALIZAR".equalsIgnoreCase(lhiaReq.getQuestion() != null ? lhiaReq.getQuestion().trim() : "")) {
            conversacionDAO.findByIdentificador(uuidConversation).ifPresent(conv -> {
                conv.setFinalizada(true);
                conv.setFechaCierre(LocalDateTime.now());
                conversacionDAO.save(conv);
                log.info("Conversacion finalizada: {}", uuidConversation);
            });
            ResponseRobot finish = new ResponseRobot();
            finish.setResponse("Gracias por confiar en *Marcimex*, fue un placer atenderte.\n\n" +
                    "Marcimex piensa en ti.");
            finish.setUuid(uuidConversation);
            finish.setListProductVectorial(Collections.emptyList());
            return finish;
        }

        // resumePurchase: solo se envía en la primera consulta (conversación nueva).
        String resumePurchase = "";
        // Only a new conversation looks up the ProductSuggest by platform id. Otherwise, or when
        // none is found, an empty string is sent.
        if (resolution.isNew()) {
            resumePurchase = productSuggestDAO.findById(lhiaReq.getIdPlatform())
                    .map(ProductSuggest::getDescription)
                    .orElse("");
            log.info("Conversacion nueva para idPlatform={}, resumePurchase='{}'", lhiaReq.getIdPlatform(), resumePurchase);
        }

        LhiaV3ApiResponse.InnerData innerData = lhiaV3Client.searchProducts(
                uuidConversation, lhiaReq.getQuestion(), 6, resumePurchase, token);

        // With no V3 data, the reply has blank text and an empty list, no uuid, and skips all
        // later steps.
        if (innerData == null) {
            log.error("Sin respuesta de LHIA V3 API para ID: {}", lhiaReq.getIdPlatform());
            ResponseRobot empty = new ResponseRobot();
            empty.setResponse("");
            empty.setListProductVectorial(Collections.emptyList());
            return empty;
        }

        // This answer closes the conversation the same way FINALIZAR does. Unlike FINALIZAR, the
        // method goes on to build the response with that answer text and any products.
        if ("REDIRECCION_ASESOR".equalsIgnoreCase(innerData.getAnswer())) {
            conversacionDAO.findByIdentificador(uuidConversation).ifPresent(conv -> {
                conv.setFinalizada(true);
                conv.setFechaCierre(LocalDateTime.now());
                conversacionDAO.save(conv);
                log.info("Conversacion finalizada: {}", uuidConversation);
            });
        }

        // A null product list from the API is treated as empty.
        List<ProductVectorial> products = Optional.ofNullable(innerData.getProducts())
                .orElse(Collections.emptyList())
                .stream()
                .map(this::mapToProductVectorial)
                .collect(Collectors.toList());

        ResponseRobot responseRobot = new ResponseRobot();
        responseRobot.setResponse(innerData.getAnswer());
        responseRobot.setUuid(uuidConversation);
        responseRobot.setListProductVectorial(products);

        log.info("ID: {}, Mapeados desde LHIA V3: {} productos", lhiaReq.getIdPlatform(), products.size());

        responseRobot = shortLinkRep.process(responseRobot);
        log.info("ID: {}, Tras shortLinks: {} productos", lhiaReq.getIdPlatform(),
                responseRobot.getListProductVectorial().size());

        responseRobot = mxVtexRepository.getPriceProduct(responseRobot);
        log.info("ID: {}, Tras precios: {} productos con creditInfo", lhiaReq.getIdPlatform(),
                responseRobot.getListProductVectorial().size());

        // Unlike the V2 path, an empty preview is recorded here.
        String preview = "";
        lhiaConversationAsync.saveMarkConversationAgent(preview, lhiaReq.getIdPlatform());

        // Resolved after pricing, so the V3 template sees the priced items.
        PurchaseType typePurchase = getTypePurchase(lhiaReq);
        responseRobot.getListProductVectorial()
                .forEach(item -> item.setTemplate(TemplateUtil.productTemplateV3(item, typePurchase)));

        return responseRobot;
    }

    /**
     * Ids that cannot be parsed are logged and left unset instead of failing the whole response.
     * For example, productId "12345" becomes 12345L, while "ABC" only produces a warning.
     */
    private ProductVectorial mapToProductVectorial(LhiaV3ApiResponse.Product p) {
        ProductVectorial pv = new ProductVectorial();

        if (p.getProductId() != null) {
            try { pv.setId(Long.parseLong(p.getProductId())); }
            catch (NumberFormatException e) { log.warn("productId no es numerico desde LHIA V3: {}", p.getProductId()); }
        }

        if (p.getSkuId() != null) {
            try { pv.setSkuId(Integer.parseInt(p.getSkuId())); }
            catch (NumberFormatException e) { log.warn("skuId no es numerico desde LHIA V3: {}", p.getSkuId()); }
        }

        pv.setTitulo(p.getName());
        pv.setMarca(p.getBrand());
        pv.setCategoria(p.getCategory());
        pv.setLink(p.getLink());
        pv.setImagenUrl(p.getImage());
        pv.setDescripcion(p.getDescription());
        pv.setResumen(p.getSummary());
        pv.setCategoriaGlobal(p.getGlobalCategory());
        pv.setSubCategoria(p.getSubCategory());
        pv.setTipoProducto(p.getProductType());

        // Se quita el sufijo "USD" del precio y se guarda solo el número
        String rawPrice = p.getPrice();
        // Every "USD" occurrence is removed before trimming, so "199.99 USD" becomes "199.99" and
        // "USD 50" becomes "50".
        pv.setPrecio(rawPrice != null ? rawPrice.replace("USD", "").trim() : null);

        // productCategory is always set, either to "PROMOCION" or to an empty string, and never
        // left null.
        if (p.isPromotion()) {
            pv.setProductCategory("PROMOCION");
        } else {
            pv.setProductCategory("");
        }

        return pv;
    }

}
