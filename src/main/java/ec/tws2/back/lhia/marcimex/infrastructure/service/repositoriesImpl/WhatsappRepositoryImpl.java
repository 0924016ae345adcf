/*
 * Downloads a file from the given URL with a bearer token in the Authorization header and returns
 * its raw bytes plus a Base64 string of them, wrapped in an Optional. A non-200 status, a 4xx
 * HttpClientErrorException or any other Exception is logged and gives an empty Optional, so
 * callers check for presence instead of catching errors.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.WhatsappRepository;
import ec.tws2.back.lhia.marcimex.models.dto.WhatsappDTO;

import java.net.URI;
import java.util.Base64;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class WhatsappRepositoryImpl implements WhatsappRepository {

    /**
     * Read from the whatsapp.api.token property and sent as the bearer credential on every
     * download.
     */
    @Value(value = "${whatsapp.api.token}")
    private String token;
    
    @Override
    public Optional<WhatsappDTO> downloadImageAndConvertToBase64(String imageUrl) {
        try {
            log.info("Iniciando descarga de imagen desde WhatsApp. URL: {}", imageUrl);
            
            HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + this.token);

            // A malformed URL makes new URI throw URISyntaxException, which the generic catch
            // turns into an empty result.
            RequestEntity<Void> request = new RequestEntity<>(
                headers, HttpMethod.GET, new URI(imageUrl)
            );

            // A fresh RestTemplate is built per call, so no client settings are shared between
            // downloads.
            RestTemplate restTemplate = new RestTemplate();

            ResponseEntity<byte[]> response = restTemplate.exchange(
                request,
                byte[].class
            );

            log.debug("Respuesta HTTP status: {}", response.getStatusCode().value());

            // Only exactly 200 counts as success; another 2xx such as 204 goes to the empty
            // branch, while 4xx and 5xx are thrown by RestTemplate and caught below.
            if (response.getStatusCode().value() == HttpStatus.OK.value()) {
                byte[] fileContent = response.getBody();
                String base64File = Base64.getEncoder().encodeToString(fileContent);
                
                log.info("Imagen descargada correctamente y convertida a Base64 (tamaño: {} bytes)", fileContent.length);
                return Optional.of(new WhatsappDTO(base64File, fileContent));
            } else {
                log.warn("La respuesta no fue exitosa. Código HTTP: {}", response.getStatusCode().value());
                return Optional.empty();
            }

        } catch (HttpClientErrorException e) {
            // Logs the status and response body carried by the 4xx exception before returning
            // empty.
            log.error("Error HTTP al descargar imagen de WhatsApp. Status: {}, Body: {}", 
                e.getStatusCode(), e.getResponseBodyAsString());
            return Optional.empty();
        } catch (Exception e) {
            log.error("Error inesperado al descargar imagen de WhatsApp: {}", e.getMessage(), e);
            return Optional.empty();
        }
    }
}
