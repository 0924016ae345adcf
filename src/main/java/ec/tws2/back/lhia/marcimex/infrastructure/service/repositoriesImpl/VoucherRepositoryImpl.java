/*
 * Registers bank-payment vouchers sent as images. Each flow downloads the image from a URL,
 * uploads it to file storage, and has an image-recognition service analyse it against a prompt. It
 * then checks the parsed transfer fields in a fixed order, saves one Voucher record for the
 * verdict, and emails a recipient list when the voucher is accepted. The two registration flows,
 * the original and V2, share getFilePayload, getListEmailDevelopmentActive and saveVoucher; V2
 * moves voucher building and saving into small helpers. It also reports voucher counts and
 * subscription costs for a date range.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.FileUtils;
import ec.tws2.back.lhia.marcimex.common.util.PromptsUtil;
import ec.tws2.back.lhia.marcimex.common.util.SecurityUtils;
import ec.tws2.back.lhia.marcimex.common.util.VoucherUtil;
import ec.tws2.back.lhia.marcimex.common.util.VoucherValidUtil;
import ec.tws2.back.lhia.marcimex.infrastructure.client.FileApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.VoucherDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.EmailRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.EmailUserRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ImageRecognitionRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.SubscriptionRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.VoucherRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.WhatsappRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.BankTransferDto;
import ec.tws2.back.lhia.marcimex.models.dto.BankTransferNotValidDto;
import ec.tws2.back.lhia.marcimex.models.dto.EmailUserDTO;
import ec.tws2.back.lhia.marcimex.models.dto.ProcessVoucherDto;
import ec.tws2.back.lhia.marcimex.models.dto.SubscriptionDTO;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;
import ec.tws2.back.lhia.marcimex.models.dto.WhatsappDTO;
import ec.tws2.back.lhia.marcimex.models.entity.EmailUser;
import ec.tws2.back.lhia.marcimex.models.entity.Subscription;
import ec.tws2.back.lhia.marcimex.models.entity.Voucher;
import ec.tws2.back.lhia.marcimex.models.request.FileUploadRequest;
import ec.tws2.back.lhia.marcimex.models.response.FileUploadResponse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.validation.BindingResult;

/**
 * Spring service bean implementing VoucherRepository; collaborators are field-injected and the
 * bean holds no per-request state, so every builder and DTO it creates lives only inside one call.
 */
@Service
public class VoucherRepositoryImpl implements VoucherRepository {

    /**
     * Logger para la clase VoucherRepositoryImpl.
     * Utilizado para registrar mensajes de información, advertencia, error, etc.
     */
    private static final Logger log = LoggerFactory.getLogger(VoucherRepositoryImpl.class);

    /**
     * Source of the voucher image: given the document URL it returns an Optional holding both raw
     * bytes, re-encoded for upload, and a Base64 string that is passed on to the email.
     */
    @Autowired
    private WhatsappRepository whatsappRepository;

    @Autowired
    private EmailRepository emailRepository;

    /**
     * Runs a prompt against the stored image path and returns the model's text description, its
     * token count and a validity flag.
     */
    @Autowired
    private ImageRecognitionRepository imageRecognitionRepository;

    @Autowired
    private VoucherDAO voucherDAO;

    /**
     * Supplies the current subscription whose free quota and unit cost drive the figures in
     * getLastSubscription.
     */
    @Autowired
    private SubscriptionRepository subscriptionRepository;

    @Autowired
    private EmailUserRepository emailUserRepository;

    /**
     * Storage client used by getFilePayload; the id and path it returns become the voucher's
     * nameFile and urlImage.
     */
    @Autowired
    private FileApiClient fileApiClient;

    @Override
    public Voucher saveVoucher(Voucher voucher) {
        // Both registration flows save through this method, for accepted and rejected vouchers
        // alike.
        return voucherDAO.save(voucher);
    }

    @Override
    public ResponseEntity<ResponseResult<?>> listVoucher() {
        // Loads every voucher with no paging or filter, so the response grows with the table.
        List<Voucher> listVoucher = voucherDAO.findAll();
        return ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom.ok(listVoucher);
    }

