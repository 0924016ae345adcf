/*
 * Fetches pricing details for a SKU from the store's loadstone pricing endpoint and maps them to a
 * PricingLoadstoneDto. It returns null when the call fails or the status is not 2xx. Unlike the
 * other clients, it uses an injected RestTemplate bean, so timeouts, interceptors and error
 * handling come from that bean's configuration.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.models.dto.PricingLoadstoneDto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class MxVtexApiClient {

    private static final Logger log = LoggerFactory.getLogger(MxVtexApiClient.class);

    /**
     * The default ends in a slash because skuId is appended directly after it.
     */
    @Value("${mxvtex.pricing-url:https://www.shop-catalog.example/_v/pricing/loadstone/}")
    private String pricingUrl;

    private final RestTemplate restTemplate;

    public MxVtexApiClient(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public PricingLoadstoneDto getPricingLoadstone(int skuId) {
        String url = pricingUrl + skuId;

        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        // A fixed VtexWorkspace cookie is sent with every pricing request.
        headers.add(HttpHeaders.COOKIE, "VtexWorkspace=master%3A-");

        HttpEntity<Void> entity = new HttpEntity<>(headers);

        try {
            ResponseEntity<PricingLoadstoneDto> resp =
                    restTemplate.exchange(url, HttpMethod.GET, entity, PricingLoadstoneDto.class);

            // With a default error handler, 4xx and 5xx statuses arrive as HttpStatusCodeException
            // below. This check therefore handles the remaining non-2xx statuses and a null
            // response.
            if (resp == null || !resp.getStatusCode().is2xxSuccessful()) {
                log.warn("PricingLoadstone: respuesta nula o HTTP {} para skuId={}",
                        resp != null ? resp.getStatusCode() : "null", skuId);
                return null;
            }
            PricingLoadstoneDto result = resp.getBody();
            // A 2xx response with an empty body returns null without a log line.
            if (result != null) {
                log.info("PricingLoadstone skuId={}: pvpNormal={}, pvpOferta={}, totalAPagar={}, plazo={}, cuota={}",
                        skuId, result.getNormalPrice(), result.getOfferPrice(), result.getTotalToPay(),
                        result.getTerm(), result.getInstallment());
            }
            return result;

        } catch (HttpStatusCodeException e) {
            log.warn("HTTP {} {} - body: {}", e.getStatusCode(), url, e.getResponseBodyAsString());
            return null;
        } catch (ResourceAccessException e) {
            log.warn("Resource access error {}: {}", url, e.getMessage());
            return null;
        } catch (RestClientException e) {
            log.warn("Rest error {}: {}", url, e.getMessage());
            return null;
        }
    }
}
