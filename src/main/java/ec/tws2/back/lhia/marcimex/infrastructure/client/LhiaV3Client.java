/*
 * Calls the LHIA V3 service to search products within a conversation and to fetch a single product
 * by id. Both methods send JSON with an optional Authorization header and log what comes back.
 * Every failure is turned into null, so callers must check for null rather than catch exceptions.
 * The RestTemplate is one per-instance field shared by both calls.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.models.request.LhiaV3ApiRequest;
import ec.tws2.back.lhia.marcimex.models.response.LhiaV3ApiResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class LhiaV3Client {

    private static final Logger log = LoggerFactory.getLogger(LhiaV3Client.class);

    @Value("${lhia.v3.url}")
    private String lhiaV3Url;

    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * Builds the request from the conversation uuid, question, count and purchase summary, then
     * POSTs it to /chat/conversation. It returns the parsed body, or null when the body is empty
     * or any exception occurs.
     */
    public LhiaV3ApiResponse.InnerData searchProducts(String uuidConversation, String question, int count, String resumePurchase, String token) {
        LhiaV3ApiRequest request = new LhiaV3ApiRequest(uuidConversation, question, count, resumePurchase);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The token is used as the whole Authorization header value, so it must already include
        // any scheme prefix. A null or blank token sends no header at all.
        if (token != null && !token.isBlank()) {
            headers.set(HttpHeaders.AUTHORIZATION, token);
        }
        HttpEntity<LhiaV3ApiRequest> entity = new HttpEntity<>(request, headers);
        try {
            String url = this.lhiaV3Url + "/chat/conversation";
            log.info("Llamando LHIA V3 API request: {}", request);
            ResponseEntity<LhiaV3ApiResponse.InnerData> response = this.restTemplate.exchange(url, HttpMethod.POST, entity, LhiaV3ApiResponse.InnerData.class);
            LhiaV3ApiResponse.InnerData body = response.getBody();
            if (body == null) {
                log.warn("Respuesta vacía de LHIA V3 API");
                return null;
            }
            // A null product list is counted as 0 for the summary log line.
            int totalProducts = body.getProducts() != null ? body.getProducts().size() : 0;
            log.info("LHIA V3 respuesta: intent={}, total={}, productos={}", body.getIntent(), body.getTotal(), totalProducts);
            if (body.getProducts() != null) {
                // Logs one info line per product, so a response with 50 products adds 50 log
                // lines.
                body.getProducts().forEach(p ->
                    log.info("  [LHIA V3] productId={}, skuId={}, nombre='{}', precio={}, marca={}",
                        p.getProductId(), p.getSkuId(), p.getName(), p.getPrice(), p.getBrand()));
            }
            return body;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.error("Error al llamar LHIA V3 API: {}", e.getMessage());
            return null;
        }
    }

    /**
     * GETs /products/{productId} and returns the body, which may itself be null. It returns null
     * on a 404 or on any other failure.
     */
    public LhiaV3ApiResponse.Product getProductById(String productId, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null && !token.isBlank()) {
            headers.set(HttpHeaders.AUTHORIZATION, token);
        }
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        String url = lhiaV3Url + "/products/" + productId;
        try {
            log.info("Llamando LHIA V3 API getProductById: {}", url);
            ResponseEntity<LhiaV3ApiResponse.Product> response =
                restTemplate.exchange(url, HttpMethod.GET, entity, LhiaV3ApiResponse.Product.class);
            LhiaV3ApiResponse.Product body = response.getBody();
            log.info("Producto obtenido: productId={}, nombre='{}', precio={}",
                productId, body != null ? body.getName() : null, body != null ? body.getPrice() : null);
            return body;
        } catch (HttpClientErrorException.NotFound e) {
            log.warn("Producto no encontrado en Neo4j: productId={}", productId);
            return null;
        } catch (Exception e) {
            log.error("Error de conexión a Neo4j al obtener producto {}: {}", productId, e.getMessage());
            return null;
        }
    }
}
