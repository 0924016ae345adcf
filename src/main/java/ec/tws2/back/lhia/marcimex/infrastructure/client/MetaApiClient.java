/*
 * Talks to the Meta Graph API with the configured WhatsApp token. One method reads an attachment's
 * metadata by id; the other downloads a file from a URL and returns it as raw bytes and base64
 * text with its content type. Each call builds its own RestTemplate. The metadata lookup lets
 * RestTemplate exceptions propagate, while the download turns every failure into an empty
 * Optional.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.models.dto.MetaDTO;
import ec.tws2.back.lhia.marcimex.models.response.MetaAttachmentResponse;

import java.net.URI;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class MetaApiClient {
    private static final Logger log = LoggerFactory.getLogger(MetaApiClient.class);
    @Value("${whatsapp.api.token}")
    private String token;

    /**
     * The default ends in a slash because getMetaAttachment appends the id directly, so a
     * configured value needs the trailing slash too.
     */
    @Value("${meta.graph.url:https://graph.facebook.com/v19.0/}")
    private String graphUrl;

    /**
     * Returns the body when the status is 2xx and the body is non-null, otherwise empty.
     * Exceptions raised for 4xx or 5xx statuses are not caught here.
     */
    public Optional<MetaAttachmentResponse> getMetaAttachment(String mid) {
        RestTemplate restTemplate = new RestTemplate();
        String url = graphUrl + mid;
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        ResponseEntity<MetaAttachmentResponse> response = restTemplate.exchange(
                url,
                HttpMethod.GET,
                entity,
                MetaAttachmentResponse.class
        );
        if (response.getStatusCode().is2xxSuccessful() && response.getBody() != null) {
            return Optional.of(response.getBody());
        }
        return Optional.empty();
    }

    public Optional<MetaDTO> downloadFileAndConvertToBase64(String imageUrl) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + this.token);
            // imageUrl must be a valid URI; a malformed one raises URISyntaxException, which the
            // generic catch turns into an empty result.
            RequestEntity<Void> request = new RequestEntity<>(headers, HttpMethod.GET, new URI(imageUrl));
            RestTemplate restTemplate = new RestTemplate();
            ResponseEntity<byte[]> response = restTemplate.exchange(request, byte[].class);

            // Only exactly 200 counts as success, so other 2xx codes such as 204 return empty.
            if (response.getStatusCode().value() == 200) {
                byte[] fileContent = response.getBody();
                String base64File = Base64.getEncoder().encodeToString(fileContent);
                // A missing Content-Type makes getContentType() return null, and a null body makes
                // encoding throw. Both cases end in the generic catch and return empty.
                String contentType = response.getHeaders().getContentType().toString();

                MetaDTO metaDTO = new MetaDTO();
                metaDTO.setContentType(contentType);
                metaDTO.setFileContentBase64(base64File);
                // The DTO carries the same content twice, as raw bytes and as base64 text.
                metaDTO.setFileContentBytes(fileContent);
                return Optional.of(metaDTO);
            } else {
                return Optional.empty();
            }

        } catch (HttpClientErrorException e) {
            log.error("Error al descargar imagen de WhatsApp. Status: {}", e.getStatusCode());
            return Optional.empty();
        } catch (Exception e) {
            log.error("Error al descargar imagen de WhatsApp: {}", e.getMessage());
            return Optional.empty();
        }
    }
}