    @Override
    public ResponseEntity<ResponseResult<?>> registerVoucherBankPayment(VoucherBankPaymentDto voucherBank, BindingResult resultBinding) {
        // Any exception thrown in the flow, including one caused by a null from a collaborator,
        // ends in the same generic error response, and nothing more is saved after it.
        try {
            String analysisDocument = "";
            // Recipients are loaded first, so a missing notification list fails before any
            // download, upload or image analysis is done.
            List<EmailUser> listEmail = getListEmailDevelopmentActive();
            if (listEmail.size() <= 0) {
                log.error("List email empty");
                return TransactionCustom.error("List email empty.");
            }

            // An empty Optional means the download failed; no voucher is saved in this case or in
            // the two failure checks that follow.
            Optional<WhatsappDTO> responseWhatsapp = whatsappRepository.downloadImageAndConvertToBase64(voucherBank.getDocumentUrl());
            if (responseWhatsapp.isEmpty()) {
                log.error("Error downloading image from WhatsApp");
                return TransactionCustom.error("Error al registrar comprobante.");
            }

            // The raw bytes are re-encoded to Base64 for the storage upload, while the Base64
            // string from the download is kept separately for the email.
            byte[] fileContentBytes = responseWhatsapp.get().getFileContentBytes();

            // A null payload covers both a non-200 upload status and any exception during upload,
            // so this caller cannot tell them apart.
            FileUploadResponse.FilePayload filePayload = getFilePayload(FileUtils.toBase64String(fileContentBytes));
            if (filePayload == null) {
                log.error("Error saving image");
                return TransactionCustom.error("Error al registrar comprobante.");
            }

            // The prompt is built from the client's declared payment data, so the analysis can
            // compare those values with what the image shows.
            String customPrompt = PromptsUtil.getPromptValidVoucherBankPromp(voucherBank);
            // The analysis reads the image through its stored path, which is why the upload has to
            // succeed before this call.
            Optional<ProcessVoucherDto> processVoucher = imageRecognitionRepository.checkImageDocumentPrompt(filePayload.getPath(), voucherBank, customPrompt);

            if (processVoucher.isEmpty()) {
                log.error("Error analyzing image from WhatsApp");
                return TransactionCustom.error("Error al registrar comprobante.");
            }

            // Only identity and file fields are set here; each exit below adds description,
            // validity, token count and subscription id 1 before building and saving.
            Voucher.VoucherBuilder voucherBuilder = Voucher.builder()
                    .conversationId(voucherBank.getConversationId())
                    .nameFile(filePayload.getId())
                    .urlImage(filePayload.getPath())
                    .firstName(voucherBank.getFirstName())
                    .lastName(voucherBank.getLastName())
                    .identification(voucherBank.getIdentification());

            // The analysis marks a rejected document by putting this marker in its text. This
            // check runs before transfer parsing because a rejection is parsed into a different
            // DTO.
            if (processVoucher.get().getDescription().contains("documento_no_valido")) {
                    log.info("Image not valid");
                    // If the rejection JSON cannot be parsed, a fixed fallback message is used, so
                    // this branch returns an explanation either way.
                    BankTransferNotValidDto  bankTransferDto = VoucherUtil.jsonStringBankTransferNotValidDto(processVoucher.get().getDescription());
                    if (bankTransferDto != null) {
                        analysisDocument = bankTransferDto.getDocumentoNoValido();
                    }else{
                        log.info("Image not valid.");
                        analysisDocument = "La imagen que subiste no parece ser válida. Asegúrate de que sea un comprobante claro y bien enfocado. Inténtalo nuevamente.";
                    }
                    // The rejected voucher is saved with the message shown to the user as its
                    // description, so the stored record and the error text match.
                    voucherBuilder.description(analysisDocument).valid(false)
                            .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
                    saveVoucher(voucherBuilder.build());
                    return TransactionCustom.error(analysisDocument);
            }

            // Unlike the rejection branches, a parse failure here returns without saving any
            // voucher.
            BankTransferDto bankTransferDto = VoucherUtil.jsonStringBankTransferDto(processVoucher.get().getDescription());
            if(bankTransferDto == null){
                log.info("Error en la convercion a JSON de Objeto response.");
                return TransactionCustom.error("Ocurrió un error al procesar la información. Por favor, intenta nuevamente o contacta a soporte si el problema persiste.");
            }

            // From here the checks run in a fixed order and stop at the first failure: origin
            // bank, destination bank, date, pending status, then destination account. Each failure
            // saves the voucher as invalid with its message and returns that message as the error.
            if ("INVALIDO".equalsIgnoreCase(bankTransferDto.getBancoOrigenValue())) {
                log.info("No fue posible determinar banco origen.");
                analysisDocument =  "La entidad financiera origen ingresada no coincide con el registrado en el documento. Por favor, verifíquelo y actualícelo si es necesario.";
                voucherBuilder.description(analysisDocument).valid(false)
                        .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
                saveVoucher(voucherBuilder.build());
                return TransactionCustom.error(analysisDocument);
            }

            if ("INVALIDO".equalsIgnoreCase(bankTransferDto.getBancoDestinoValue())) {
                log.info("No fue posible determinar banco destino.");
                analysisDocument = "La entidad financiera destino ingresada no coincide con el registrado en el documento. Por favor, verifíquelo y actualícelo si es necesario.";
                voucherBuilder.description(analysisDocument).valid(false)
                        .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
                saveVoucher(voucherBuilder.build());
                return TransactionCustom.error(analysisDocument);
            }

            // A null or empty date rejects the voucher; the literal text "null" passes here,
            // though the V2 flow rejects it.
            if (bankTransferDto.getFecha() == null || bankTransferDto.getFecha().isEmpty()) {
                log.info("No fue posible determinar la fecha en el documento.");
                analysisDocument = "No pudimos encontrar la fecha en el comprobante. Asegúrate de que sea legible y vuelve a subir la imagen.";
                voucherBuilder.description(analysisDocument).valid(false)
                        .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
                saveVoucher(voucherBuilder.build());
                return TransactionCustom.error(analysisDocument);
            }

            // The pending status is matched case-sensitively, unlike the case-insensitive bank
            // markers above.
            if ("PENDIENTE".equals(bankTransferDto.getEstadoDocumento())) {
                log.info("Documento pendiente de verificación.");
                analysisDocument = "Hemos recibido tu comprobante, pero aún está pendiente de validación. Una vez que esté confirmado, por favor, vuelve a subirlo para completar el proceso.";
                voucherBuilder.description(analysisDocument).valid(false)
                        .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
                saveVoucher(voucherBuilder.build());
                return TransactionCustom.error(analysisDocument);
            }

            // This voucher type skips the destination-account check and goes straight to saving
            // and notifying, taking validity from the model's flag.
            if ("SIMPLE_PACIFICO".equals(bankTransferDto.getVoucherType())) {
                log.info("VOUCHER SIMPLE PACIFICO.....");
                analysisDocument = "Comprobante validado correctamente.";
                voucherBuilder.description(analysisDocument).valid(processVoucher.get().isValid())
                        .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
                saveVoucher(voucherBuilder.build());
                return sendEmailUserRegisters(listEmail, voucherBank, bankTransferDto, responseWhatsapp.get().getFileContent(),
                        filePayload.getPath());
            }

            // Cuentas destino reconocidas como pertenecientes a la empresa
            Set<String> cuentasMarcimex = Set.of("3089234104", "6436927", "015806", "4000010843", "1150125045");
            String numeroCuenta = bankTransferDto.getNumeroCuenta();

            // The account number is trimmed before lookup, so a listed account with surrounding
            // spaces still matches, and a match overwrites whatever voucher label the analysis
            // returned.
            if (numeroCuenta != null && cuentasMarcimex.contains(numeroCuenta.trim())) {
                bankTransferDto.setVoucher("MARCIMEX");
            }

            //Validate documento Marcimex
            if (bankTransferDto.getVoucher() == null || !"MARCIMEX".equals(bankTransferDto.getVoucher())) {
                // Reached when no listed account matched and the analysis label is not the
                // expected one; a null label is treated as a mismatch.
                log.info("El documento no está destinado a Marcimex.");
                analysisDocument = "Parece que el comprobante no corresponde a Marcimex. Verifica los datos y vuelve a intentarlo.";
                voucherBuilder.description(analysisDocument).valid(false)
                        .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
                saveVoucher(voucherBuilder.build());
                return TransactionCustom.error(analysisDocument);
            }

            // On acceptance the voucher is saved before the email is sent, so an email failure
            // returns an error while the record stays stored with the model's validity flag.
            analysisDocument = "Comprobante validado correctamente.";
            voucherBuilder.description(analysisDocument).valid(processVoucher.get().isValid())
                    .totalTokens(processVoucher.get().getTotalTokens()).idSubscription(1L);
            saveVoucher(voucherBuilder.build());
            return sendEmailUserRegisters(listEmail, voucherBank, bankTransferDto, responseWhatsapp.get().getFileContent(),
                    filePayload.getPath());

        } catch (Exception e) {
            // Only the exception message is logged, and the client gets the same generic error as
            // for download or analysis failures.
            log.error("Error registering voucher: " + e.getMessage());
            return TransactionCustom.error("Error al registrar comprobante.");
        }
    }

