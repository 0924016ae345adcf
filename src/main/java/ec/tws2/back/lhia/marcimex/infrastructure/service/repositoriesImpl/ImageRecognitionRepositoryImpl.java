/*
 * Sends an image URL and a caller-supplied prompt to the OpenAI endpoint configured under openai.*
 * and turns the JSON reply into a ProcessVoucherDto through VoucherHttpUtils. Failures in the
 * exchange or in parsing are logged and returned as an empty Optional: a reply that is not JSON,
 * an HTTP error status, or any other exception.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.util.VoucherHttpUtils;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ImageRecognitionRepository;
import ec.tws2.back.lhia.marcimex.models.dto.ProcessVoucherDto;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class ImageRecognitionRepositoryImpl implements ImageRecognitionRepository {

	private static final Logger log = LoggerFactory.getLogger(ImageRecognitionRepositoryImpl.class);

	@Value("${openai.urlAnswer4}")
	private String urlAnswer4;

	@Value("${openai.modelAnswer4}")
	private String modelAnswer4;

	@Value("${openai.apiKey}")
	private String apiKey;

	@Override
	public Optional<ProcessVoucherDto> checkImageDocumentPrompt(String urlImage, VoucherBankPaymentDto voucher, String customPrompt) {
		HttpHeaders headers = VoucherHttpUtils.createHeaders(apiKey);
		// The body is built from the image URL, the configured model, a 700-token cap and the
		// custom prompt.
		Map<String, Object> requestBody = VoucherHttpUtils.createRequestBodyCustomPrompt(urlImage, modelAnswer4, 700, customPrompt);
		HttpEntity<Map<String, Object>> entity = new HttpEntity<>(requestBody, headers);
		RestTemplate restTemplate = new RestTemplate();

		try {
			ResponseEntity<String> response = restTemplate.exchange(urlAnswer4, HttpMethod.POST, entity, String.class);
			if (!VoucherHttpUtils.isJsonResponse(response)) {
				log.error("Error: Response is not JSON");
				return Optional.empty();
			}

			return Optional.of(VoucherHttpUtils.processResponse(response.getBody()));
		} catch (HttpClientErrorException | HttpServerErrorException e) {
			log.error("HTTP error: {} - {}", e.getStatusCode(), e.getResponseBodyAsString());
			// On HTTP errors the request body is also logged, at debug level.
			log.debug("Request Body: {}", entity.getBody());
		} catch (Exception e) {
			log.error("General error: {}", e.getMessage(), e);
		}

		// Only reached after a caught exception, since the try returns on every other path.
		return Optional.empty();
	}


}
