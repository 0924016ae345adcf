/*
 * Sends a question to the vector search service's /search endpoint and returns its answer as a
 * RespuestaVector. Both public methods share search, the V2 variant passing no collection name. On
 * a successful call the body and its contenido are never null, and a RestClientException becomes a
 * 502 response with empty content instead of propagating.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MilvusRepository;
import ec.tws2.back.lhia.marcimex.models.data.RespuestaVector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Búsqueda de productos en el servicio vectorial (Milvus): devuelve en {@code contenido} un
 * producto por línea, en la forma que lee ProductVectorMapper.transformarRespuestaALista.
 */
@Service
public class MilvusRepositoryImpl implements MilvusRepository {

    private static final Logger log = LoggerFactory.getLogger(MilvusRepositoryImpl.class);

    /**
     * Base URL from the milvus.url property, joined to /search by plain string concatenation.
     */
    private final String milvusUrl;
    private final RestTemplate restTemplate;

    public MilvusRepositoryImpl(@Value("${milvus.url}") String milvusUrl, RestTemplate restTemplate) {
        this.milvusUrl = milvusUrl;
        this.restTemplate = restTemplate;
    }

    @Override
    public ResponseEntity<RespuestaVector> respondePreguntasMilvusCollectionV2(String mensaje, int topK) {
        // Passes a null collection name, so the request body still carries the collection_name key
        // with a null value.
        return search(null, mensaje, topK);
    }

    @Override
    public ResponseEntity<RespuestaVector> respondePreguntasMilvusCollection(String collectionName, String mensaje, int topK) {
        return search(collectionName, mensaje, topK);
    }

    private ResponseEntity<RespuestaVector> search(String collectionName, String mensaje, int topK) {
        // Keys are written in snake_case: collection_name, question and top_k.
        Map<String, Object> body = new HashMap<>();
        body.put("collection_name", collectionName);
        body.put("question", mensaje);
        body.put("top_k", topK);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));

        try {
            ResponseEntity<RespuestaVector> response = restTemplate.exchange(
                    milvusUrl + "/search", HttpMethod.POST, new HttpEntity<>(body, headers), RespuestaVector.class);
            // An empty body is replaced by a fresh RespuestaVector and a null contenido by an
            // empty string, so code reading contenido line by line never meets null.
            RespuestaVector respuesta = response.getBody() != null ? response.getBody() : new RespuestaVector();
            if (respuesta.getContenido() == null) {
                respuesta.setContenido("");
            }
            log.info("Busqueda vectorial: collection={}, topK={}, status={}", collectionName, topK, response.getStatusCode());
            // The service's own status code is passed through along with the normalized body.
            return ResponseEntity.status(response.getStatusCode()).body(respuesta);
        } catch (RestClientException e) {
            log.error("Error en la busqueda vectorial: {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.BAD_GATEWAY).body(new RespuestaVector(""));
        }
    }
}