    /**
     * Obtiene el payload de un archivo a partir de su contenido en base64.
     *
     * Esta función intenta subir un archivo utilizando el contenido en base64 proporcionado.
     * Si la carga es exitosa, devuelve el payload del archivo. Si ocurre algún error o el
     * código de estado no es 200, retorna null.
     *
     * @param imageBase64 Contenido del archivo en formato base64.
     * @return FilePayload si la carga fue exitosa, null en caso de error.
     */
    private FileUploadResponse.FilePayload getFilePayload(String imageBase64) {
        try {
            // The token obtained through SecurityUtils is sent along with the upload request.
            String tokenHttp = SecurityUtils.extractToken();

            FileUploadRequest request = new FileUploadRequest();
            // Content type is fixed to "png" and folder to "VOUCHER", whatever format the
            // downloaded bytes are in.
            request.setContentType("png");
            request.setFolder("VOUCHER");
            request.setBase64(imageBase64);

            ResponseEntity<FileUploadResponse> dataResponse = fileApiClient.uploadFile(request, tokenHttp);
            // Only status 200 is accepted; any other code, such as 201, yields null.
            if (dataResponse.getStatusCode().value() != 200) return null;

            // A 200 response with a null body throws here, and the catch below turns that into
            // null.
            return dataResponse.getBody().getPayload();
        }catch (Exception ex){
            return null;
        }
    }


