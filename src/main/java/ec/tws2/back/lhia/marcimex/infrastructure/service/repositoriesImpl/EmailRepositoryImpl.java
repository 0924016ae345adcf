/*
 * Sends bank payment voucher emails through an external email API. Each send first fetches an
 * access token with a form-encoded password grant to the token endpoint. It then builds the
 * voucher body with UtilEmail, serializes it to JSON and posts it with that token as a bearer
 * header. The endpoints, credentials and email code all come from configuration properties.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import com.fasterxml.jackson.databind.ObjectMapper;

import ec.tws2.back.lhia.marcimex.common.util.UtilEmail;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.EmailRepository;
import ec.tws2.back.lhia.marcimex.models.data.EmailVoucher;
import ec.tws2.back.lhia.marcimex.models.data.KeyCloak;
import ec.tws2.back.lhia.marcimex.models.dto.BankTransferDto;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class EmailRepositoryImpl implements EmailRepository {

  /**
   * URL the serialized voucher email is posted to.
   */
  @Value("${endpoint.admin.email_api}")
  private String adminEmailServerApi;
  /**
   * Token endpoint called by getTokenAdminEmail.
   */
  @Value("${endpoint.admin.email_token}")
  private String adminEmailServerToken;
  /**
   * The username, password, client id and grant type below are sent as the form fields of the
   * token request.
   */
  @Value("${property.server.email_username}")
  private String adminEmailUsername;
  @Value("${property.server.email_password}")
  private String adminEmailPassword;
  @Value("${property.server.email_client_id}")
  private String adminEmailClientId;
  @Value("${property.server.email_grant_type}")
  private String adminEmailGrantType;
  @Value("${property.server.user_email}")
  private String adminUserEmail;
  /**
   * Passed to UtilEmail.createEmailVoucherBank when the voucher body is built.
   */
  @Value("${property.server.email_code_email}")
  private String adminEmailCodeEmail;

  @Autowired
  RestTemplate restTemplate;

  @Override
  public String getTokenAdminEmail() throws Exception {
    HttpHeaders headers = new HttpHeaders();
    // The token endpoint takes form fields, so the body is a multi-value map encoded as
    // application/x-www-form-urlencoded rather than JSON.
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
    map.add("client_id", adminEmailClientId);
    map.add("username", adminEmailUsername);
    map.add("grant_type", adminEmailGrantType);
    map.add("password", adminEmailPassword);
    HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
    ResponseEntity<KeyCloak> answer = restTemplate.exchange(adminEmailServerToken, HttpMethod.POST,
        entity, KeyCloak.class);
    // Only the access_token field of the KeyCloak response body is kept.
    return answer.getBody().getAccess_token();
  }

  @Override
  public boolean sendEmailBank(VoucherBankPaymentDto voucherBankPaymentDto,
      BankTransferDto bankTransferDto, String fileBase64, List<String> emailList, String urlImage)
      throws Exception {

    // A new token is requested on every send, so each email costs two HTTP calls, and a failed
    // token request stops the send by throwing.
    String tokenAdminEmail = getTokenAdminEmail();
    EmailVoucher emailVoucher = UtilEmail.createEmailVoucherBank(
        voucherBankPaymentDto,
        bankTransferDto,
        fileBase64,
        adminEmailCodeEmail, emailList, urlImage);

    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.setBearerAuth(tokenAdminEmail);
    ObjectMapper objectMapper = new ObjectMapper();
    // The voucher is serialized here and sent as a JSON string, with the bearer token set in the
    // headers above.
    String jsonEmailModel = objectMapper.writeValueAsString(emailVoucher);
    HttpEntity<String> request = new HttpEntity<String>(jsonEmailModel, headers);

    ResponseEntity<Object> response = restTemplate.postForEntity(adminEmailServerApi, request,
        Object.class);

    System.out.println(response.getStatusCode());

    // Only a status of exactly 200 OK returns true; any other status the template returns, such as
    // 201 or 202, gives false.
    if (response.getStatusCode() == HttpStatus.OK) {
      return true;
    }

    return false;
  }

}
