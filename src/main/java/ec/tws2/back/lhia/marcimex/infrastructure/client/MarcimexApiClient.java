/*
 * Reads invoiced orders from the Marcimex order management API and raw product data from the
 * public catalog. getInvoicedOrders loops over getInvoicedOrdersPage, which makes one GET per page
 * through a RestClient bound to the configured base url and sends the app key and token headers.
 * Catalog lookups use a separate RestTemplate against catalogBaseUrl and return JSON text or null.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.infrastructure.util.DateUtil;
import ec.tws2.back.lhia.marcimex.models.data.MarcimexOrderSummary;
import ec.tws2.back.lhia.marcimex.models.dto.MarcimexOrdersResponse;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestTemplate;

@Service
public class MarcimexApiClient {

    private static final Logger log = LoggerFactory.getLogger(MarcimexApiClient.class);

    // Para catalogo publico (no VTEX Orders)
    @Value("${marcimex.catalog-url:https://www.shop-catalog.example}")
    private String catalogBaseUrl;

    /**
     * Used only for catalog requests, which go to catalogBaseUrl without the app key and token
     * headers.
     */
    private final RestTemplate catalogRestTemplate;
    private final RestClient restClient;
    private final String appKey;
    private final String appToken;

    public MarcimexApiClient(RestClient.Builder builder,
                             @Value("${api.marcimex.base-url}") String baseUrl,
                             @Value("${marcimex.app-key}") String appKey,
                             @Value("${marcimex.app-token}") String appToken) {
        this.catalogRestTemplate = new RestTemplate();
        // Every restClient call resolves its relative path against this base url.
        this.restClient = builder.baseUrl(baseUrl).build();
        this.appKey = appKey;
        this.appToken = appToken;
    }

    /**
     * Fetches one page of orders invoiced between fromDate and toDate, using the filter string
     * built by DateUtil. retrieve() throws on 4xx and 5xx statuses, so those errors propagate
     * through getInvoicedOrders to its caller.
     */
    private MarcimexOrdersResponse getInvoicedOrdersPage(LocalDate fromDate, LocalDate toDate, int page, int perPage) {
        String dateFilter = DateUtil.buildInvoicedDateFilter(fromDate, toDate);
        long startTime = System.currentTimeMillis();
        log.info("Called to Marcimex Orders - page={}, perPage={}, fromDate={}, toDate={}, filter={}",
                 page, perPage, fromDate, toDate, dateFilter);

        ResponseEntity<MarcimexOrdersResponse> responseEntity = restClient.get()
                .uri(uriBuilder -> uriBuilder
                        .path("/api/oms/pvt/orders")
                        .queryParam("per_page", perPage)
                        .queryParam("page", page)
                        .queryParam("f_invoicedDate", dateFilter)
                        .build())
                .header("X-VTEX-API-AppToken", appToken)
                .header("X-VTEX-API-AppKey", appKey)
                .retrieve()
                .toEntity(MarcimexOrdersResponse.class);

        long duration = System.currentTimeMillis() - startTime;
        MarcimexOrdersResponse orders = responseEntity.getBody();
        // A null body or list is counted as 0 items; this count is used only for logging.
        int itemsInPage = (orders != null && orders.getList() != null) ? orders.getList().size() : 0;
        log.info("Respuesta Marcimex Orders - page={}, status={}, itemsEnLista={}, tiempoMs={}",
                 page, responseEntity.getStatusCode(), itemsInPage, duration);
        return orders;
    }

    /**
     * Collects orders page by page. It stops on an empty page, on missing paging info, on the last
     * reported page, or after 20 pages. With paging.pages = 3, pages 1 to 3 are fetched and the
     * loop breaks at 3 because 3 >= 3, giving up to 300 orders. With 25 reported pages, page 20
     * triggers the warning and at most 2000 orders come back.
     */
    public List<MarcimexOrderSummary> getInvoicedOrders(LocalDate fromDate, LocalDate toDate) {
        final int perPage = 100;
        // Maximo de paginas consultadas por rango.
        final int safetyMaxPages = 20;
        List<MarcimexOrderSummary> allOrders = new ArrayList<>();

        for (int page = 1; page <= safetyMaxPages; page++) {
            MarcimexOrdersResponse response = getInvoicedOrdersPage(fromDate, toDate, page, perPage);
            // An empty page ends the loop even if paging reports more pages.
            if (response == null || response.getList() == null || response.getList().isEmpty()) {
                break;
            }
            allOrders.addAll(response.getList());

            MarcimexOrdersResponse.Paging paging = response.getPaging();
            // Without a reported page total, the loop cannot know whether more pages exist, so it
            // stops after the current one.
            if (paging == null || paging.getPages() == null) {
                break;
            }
            // Si ya estamos en (o pasamos) la ultima pagina que reporta Marcimex, salimos.
            if (page >= paging.getPages()) {
                break;
            }
            // Tope duro de seguridad: si Marcimex reporta mas paginas, log y salir.
            if (page == safetyMaxPages && paging.getPages() > safetyMaxPages) {
                log.warn("Se alcanzó el límite de páginas ({}) para el rango {} - {}. "
                        + "Marcimex reporta un total de {} páginas, por lo que el resultado está truncado.",
                        safetyMaxPages, fromDate, toDate, paging.getPages());
                break;
            }
        }
        return allOrders;
    }

    public String getProductInfo(String productId) {
        // The raw JSON body is returned unparsed. Any exception, including a 4xx or 5xx status,
        // yields null.
        String urlPath = catalogBaseUrl + "/api/catalog_system/pub/products/search?fq=productId:" + productId;
        try {
            ResponseEntity<String> response = catalogRestTemplate.getForEntity(urlPath, String.class);
            return response.getBody();
        } catch (Exception e) {
            log.error("Error getting product info from Marcimex catalog for productId={}: {}", productId, e.getMessage());
            return null;
        }
    }
}