    /**
     * Envía un correo electrónico con información de registro de un comprobante bancario a una lista de usuarios.
     *
     * @param listEmail Lista de usuarios a quienes se enviará el correo.
     * @param voucherBank Datos del pago registrado por el cliente.
     * @param bankTransferDto Información sobre la transferencia bancaria.
     * @param fileContent Contenido en Base64 de la imagen del comprobante.
     * @param urlImage Ruta de la imagen guardada en el servidor.
     * @return ResponseEntity<ResponseResult<?>> Resultado del envío del correo.
     */
    private ResponseEntity<ResponseResult<?>> sendEmailUserRegisters(List<EmailUser> listEmail, VoucherBankPaymentDto voucherBank,
                                                                       BankTransferDto bankTransferDto, String fileContent,
                                                                       String urlImage)throws Exception {

        // Maps each EmailUser to its address string; the list is not empty, because the caller
        // checked it before any processing.
        List<String> listEmailString = listEmail.stream().map(EmailUser::getUserEmail).collect(Collectors.toList());
        // The email carries the declared payment data, the parsed transfer, the Base64 image and
        // its storage path; a false result means sending failed.
        boolean sendEmail = emailRepository.sendEmailBank(voucherBank, bankTransferDto, fileContent, listEmailString, urlImage);
        if (!sendEmail) {
            log.error("Error sending voucher email");
            return TransactionCustom.error("Error al registrar comprobante.");
        }
        // Success carries no payload here, while the V2 helper returns a confirmation text.
        return TransactionCustom.ok();
    }

    /**
     * Obtiene una lista de usuarios de correo electrónico que pueden recibir correos de desarrollo
     * relacionados con vouchers.
     *
     * @return List<EmailUser> - Lista de usuarios de correo autorizados para recibir correos de desarrollo
     */
    private List<EmailUser> getListEmailDevelopmentActive() {
        // Filter for recipients: voucher emails flagged for development and not for production;
        // findUsers applies it.
        EmailUserDTO emailUserDTO = new EmailUserDTO();
        emailUserDTO.setTypeEmail("voucher");
        emailUserDTO.setDevelopment(true);
        emailUserDTO.setProduction(false);
        return emailUserRepository.findUsers(emailUserDTO);
    }

    @Override
    public Long countByCreatedAtBetween(Date startDate, Date endDate) {
        return voucherDAO.countByCreatedAtBetween(startDate, endDate);
    }

