/*
 * Builds conversation-history export requests and sends them through the conversation client, in
 * some paths after re-hosting an attached file. All three public methods build their payload with
 * parseHistoryConversationRequest, which puts one conversation header (idPlatform, platform, nick)
 * around items that repeat that header and add role, type mode and creation time. The two download
 * paths fetch the file as base64, upload it to storage through getFileMetaPayload, and swap the
 * item's file URL for the stored path before exporting. The Meta path first resolves an attachment
 * id from the URL. An empty result at any download or upload step becomes an error response
 * instead of an export.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.FileUtils;
import ec.tws2.back.lhia.marcimex.common.util.MarkdownUtil;
import ec.tws2.back.lhia.marcimex.common.util.SecurityUtils;
import ec.tws2.back.lhia.marcimex.infrastructure.client.ConversationApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.client.FileApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.client.MetaApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.HistoryConversationRepository;
import ec.tws2.back.lhia.marcimex.models.dto.MetaDTO;
import ec.tws2.back.lhia.marcimex.models.request.FileUploadRequest;
import ec.tws2.back.lhia.marcimex.models.request.HistoryConversationBotRequest;
import ec.tws2.back.lhia.marcimex.models.request.HistoryConversationRequest;
import ec.tws2.back.lhia.marcimex.models.response.FileUploadResponse;
import ec.tws2.back.lhia.marcimex.models.response.MetaAttachmentResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class HistoryConversationRepositoryImpl implements HistoryConversationRepository {

    private static final Logger log = LoggerFactory.getLogger(HistoryConversationRepositoryImpl.class);

    private MetaApiClient metaApiClient;

    private FileApiClient fileApiClient;

    private ConversationApiClient conversationApiClient;

    /**
     * Exports the batch as given, with the caller's role and type mode applied to every item; no
     * file is downloaded or uploaded, so each urlFile is used as it stands.
     */
    @Override
    public void processExportConversation(String idPlatform,
                                          String platform,
                                          String nick,
                                          String rol,
                                          String typeMode,
                                          List<HistoryConversationBotRequest> listData) {
         HistoryConversationRequest historyConversationRequest = this.parseHistoryConversationRequest(idPlatform,
                 platform,
                 nick,
                 rol,
                 typeMode,
                 listData);

         // enviamos data para guardar la conversacion
        this.conversationApiClient.exportConversacion(historyConversationRequest);
    }

    /**
     * Runs the Meta chain in order, each step using the previous step's output. Each empty
     * Optional is turned into an exception so the single catch below builds the error response
     * from its message. The exported item is a copy of the request with only its file URL
     * replaced, sent with role USER and type mode BOT.
     */
    @Override
    public ResponseEntity<?> exportConversationDownloadMetaFile(HistoryConversationBotRequest request) {
        try {
            // 1. Obtener el ID de Meta desde la URL original
            String midId = FileUtils.getMidOfPath(request.getUrlFile())
                    .orElseThrow(() -> new IllegalArgumentException("URL no contiene mid válido"));

            // 2. Obtener metadatos del archivo adjunto en Meta
            MetaAttachmentResponse attachment = this.metaApiClient.getMetaAttachment(midId)
                    .orElseThrow(() -> new IllegalStateException("No se pudo obtener attachment desde Meta"));

            // 3. Descargar y convertir a base64
            MetaDTO metaDTO = this.metaApiClient.downloadFileAndConvertToBase64(attachment.getUrl())
                    .orElseThrow(() -> new IllegalStateException("No se pudo descargar ni convertir el archivo"));

            // 4. Subir a storage y obtener URL pública
            FileUploadResponse.FilePayload filePayload = this.getFileMetaPayload(metaDTO.getContentType(), metaDTO.getFileContentBase64())
                    .orElseThrow(() -> new IllegalStateException("No se pudo generar el FilePayload"));

            // 5. Construir entidad de historial
            HistoryConversationBotRequest historyItem = this.buildHistoryItem(request, filePayload);

            // 6. Construir request y exportar
            HistoryConversationRequest historyConversationRequest = this.parseHistoryConversationRequest(
                    request.getIdPlatform(),
                    request.getPlatform(),
                    request.getNick(),
                    "USER",
                    "BOT",
                    List.of(historyItem));

            log.info("Exportando conversación con data: {}", historyConversationRequest);

            // A false return from the client gives an error response; only true returns the built
            // request as the success payload.
            return this.conversationApiClient.exportConversacion(historyConversationRequest)
                    ? TransactionCustom.ok(historyConversationRequest)
                    : TransactionCustom.error("Error al exportar la conversación.");

        } catch (Exception e) {
            // Catches the exceptions thrown for empty steps as well as client failures, so this
            // method reports every failure as a response and throws none.
            log.error("Fallo al exportar la conversación: {}", e.getMessage(), e);
            return TransactionCustom.error("Excepción en exportación: " + e.getMessage());
        }
    }

    /**
     * Builds a new item from the incoming request's identity, type, message and creation time,
     * leaving the request unchanged. The uploaded file's storage path becomes its urlFile.
     */
    private HistoryConversationBotRequest buildHistoryItem(HistoryConversationBotRequest request, FileUploadResponse.FilePayload filePayload) {
        HistoryConversationBotRequest historyItem = new HistoryConversationBotRequest();
        historyItem.setIdPlatform(request.getIdPlatform());
        historyItem.setPlatform(request.getPlatform());
        historyItem.setNick(request.getNick());
        historyItem.setType(request.getType());
        historyItem.setMessage(request.getMessage());
        historyItem.setUrlFile(filePayload.getPath());
        historyItem.setCreatedAt(request.getCreatedAt());
        return historyItem;
    }

    /**
     * Uploads base64 content to the FILE_BOT folder with the token from the current security
     * context. Only HTTP 200 yields a payload and any other status gives empty. Any exception,
     * including one from a missing response body, is logged and also gives empty, so callers only
     * handle the Optional.
     */
    private Optional<FileUploadResponse.FilePayload> getFileMetaPayload(String contentType, String imageBase64) {
        try {
            String tokenHttp = SecurityUtils.extractToken();
            FileUploadRequest request = new FileUploadRequest();
            request.setContentType(contentType);
            request.setFolder("FILE_BOT");
            request.setBase64(imageBase64);
            ResponseEntity<FileUploadResponse> dataResponse = fileApiClient.uploadFile(request, tokenHttp);
            if (dataResponse.getStatusCode().value() == 200){
                return Optional.of(dataResponse.getBody().getPayload());
            }

            return Optional.empty();

        } catch (Exception e) {
            log.error("Error al subir el archivo: {}", e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Unlike the Meta path, this changes the incoming request in place: processConversationItem
     * overwrites its urlFile, and that same object is exported as the only item. If processing
     * fails, nothing is exported.
     */
    @Override
    public ResponseEntity<?> exportConversationDownloadFile(HistoryConversationBotRequest request) {
        // 1) Procesar el ítem de conversación en mutación directa
        boolean processed = this.processConversationItem(request);

        if (processed) {
            // 2) Construir el request de conversación con la única muestra modificada
            HistoryConversationRequest historyConversationRequest = this.parseHistoryConversationRequest(
                    request.getIdPlatform(),
                    request.getPlatform(),
                    request.getNick(),
                    "USER",
                    "BOT",
                    List.of(request));

            return this.conversationApiClient.exportConversacion(historyConversationRequest)
                    ? TransactionCustom.ok(historyConversationRequest)
                    : TransactionCustom.error("Error al exportar la conversación.");
        }
        return TransactionCustom.error("No se pudo procesar el archivo");
    }

    private boolean processConversationItem(HistoryConversationBotRequest request) {
        // Held in a local so the warning shows the URL that was tried.
        String url = request.getUrlFile();

            // An empty download or upload skips straight to orElseGet, which logs and returns
            // false; the request's URL is replaced only when both steps succeed.
            return this.metaApiClient.downloadFileAndConvertToBase64(url)
                    .flatMap(metaDTO -> this.getFileMetaPayload(metaDTO.getContentType(), metaDTO.getFileContentBase64()))
                    .map(filePayload -> {
                        request.setUrlFile(filePayload.getPath());
                        return true;
                    })
                    .orElseGet(() -> {
                        log.warn("⚠️ No se pudo procesar archivo desde la URL: {}", url);
                        return false;
                    });
    }


    /**
     * The header and every item share idPlatform, platform and nick, while rol and typeMode come
     * from the caller and are the same for all items. Items keep the input order, and an empty
     * list gives a conversation with no items.
     */
    private HistoryConversationRequest parseHistoryConversationRequest(String idPlatform, String platform, String nick, String rol, String typeMode, List<HistoryConversationBotRequest> listData) {
        HistoryConversationRequest request = new HistoryConversationRequest();
        HistoryConversationRequest.HistoryConversation conversation = new HistoryConversationRequest.HistoryConversation();
        conversation.setIdPlatform(idPlatform);
        conversation.setPlatform(platform);
        conversation.setNick(nick);

        List<HistoryConversationRequest.HistoryConversationItem> items = new ArrayList<HistoryConversationRequest.HistoryConversationItem>();
        listData.forEach(element -> {
            String messageItemUrl = "";
            // Only the exact type "image" becomes a Markdown image built from the message and file
            // URL. Any other type, including null, uses the file URL when present and otherwise
            // the message; for example, type "text" with urlFile null and message "hola" gives
            // "hola".
            if ("image".equals(element.getType())) {
                messageItemUrl = MarkdownUtil.generateMarkdownImage(element.getMessage(), element.getUrlFile());
            } else {
                messageItemUrl = element.getUrlFile() != null ? element.getUrlFile() : element.getMessage();
            }

            HistoryConversationRequest.HistoryConversationItem item = new HistoryConversationRequest.HistoryConversationItem();
            item.setIdPlatform(idPlatform);
            item.setPlatform(platform);
            item.setNick(nick);
            item.setMessage(messageItemUrl);
            item.setType(element.getType());
            item.setRol(rol);
            item.setMessageTypeMode(typeMode);
            item.setCreatedAt(element.getCreatedAt());

            items.add(item);
        });

        request.setConversation(conversation);
        request.setItems(items);

        return request;
    }

    /**
     * The three clients are injected through the constructor and used by the export paths.
     */
    public HistoryConversationRepositoryImpl(final MetaApiClient metaApiClient, final FileApiClient fileApiClient, final ConversationApiClient conversationApiClient) {
        this.metaApiClient = metaApiClient;
        this.fileApiClient = fileApiClient;
        this.conversationApiClient = conversationApiClient;
    }
}
