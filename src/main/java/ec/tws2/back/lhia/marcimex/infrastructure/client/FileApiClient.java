/*
 * Uploads a file description to the file backend's stored-file save endpoint with a bearer token
 * and hands the raw response entity back. Nothing is caught here, so RestTemplate exceptions for
 * 4xx, 5xx or connection failures reach the caller.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.client;

import ec.tws2.back.lhia.marcimex.models.request.FileUploadRequest;
import ec.tws2.back.lhia.marcimex.models.response.FileUploadResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class FileApiClient {

    @Value("${file.backend.url}")
    private String fileBackendUrl;
    private final RestTemplate restTemplate = new RestTemplate();

    public ResponseEntity<FileUploadResponse> uploadFile(FileUploadRequest request, String token) {
        String url = fileBackendUrl + "/v1/stored-file/save";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // setBearerAuth adds the Bearer prefix itself, so the token must be passed without it.
        headers.setBearerAuth(token);
        HttpEntity<FileUploadRequest> entity = new HttpEntity<>(request, headers);
        return restTemplate.postForEntity(url, entity, FileUploadResponse.class);
    }

}