    @Override
    public Long countByCreatedAtBetweenAndTotalTokens(Date startDate, Date endDate) {
        // Second count over the same range; getLastSubscription treats its result as the number of
        // analysed vouchers for costing.
        return voucherDAO.countByCreatedAtBetweenAndTotalTokens(startDate, endDate);
    }

    @Override
    public SubscriptionDTO getLastSubscription(Date startDate, Date endDate) {
        // If either bound is missing, both are replaced and a single supplied date is dropped; in
        // a 30-day month the range becomes day 1 to day 30 of the current month.
        if (startDate == null || endDate == null) {
            LocalDate now = LocalDate.now();
            LocalDate firstDayOfMonth = now.withDayOfMonth(1);
            LocalDate lastDayOfMonth = now.withDayOfMonth(now.lengthOfMonth());
            // java.sql.Date.valueOf turns each LocalDate into a Date at midnight of that day in
            // the default time zone.
            startDate = java.sql.Date.valueOf(firstDayOfMonth);
            endDate = java.sql.Date.valueOf(lastDayOfMonth);
        }
        Long countUse = countByCreatedAtBetween(startDate, endDate);
        Long countAnalyzed = countByCreatedAtBetweenAndTotalTokens(startDate, endDate);
        // With no current subscription the method returns null rather than an empty DTO.
        Optional<Subscription> dataSubscription = subscriptionRepository.getSubscriptionCurrent();
        SubscriptionDTO subscriptionDTO = new SubscriptionDTO();
        if (dataSubscription.isPresent()) {
            // Both costs stay zero until the analysed count goes above the free quota.
            BigDecimal totalDiscountCost = BigDecimal.valueOf(0.0);
            BigDecimal totalCost = BigDecimal.valueOf(0.0);
            // Example: countFree 100, countAnalyzed 130 and unitCost 0.05 give totalCost 6.50 for
            // all 130, and totalDiscountCost 1.50 for the 30 above the quota; at exactly 100 both
            // stay zero.
            if (countAnalyzed > dataSubscription.get().getCountFree()) {
                BigDecimal unitCost = dataSubscription.get().getUnitCost();
                totalCost = unitCost.multiply(BigDecimal.valueOf(countAnalyzed));
                long quantityAnalyzedDiscount = countAnalyzed - dataSubscription.get().getCountFree();
                totalDiscountCost = unitCost.multiply(BigDecimal.valueOf(quantityAnalyzedDiscount));
            }
            subscriptionDTO.setId(dataSubscription.get().getId());
            subscriptionDTO.setDescription(dataSubscription.get().getDescription());
            subscriptionDTO.setType(dataSubscription.get().getType());
            subscriptionDTO.setCountFree(dataSubscription.get().getCountFree());
            // The Long counts are narrowed to int through their string form, so a count beyond int
            // range throws NumberFormatException, which reaches the caller.
            subscriptionDTO.setCountUse(Integer.parseInt(countUse.toString()));
            subscriptionDTO.setCountAnalyzed(Integer.parseInt(countAnalyzed.toString()));
            subscriptionDTO.setActive(dataSubscription.get().getActive());
            subscriptionDTO.setUnitCost(dataSubscription.get().getUnitCost());
            subscriptionDTO.setTotalDiscountCost(totalDiscountCost);
            subscriptionDTO.setTotalCost(totalCost);
            subscriptionDTO.setCreatedAt(dataSubscription.get().getCreatedAt());
            return subscriptionDTO;
        }
        return null;
    }

