/*
 * Produces a short text description of the main product in an image. describeImage checks the
 * binding result, downloads the image through the WhatsApp repository, and uploads it to file
 * storage. It then sends the stored path and a fixed prompt to the OpenAI endpoint set in
 * openai.urlAnswer4 and returns the first choice's message content. Each stage returns an error
 * response when it fails, so later stages only run with an uploaded path.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.FileUtils;
import ec.tws2.back.lhia.marcimex.common.util.SecurityUtils;
import ec.tws2.back.lhia.marcimex.common.util.VoucherHttpUtils;
import ec.tws2.back.lhia.marcimex.infrastructure.client.FileApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ImageDescriptionRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.WhatsappRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.WhatsappDTO;
import ec.tws2.back.lhia.marcimex.models.request.FileUploadRequest;
import ec.tws2.back.lhia.marcimex.models.request.ImageDescriptionRequest;
import ec.tws2.back.lhia.marcimex.models.response.FileUploadResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.validation.BindingResult;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class ImageDescriptionRepositoryImpl implements ImageDescriptionRepository {

    private static final Logger log = LoggerFactory.getLogger(ImageDescriptionRepositoryImpl.class);

    /**
     * Asks for exactly two lines, the product name and then three comma-separated features; the
     * reply text is returned without checking this shape.
     */
    private static final String PROMPT_DESCRIBE_IMAGE = """
            Identifica el producto principal en la imagen.
            
            Devuelve únicamente en este formato exacto:
            
            Nombre del producto
            característica 1, característica 2, característica 3
            
            No agregues explicaciones, títulos ni texto adicional.
            """;

    /**
     * Endpoint, model and key come from the openai.* properties, the same keys the recognition
     * repository reads.
     */
    @Value("${openai.urlAnswer4}")
    private String urlAnswer4;

    @Value("${openai.modelAnswer4}")
    private String modelAnswer4;

    @Value("${openai.apiKey}")
    private String apiKey;

    @Autowired
    private WhatsappRepository whatsappRepository;

    @Autowired
    private FileApiClient fileApiClient;

    @Override
    public ResponseEntity<ResponseResult<?>> describeImage(ImageDescriptionRequest request, BindingResult resultBinding) {
        // Field validation errors return before any network call.
        if (resultBinding.hasErrors()) {
            return TransactionCustom.errorFields(resultBinding);
        }

        // 1. Descargar imagen desde URL de WhatsApp
        log.info("Descargando imagen desde WhatsApp: {}", request.getImageUrl());
        Optional<WhatsappDTO> responseWhatsapp = whatsappRepository.downloadImageAndConvertToBase64(request.getImageUrl());
        
        if (!responseWhatsapp.isPresent()) {
            log.error("Error al descargar la imagen desde WhatsApp");
            return TransactionCustom.error("Error al descargar la imagen desde WhatsApp");
        }

        // 2. Subir imagen al servidor de archivos
        log.info("Subiendo imagen al servidor de archivos...");
        // The downloaded bytes are encoded back to base64 for the upload request. uploadImage
        // returns null instead of throwing, which is why the null check follows.
        FileUploadResponse.FilePayload filePayload = uploadImage(
                FileUtils.toBase64String(responseWhatsapp.get().getFileContentBytes())
        );

        if (filePayload == null) {
            log.error("Error al guardar la imagen en el servidor");
            return TransactionCustom.error("Error al guardar la imagen en el servidor");
        }

        log.info("Imagen subida correctamente, path público: {}", filePayload.getPath());

        // 3. Llamar a OpenAI para describir la imagen
        log.info("Analizando imagen con OpenAI...");
        // The image is passed to the model as the uploaded URL, not as inline data, and the
        // headers carry the API key.
        HttpHeaders headers = VoucherHttpUtils.createHeaders(apiKey);
        Map<String, Object> requestBody = buildRequestBody(filePayload.getPath());
        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(requestBody, headers);
        // A new RestTemplate is created on every call.
        RestTemplate restTemplate = new RestTemplate();

        try {
            ResponseEntity<String> response = restTemplate.exchange(urlAnswer4, HttpMethod.POST, entity, String.class);

            // A reply that is not JSON counts as a failure even when its status is a success.
            if (!VoucherHttpUtils.isJsonResponse(response)) {
                log.error("La respuesta de OpenAI no es JSON");
                return TransactionCustom.error("Error al procesar la respuesta de OpenAI");
            }

            String description = extractContent(response.getBody());
            log.info("Descripción obtenida correctamente");
            
            return TransactionCustom.ok("Imagen analizada correctamente", description);

        } catch (HttpClientErrorException | HttpServerErrorException e) {
            // For 4xx and 5xx replies the status code goes into the error message. Other failures,
            // including the IllegalStateException from extractContent, reach the generic handler
            // below.
            log.error("Error HTTP al llamar a OpenAI: {} - {}", e.getStatusCode(), e.getResponseBodyAsString());
            return TransactionCustom.error("Error al comunicarse con OpenAI: " + e.getStatusCode());
        } catch (Exception e) {
            log.error("Error general al analizar la imagen: {}", e.getMessage(), e);
            return TransactionCustom.error("Error inesperado al analizar la imagen");
        }
    }

    /**
     * Sends the content as type png to the VOUCHER folder with the caller's security token. A
     * status other than 200, or any exception, gives null.
     */
    private FileUploadResponse.FilePayload uploadImage(String imageBase64) {
        try {
            String tokenHttp = SecurityUtils.extractToken();
            FileUploadRequest uploadRequest = new FileUploadRequest();
            uploadRequest.setContentType("png");
            uploadRequest.setFolder("VOUCHER");
            uploadRequest.setBase64(imageBase64);
            
            ResponseEntity<FileUploadResponse> dataResponse = fileApiClient.uploadFile(uploadRequest, tokenHttp);
            if (dataResponse.getStatusCode().value() != 200) {
                return null;
            }
            
            return dataResponse.getBody().getPayload();
        } catch (Exception e) {
            log.error("Error al subir imagen al servidor: {}", e.getMessage());
            return null;
        }
    }

    /**
     * One user message holds two content parts, the trimmed prompt and the image URL, with
     * max_tokens set to 700. Map.of rejects null values, so a null model or image path throws
     * NullPointerException here.
     */
    private Map<String, Object> buildRequestBody(String imageUrl) {
        Map<String, Object> textPart = Map.of(
                "type", "text",
                "text", PROMPT_DESCRIBE_IMAGE.trim()
        );

        Map<String, Object> imagePart = Map.of(
                "type", "image_url",
                "image_url", Map.of("url", imageUrl)
        );

        Map<String, Object> userMessage = Map.of(
                "role", "user",
                "content", Arrays.asList(textPart, imagePart)
        );

        return Map.of(
                "model", modelAnswer4,
                "messages", Collections.singletonList(userMessage),
                "max_tokens", 700
        );
    }

    /**
     * Reads choices[0].message.content. A missing message or content gives empty text through
     * path(). An absent or empty choices array makes get(0) return null, so the next call fails
     * and is rethrown as IllegalStateException.
     */
    private String extractContent(String responseBody) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(responseBody);
            return rootNode.path("choices").get(0).path("message").path("content").asText();
        } catch (Exception e) {
            log.error("Error al parsear la respuesta de OpenAI: {}", e.getMessage());
            throw new IllegalStateException("No se pudo extraer la descripción de la respuesta", e);
        }
    }
}