    @Override
    public ResponseEntity<ResponseResult<?>> registerVoucherBankPaymentV2(VoucherBankPaymentDto voucherBank, BindingResult resultBinding) {
        // Same order of checks as registerVoucherBankPayment, but with the V2 prompt, a stricter
        // date check, a company rule from VoucherValidUtil in place of the fixed account set, and
        // validity forced to true on acceptance.
        log.info("Iniciando registro de comprobante - Conversación ID: {}", voucherBank.getConversationId());
        try {
            // As in the first flow, recipients are checked before any costly step; an empty list
            // returns an error without saving anything.
            List<EmailUser> listEmail = getListEmailDevelopmentActive();
            if (listEmail.size() <= 0) {
                log.error("Lista de correos para notificación vacía");
                return TransactionCustom.error("Lista de correo electrónico vacía.");
            }
            log.debug("Correos de notificación cargados: {}", listEmail.size());

            log.info("Descargando imagen desde WhatsApp: {}", voucherBank.getDocumentUrl());
            Optional<WhatsappDTO> responseWhatsapp = whatsappRepository.downloadImageAndConvertToBase64(voucherBank.getDocumentUrl());

            if (responseWhatsapp.isEmpty()) {
                log.error("Error al descargar la imagen desde WhatsApp");
                return TransactionCustom.error("Error al registrar comprobante.");
            }

            log.debug("Guardando imagen en servidor como base64");
            // Download bytes are encoded and uploaded in one step; a null payload stops the flow
            // before analysis.
            FileUploadResponse.FilePayload filePayload = getFilePayload(FileUtils.toBase64String(responseWhatsapp.get().getFileContentBytes()));
            if (filePayload == null) {
                log.error("Error al guardar la imagen en el servidor");
                return TransactionCustom.error("Error al registrar comprobante.");
            }

            String customPrompt = PromptsUtil.getPromptValidVoucherBankPrompV2(voucherBank);
            log.info("Analizando imagen con prompt generado...");
            Optional<ProcessVoucherDto> processVoucher = imageRecognitionRepository.checkImageDocumentPrompt( filePayload.getPath(), voucherBank, customPrompt);

            if (processVoucher.isEmpty()) {
                log.error("Error al analizar la imagen desde WhatsApp");
                return TransactionCustom.error("Error al registrar comprobante.");
            }

            // Token count and subscription id are set before any verdict, so every voucher saved
            // by V2 carries them.
            Voucher.VoucherBuilder voucherBuilder = buildVoucher(voucherBank, filePayload, processVoucher.get());

            // Rejection-marker check must stay before transfer parsing, as in the first flow.
            if (processVoucher.get().getDescription().contains("documento_no_valido")) {
                log.warn("Documento detectado como NO válido");
                BankTransferNotValidDto bankTransferDto = VoucherUtil.jsonStringBankTransferNotValidDto(processVoucher.get().getDescription());
                // Falls back to a fixed rejection text when the rejection JSON cannot be parsed.
                return registerInvalidVoucher(voucherBuilder, bankTransferDto != null ? bankTransferDto.getDocumentoNoValido() :
                        "La imagen que subiste no parece ser válida. Asegúrate de que sea un comprobante claro y bien enfocado. Inténtalo nuevamente.");
            }

            BankTransferDto bankTransferDto = VoucherUtil.jsonStringBankTransferDto(processVoucher.get().getDescription());
            // A parse failure returns an error without saving a voucher.
            if (bankTransferDto == null) {
                log.error("Error al convertir la respuesta JSON a objeto BankTransferDto");
                return TransactionCustom.error("Ocurrió un error al procesar la información. Por favor, intenta nuevamente o contacta a soporte si el problema persiste.");
            }

            log.debug("Objeto de transferencia bancaria generado: {}", bankTransferDto);

            if ("INVALIDO".equalsIgnoreCase(bankTransferDto.getBancoOrigenValue())) {
                log.warn("Banco origen inválido detectado");
                return registerInvalidVoucher(voucherBuilder, "La entidad financiera origen ingresada no coincide con el registrado en el documento. Por favor, verifíquelo y actualícelo si es necesario.");
            }

            if ("INVALIDO".equalsIgnoreCase(bankTransferDto.getBancoDestinoValue())) {
                log.warn("Banco destino inválido detectado");
                return registerInvalidVoucher(voucherBuilder, "La entidad financiera destino ingresada no coincide con el registrado en el documento. Por favor, verifíquelo y actualícelo si es necesario.");
            }

            // Rejects null, empty, and the literal text "null" in any letter case.
            if (bankTransferDto.getFecha() == null || bankTransferDto.getFecha().isEmpty() || bankTransferDto.getFecha().equalsIgnoreCase("null")) {
                log.warn("Fecha no encontrada en el documento");
                return registerInvalidVoucher(voucherBuilder, "No pudimos encontrar la fecha en el comprobante. Asegúrate de que sea legible y vuelve a subir la imagen.");
            }

            if ("PENDIENTE".equals(bankTransferDto.getEstadoDocumento())) {
                log.warn("Comprobante se encuentra en estado pendiente");
                return registerInvalidVoucher(voucherBuilder, "Hemos recibido tu comprobante, pero aún está pendiente de validación. Una vez que esté confirmado, por favor, vuelve a subirlo para completar el proceso.");
            }

            // This voucher type bypasses the company check below and is saved as valid before the
            // email is sent.
            if ("SIMPLE_PACIFICO".equals(bankTransferDto.getVoucherType())) {
                log.info("Comprobante identificado como SIMPLE_PACIFIC válido");
                registerValidVoucher(voucherBuilder, "¡Listo! Se ha registrado tu comprobante exitosamente, y el valor se reflejará en tu crédito en las próximas 48 horas.");
                return sendEmailUserRegistersV2(listEmail, voucherBank, bankTransferDto, responseWhatsapp.get().getFileContent(), filePayload.getPath());
            }

            // The company rule is decided entirely inside VoucherValidUtil.isCompany on the parsed
            // transfer.
            if (!VoucherValidUtil.isCompany(bankTransferDto)) {
                log.warn("Nombre de empresa no válido");
                return registerInvalidVoucher(voucherBuilder, "Parece que el comprobante no corresponde a Marcimex. Verifica los datos y vuelve a intentarlo.");
            }

            log.info("Registrando comprobante válido");
            // The voucher is stored as valid first, so if the email fails the user gets an error
            // while the record stays saved as valid.
            registerValidVoucher(voucherBuilder, "¡Listo! Se ha registrado tu comprobante exitosamente, y el valor se reflejará en tu crédito en las próximas 48 horas.");
            return sendEmailUserRegistersV2(listEmail, voucherBank, bankTransferDto, responseWhatsapp.get().getFileContent(), filePayload.getPath());

        } catch (Exception e) {
            log.error("Error registering voucher: " + e.getMessage());
            return TransactionCustom.error("Error al registrar comprobante.");
        }
    }

    /**
     * Returns the builder rather than a voucher, so callers add description and validity before
     * building; subscription id is fixed at 1.
     */
    private Voucher.VoucherBuilder buildVoucher(VoucherBankPaymentDto dto, FileUploadResponse.FilePayload payload, ProcessVoucherDto processDto) {
        return Voucher.builder()
                .conversationId(dto.getConversationId())
                .nameFile(payload.getId())
                .urlImage(payload.getPath())
                .firstName(dto.getFirstName())
                .lastName(dto.getLastName())
                .identification(dto.getIdentification())
                .totalTokens(processDto.getTotalTokens())
                .idSubscription(1L);
    }

    /**
     * Saves without returning a response; the caller then returns the email result.
     */
    private void registerValidVoucher(Voucher.VoucherBuilder builder, String message) {
        builder.description(message).valid(true);
        saveVoucher(builder.build());
    }

    /**
     * Saves the rejected voucher with the same message that is returned as the error text.
     */
    private ResponseEntity<ResponseResult<?>> registerInvalidVoucher(Voucher.VoucherBuilder builder, String message) {
        builder.description(message).valid(false);
        saveVoucher(builder.build());
        return TransactionCustom.error(message);
    }

    /**
     * Envía un correo electrónico con información de registro de un comprobante bancario a una lista de usuarios.
     *
     * @param listEmail Lista de usuarios a quienes se enviará el correo.
     * @param voucherBank Datos del pago registrado por el cliente.
     * @param bankTransferDto Información sobre la transferencia bancaria.
     * @param fileContent Contenido en Base64 de la imagen del comprobante.
     * @param urlImage Ruta de la imagen guardada en el servidor.
     * @return ResponseEntity<ResponseResult<?>> Resultado del envío del correo.
     */
    private ResponseEntity<ResponseResult<?>> sendEmailUserRegistersV2(List<EmailUser> listEmail, VoucherBankPaymentDto voucherBank, BankTransferDto bankTransferDto, String fileContent, String urlImage) throws Exception {
        // Maps each EmailUser to its address, as in the first flow.
        List<String> listEmailString = listEmail.stream().map(EmailUser::getUserEmail).collect(Collectors.toList());
        boolean sendEmail = emailRepository.sendEmailBank(voucherBank, bankTransferDto, fileContent, listEmailString, urlImage);
        if (!sendEmail) {
            log.error("Error sending voucher email.");
            // Error text here differs from the first flow's generic registration message.
            return TransactionCustom.error("Error sending voucher email.");
        }
        // Success returns the same confirmation text that was stored on the accepted voucher.
        return TransactionCustom.ok("¡Listo! Se ha registrado tu comprobante exitosamente, y el valor se reflejará en tu crédito en las próximas 48 horas.");
    }

}
