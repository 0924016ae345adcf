/*
 * Answers customer product questions through a language model and a vector search, and keeps the
 * conversation records those answers rely on. findProductsByQuestion picks a conversation
 * identifier and builds the chat history from stored user and assistant turns plus the new
 * question. answerOpenAiForProducts routes the model's reply by keywords to a product list, a
 * single product or plain text. The exchange is then stored with token counts, and a suggestion is
 * saved when exactly one product comes back. Other methods create conversations and activities,
 * report usage over date ranges, and swap activity answers for advisor chat transcripts fetched
 * over HTTP.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingRegistry;
import com.knuddels.jtokkit.api.ModelType;

import ec.tws2.back.lhia.marcimex.common.util.ProductVectorMapper;
import ec.tws2.back.lhia.marcimex.common.util.PromptsUtil;
import ec.tws2.back.lhia.marcimex.common.util.UtilLhia;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ActividadDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDetalleDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.OpcionesDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.RolDao;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MarcimexRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MilvusRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.OpenAiRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductRecommendationRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductSuggestRepository;
import ec.tws2.back.lhia.marcimex.models.data.ConversacionAsesor;
import ec.tws2.back.lhia.marcimex.models.data.ConversacionUsuario;
import ec.tws2.back.lhia.marcimex.models.data.ConversationResolution;
import ec.tws2.back.lhia.marcimex.models.data.LhiaRequest;
import ec.tws2.back.lhia.marcimex.models.data.ParametroConversacionAsesor;
import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;
import ec.tws2.back.lhia.marcimex.models.data.RespuestaVector;
import ec.tws2.back.lhia.marcimex.models.data.TemasConsumo;
import ec.tws2.back.lhia.marcimex.models.data.UsuariosConsumo;
import ec.tws2.back.lhia.marcimex.models.entity.Actividad;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.entity.ConversacionDetalle;
import ec.tws2.back.lhia.marcimex.models.entity.Opciones;
import ec.tws2.back.lhia.marcimex.models.entity.ProductRecommendation;
import ec.tws2.back.lhia.marcimex.models.entity.Rol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class MarcimexRepositoryImpl implements MarcimexRepository {

    private static final Logger log = LoggerFactory.getLogger(MarcimexRepositoryImpl.class);
    /**
     * Shared helper for local timestamps, keyword checks and default responses; one instance
     * serves every request handled by this singleton service.
     */
    UtilLhia utilLhia = new UtilLhia();

    /**
     * Endpoint that obtenerConversacionAsesor posts room ids to; the configured property overrides
     * the built-in default.
     */
    @Value("${chat.service.url:https://chat-service.example/chat/getConversation}")
    private String chatServiceUrl;

    String iniTextNew;
    @Autowired
    private ConversacionDAO conversacionDAO;

    @Autowired
    private ConversacionDetalleDAO conversacionDetalleDAO;

    @Autowired
    private ProductVectorMapper productVectorMapper;

    @Autowired
    private RolDao rolDAO;

    @Autowired
    private OpcionesDAO opcionesDAO;

    @Autowired
    private ActividadDAO actividadDAO;

    @Autowired
    private ProductSuggestRepository productSuggestRepository;

    @Autowired
    private MilvusRepository milvusRepository;

    @Autowired
    private OpenAiRepository openAiRepository;

    @Autowired
    private ProductRecommendationRepository productRecommendationRepository;

    /**
     * One RestTemplate is reused for every transcript request, including those issued from the
     * worker threads started by the activity listings.
     */
    private final RestTemplate restTemplate = new RestTemplate();
    /**
     * The registry is lazy, so encodings are loaded on first use; the encoding for the
     * CUSHMAN_CODEX model type counts tokens for stored messages in generateNumTokens and
     * processResponse.
     */
    private EncodingRegistry registry = Encodings.newLazyEncodingRegistry();
    private Encoding encoding = registry.getEncodingForModel(ModelType.CUSHMAN_CODEX);

    /**
     * Message stored on the system row that guardarConversacion writes when it has to create a
     * conversation.
     */
    private String textSystem = "";

    @Override
    public ResponseRobot findProductsByQuestion(LhiaRequest lhiaRequest) {

        // A null question is treated as empty, so the keyword check, the prompt builder and
        // processResponse all get a non-null string.
        String question = Optional.ofNullable(lhiaRequest.getQuestion()).orElse("");
        String questionClean = question.toLowerCase();
        // Any question mentioning "asesor", in any letter case, returns REDIRECT_ASESOR with an
        // empty product list before an identifier is resolved or anything is stored.
        if (questionClean.contains("asesor")) {
            ResponseRobot responseRobotTemp = new ResponseRobot();
            responseRobotTemp.setResponse("REDIRECT_ASESOR");
            responseRobotTemp.setListProductVectorial(Collections.emptyList());
            return responseRobotTemp;
        }

        // Enum constant name of the platform, or null; a null here makes getIdentificationQuestion
        // skip the phone lookup and handleSingleProduct skip saving the suggestion.
        String platform = lhiaRequest.getPlatform() != null ? lhiaRequest.getPlatform().name() : null;
        String identificationQuestion = getIdentificationQuestion(lhiaRequest.getIdentificador(), lhiaRequest.getIdPlatform(), platform);
        log.info("identification => {}", identificationQuestion);

        // History is read for the identifier before this turn is saved, so the model sees the
        // earlier turns plus the current question once.
        List<ConversacionUsuario> conversationUser = buildConversacionUser(identificationQuestion, question);
        ResponseRobot responseRobot = answerOpenAiForProducts(conversationUser, lhiaRequest.getIdPlatform());
        // Only non-empty replies are stored; an empty reply leaves the conversation tables
        // untouched.
        if (!responseRobot.getResponse().isEmpty()) {
            processResponse(responseRobot, identificationQuestion, lhiaRequest.getUsuario(), question, lhiaRequest.getIdPlatform(), platform);
        }
        // Applied after storing, so the saved assistant message keeps the model text even when the
        // caller receives ADD_PRODUCT.
        return handleSingleProduct(responseRobot, lhiaRequest.getIdPlatform(), platform, identificationQuestion);
    }

    @Override
    public ResponseEntity<?> startConversacion(String identification, String nick, String numberPhone, String canal, String rol) {
        // Creates a conversation only for an unknown identifier; a duplicate identifier gets 400
        // Bad Request with no body.
        if (!conversacionDAO.existsByIdentificador(identification)) {
            Conversacion newConversation = new Conversacion();
            newConversation.setUsuario(nick);
            newConversation.setIdentificador(identification);
            // An empty phone number is replaced by a fixed ten-digit value so the column is
            // filled.
            newConversation.setNumero_celular(numberPhone.isEmpty() ? "9999999999" : numberPhone);
            newConversation.setCanal(canal);
            // The role is looked up by description; Optional.get throws NoSuchElementException
            // when no role has that description, so the save is not reached.
            newConversation.setRoles(rolDAO.findByDescripcion(rol).get());
            newConversation.setFecha(utilLhia.fechaEcuador());

            return ResponseEntity.ok(conversacionDAO.save(newConversation));
        }
        return ResponseEntity.badRequest().build();
    }

    @Override
    public ResponseEntity<?> actividadConversacion(String identificador, Long opcion, String pregunta,
                                                   String respuesta) {
        // The activity is linked to the conversation found by identifier and to the option found
        // by id; an unknown identifier yields 400, and an unknown option id throws from
        // Optional.get.
        if (conversacionDAO.existsByIdentificador(identificador)) {
            Actividad newActivity = new Actividad();
            newActivity.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
            newActivity.setId_opciones(opcionesDAO.findById(opcion).get());
            newActivity.setTexto_pregunta(pregunta);
            newActivity.setTexto_respuesta(respuesta);
            newActivity.setFecha(utilLhia.fechaEcuador());
            return ResponseEntity.ok(actividadDAO.save(newActivity));
        }

        return ResponseEntity.badRequest().build();
    }

    @Override
    public void generateNumTokens() {

        // Loads every detail row and recounts tokens for user and assistant messages only, saving
        // rows one by one; system rows keep their stored count, and a rerun rewrites the same
        // counts for unchanged messages.
        List<ConversacionDetalle> listaConversacionDetalle = conversacionDetalleDAO.findAll();
        for (ConversacionDetalle conversacionDetalle : listaConversacionDetalle) {
            if (conversacionDetalle.getRol().equals("user") || conversacionDetalle.getRol().equals("assistant")) {
                conversacionDetalle.setTokens(encoding.countTokens(conversacionDetalle.getMensaje()));
                conversacionDetalleDAO.save(conversacionDetalle);
            }
        }
    }

    @Override
    public int obtenerTokens(Date fecha1, Date fecha2) {
        // The DAO sums tokens inside the date range; a null result, as when no rows fall in the
        // range, is reported as 0.
        if (conversacionDetalleDAO.obtenerTokens(fecha1, fecha2) != null) {
            return Integer.valueOf(conversacionDetalleDAO.obtenerTokens(fecha1, fecha2));
        } else {
            return 0;
        }
    }

    @Override
    public List<UsuariosConsumo> obtenerlistadoUsuarios(Date fecha1, Date fecha2) {
        return conversacionDAO.listadoUsuarios(fecha1, fecha2);
    }

    @Override
    public List<TemasConsumo> obtenerTemas(Date fecha1, Date fecha2, String rol) {
        return opcionesDAO.listadoTemasFrecuencia(fecha1, fecha2, rol);
    }

    @Override
    public List<Actividad> listadoActividadOpciones(Long id, Date fecha1, Date fecha2)
            throws ParseException, InterruptedException, ExecutionException {
        // Obtener la lista inicial
        List<Actividad> actividades = actividadDAO.listadoActividadOpciones(id, fecha1, fecha2);

        // Lista para almacenar todas las tareas asíncronas
        List<CompletableFuture<Void>> futures = new ArrayList<>();

        // Each option id from 1 to 9 is paired with a keyword that must appear in the question
        // text: an activity with option 5 and a question containing "Servicio Técnico" qualifies,
        // while option 5 with "Ventas" does not, and ids outside 1 to 9 never qualify.
        for (Actividad act : actividades) {
            boolean opcion_1 = act.getId_opciones().getId_opciones() == 1L && act.getTexto_pregunta().contains("Ventas");
            boolean opcion_2 = act.getId_opciones().getId_opciones() == 2L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_3 = act.getId_opciones().getId_opciones() == 3L && act.getTexto_pregunta().contains("Cobranzas");
            boolean opcion_4 = act.getId_opciones().getId_opciones() == 4L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_5 = act.getId_opciones().getId_opciones() == 5L && act.getTexto_pregunta().contains("Servicio Técnico");
            boolean opcion_6 = act.getId_opciones().getId_opciones() == 6L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_7 = act.getId_opciones().getId_opciones() == 7L && act.getTexto_pregunta().contains("Servicio Técnico");
            boolean opcion_8 = act.getId_opciones().getId_opciones() == 8L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_9 = act.getId_opciones().getId_opciones() == 9L && act.getTexto_pregunta().contains("Atención al Cliente");

            if (opcion_1 || opcion_2 || opcion_3 || opcion_4 || opcion_5 || opcion_6 || opcion_7 || opcion_8 || opcion_9
                    ) {

                // For a matching activity the stored answer is taken as a chat room id and
                // replaced by that room's formatted transcript, fetched on supplyAsync's default
                // executor. A checked failure turns the answer into "Error obtaining
                // conversation", while an unchecked one, such as an HTTP client error, fails the
                // future instead.
                CompletableFuture<Void> future = CompletableFuture
                        .supplyAsync(() -> {
                            try {
                                return obtenerConversacionAsesor(act.getTexto_respuesta()).get();
                            } catch (InterruptedException | ExecutionException | ParseException e) {
                                e.printStackTrace();
                                return "Error obtaining conversation";
                            }
                        })
                        .thenAccept(response -> {
                            act.setTexto_respuesta(response);
                        });

                futures.add(future);
            }
        }

        // Waiting on every future makes the method return only after all answers are replaced; a
        // failed future makes get throw ExecutionException and the list is not returned.
        for (CompletableFuture<Void> future : futures) {
            future.get();
        }

        return actividades;
    }

    @Override
    public Page<Actividad> listadoActividadOpcionesPaginado(Long id, Date fecha1, Date fecha2, int pagina, int filas)
            throws ParseException, InterruptedException, ExecutionException {
        // pagina is zero-based, and PageRequest.of rejects a negative page or a page size below
        // one.
        Pageable pageable = PageRequest.of(pagina, filas);
        Page<Actividad> actividadPage = actividadDAO.listadoActividadOpcionesPaginado(id, fecha1, fecha2, pageable);

        List<CompletableFuture<Void>> futures = new ArrayList<>();

        // Same option and keyword matching and transcript replacement as listadoActividadOpciones,
        // applied only to the activities of the requested page.
        for (Actividad act : actividadPage) {
            boolean opcion_1 = act.getId_opciones().getId_opciones() == 1L && act.getTexto_pregunta().contains("Ventas");
            boolean opcion_2 = act.getId_opciones().getId_opciones() == 2L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_3 = act.getId_opciones().getId_opciones() == 3L && act.getTexto_pregunta().contains("Cobranzas");
            boolean opcion_4 = act.getId_opciones().getId_opciones() == 4L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_5 = act.getId_opciones().getId_opciones() == 5L && act.getTexto_pregunta().contains("Servicio Técnico");
            boolean opcion_6 = act.getId_opciones().getId_opciones() == 6L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_7 = act.getId_opciones().getId_opciones() == 7L && act.getTexto_pregunta().contains("Servicio Técnico");
            boolean opcion_8 = act.getId_opciones().getId_opciones() == 8L && act.getTexto_pregunta().contains("Atención al Cliente");
            boolean opcion_9 = act.getId_opciones().getId_opciones() == 9L && act.getTexto_pregunta().contains("Atención al Cliente");

            if (opcion_1 || opcion_2 || opcion_3 || opcion_4 || opcion_5 || opcion_6 || opcion_7 || opcion_8 || opcion_9
            ) {

                CompletableFuture<Void> future = CompletableFuture
                        .supplyAsync(() -> {
                            try {
                                return obtenerConversacionAsesor(act.getTexto_respuesta()).get();
                            } catch (InterruptedException | ExecutionException | ParseException e) {
                                e.printStackTrace();
                                return "Error obtaining conversation";
                            }
                        })
                        .thenAccept(response -> {
                            act.setTexto_respuesta(response);
                        });

                futures.add(future);
            }
        }

        // The page is returned only after every transcript lookup for it has finished.
        for (CompletableFuture<Void> future : futures) {
            future.get();
        }
        return actividadPage;
    }

    @Override
    public String getIdentificationLastConversation(String idPlatform) {
        // A one-row page gives the first row of the DAO query for that phone number, or null when
        // none matches; getIdentificationQuestion relies on that null to fall back.
        Pageable pageable = PageRequest.of(0, 1);
        Page<Conversacion> resultado = conversacionDAO.findLastByNumeroCelular(idPlatform, pageable);
        if (resultado.hasContent()) {
            Conversacion ultimaConversacion = resultado.getContent().get(0);
            return ultimaConversacion.getIdentificador();
        } else {
            return null;
        }
    }

    @Override
    public Optional<Conversacion> getConversationByIdentificationLast(String idPlatform) {
        // Same lookup as getIdentificationLastConversation but returns the whole conversation,
        // empty when no row matches.
        Pageable pageable = PageRequest.of(0, 1);
        Page<Conversacion> resultado = conversacionDAO.findLastByNumeroCelular(idPlatform, pageable);
        if (resultado.hasContent()) {
            return Optional.of(resultado.getContent().get(0));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Posts the room id as JSON and turns the returned messages into a readable transcript wrapped
     * in an already completed future. A null body gives "No messages found"; an HTTP error thrown
     * by RestTemplate propagates to the caller.
     */
    @Async
    public CompletableFuture<String> obtenerConversacionAsesor(String roomId) throws ParseException {

        String URL = chatServiceUrl;
        ParametroConversacionAsesor payload = new ParametroConversacionAsesor(roomId);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<ParametroConversacionAsesor> request = new HttpEntity<>(payload, headers);
        ResponseEntity<ConversacionAsesor[]> response = restTemplate.exchange(URL, HttpMethod.POST, request,
                ConversacionAsesor[].class);

        ConversacionAsesor[] messages = response.getBody();

        if (messages == null) {
            return CompletableFuture.completedFuture("No messages found");
        }

        // Convert array to list and sort by createdAt ascending
        List<ConversacionAsesor> messageList = Arrays.asList(messages);
        // createdAt is compared as text; with the fixed-width pattern parsed below, text order
        // matches time order. Arrays.asList is backed by the array, so it supports this in-place
        // sort.
        Collections.sort(messageList, Comparator.comparing(ConversacionAsesor::getCreatedAt));

        // Both formats use the default time zone, so the clock time is only rearranged, not
        // shifted. DateFormat.parse ignores text after the seconds, such as fractional digits, and
        // throws ParseException when the start does not match.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // Use StringBuilder for efficient string concatenation
        StringBuilder chatBuilder = new StringBuilder();

        for (ConversacionAsesor message : messageList) {
            // Convert date
            String formattedDate = outputFormat.format(inputFormat.parse(message.getCreatedAt()));

            // Format origin
            String origin = message.getOrigin().equals("User") ? "Usuario" : message.getOrigin();

            // Append to StringBuilder based on which field has data
            if (message.getText() != null) {
                // Text wins over url when both are present, and messages with neither are left
                // out. Each entry is the origin line, with "User" shown as "Usuario", followed by
                // a "Fecha:" line and a blank line.
                chatBuilder.append(origin).append(": ").append(message.getText()).append("\n");
                chatBuilder.append("Fecha: ").append(formattedDate).append("\n\n");
            } else if (message.getUrl() != null) {
                chatBuilder.append(origin).append(": ").append(message.getUrl()).append("\n");
                chatBuilder.append("Fecha: ").append(formattedDate).append("\n\n");
            }
        }

        return CompletableFuture.completedFuture(chatBuilder.toString());
    }

    // region help methods
    private String getIdentificationQuestion(String identificador, String idPlatform, String platform) {

        // The phone lookup runs only when both idPlatform and platform are non-null; if it finds
        // nothing, map yields empty and the fallback runs. For example, idPlatform set, platform
        // null and identificador "abc" give "abc", while a blank identificador gives a fresh
        // random UUID.
        String identificadorQuestion = Optional.ofNullable(idPlatform)
                .flatMap(id -> Optional.ofNullable(platform)
                        .map(p -> getIdentificationLastConversation(idPlatform)))
                .orElseGet(() -> {
                    if (identificador != null && !identificador.isBlank()) {
                        return identificador;
                    }
                    return UUID.randomUUID().toString();
                });

        return identificadorQuestion;
    }

    private List<ConversacionUsuario> buildConversacionUser(String identificationQuestion, String question) {
        List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();
        // The product system prompt is placed first, ahead of the stored history.
        String iniTextNew =  PromptsUtil.PROMPTS_PRODUCTS;

        conversacionUsuario.add(new ConversacionUsuario("system", iniTextNew));

        List<ConversacionDetalle> conversacion = conversacionDetalleDAO.obtenerConversacion(identificationQuestion);
        // Stored rows are put in insertion order by ascending detail id, and only user and
        // assistant rows are kept, so the system rows written by guardarConversacion do not add a
        // second prompt.
        conversacion.sort(Comparator.comparingLong(ConversacionDetalle::getId_conversacion_detalle));

        conversacion.forEach(c -> {
            if ("user".equals(c.getRol()) || "assistant".equals(c.getRol())) {
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
        });

        // An empty question becomes "usuario: hola"; otherwise it is upper-cased and its newlines
        // are removed without a space, so "hola\ntv" is sent as "HOLATV".
        String pregunta = question.isEmpty() ? "usuario: hola" : question.toUpperCase();
        conversacionUsuario.add(new ConversacionUsuario("user", pregunta.replaceAll("\n", "")));

        return conversacionUsuario;
    }

    private void processResponse(ResponseRobot responseRobot, String identificationQuestion, String usuario, String question, String idPlatform, String platform) {
        // The user row stores the model reply as context together with the question, and its token
        // count covers that combined text; the raw question, with newlines removed, goes into
        // pregunta.
        String prompt = "contexto: " + responseRobot.getResponse() + "\n";
        String promptCompleto = prompt.concat("pregunta: " + question.replaceAll("\n", ""));

        // This first call, with an empty role, only makes sure the conversation exists. When
        // guardarConversacion has to create one it saves just a system row and drops the passed
        // message, so without this call the user turn would be lost on a new conversation.
        guardarConversacion(identificationQuestion, usuario, "", "", 0.0, 0, "", idPlatform, platform);
        guardarConversacion(identificationQuestion, usuario, "user", promptCompleto, 0, encoding.countTokens(promptCompleto), question.replaceAll("\n", ""), idPlatform, platform);
        guardarConversacion(identificationQuestion, usuario, "assistant", responseRobot.getResponse(), 0, encoding.countTokens(responseRobot.getResponse()), "", idPlatform, platform);
    }

    private ResponseRobot handleSingleProduct(ResponseRobot responseRobot, String idPlatform, String platform, String identificationQuestion) {
        // Exactly one product turns the reply into ADD_PRODUCT carrying that product; zero or
        // several products return the reply unchanged.
        if (responseRobot.getListProductVectorial().size() == 1) {
            ProductVectorial productVectorial = responseRobot.getListProductVectorial().get(0);
            ResponseRobot responseRobotTemp = new ResponseRobot();
            responseRobotTemp.setResponse("ADD_PRODUCT");
            responseRobotTemp.setListProductVectorial(responseRobot.getListProductVectorial());

            // The suggestion is keyed by idPlatform and platform, so it is saved only when both
            // are known.
            if (idPlatform != null && platform != null) {
                productSuggestRepository.saveProductVectorial(idPlatform, platform, identificationQuestion, productVectorial);
            }

            return responseRobotTemp;
        }
        return responseRobot;
    }

    @Override
    public ConversationResolution resolveConversationUuidV3(String identificador, String idPlatform, String usuario, String canal) {
        // Prioridad 1: UUID existente y valido
        if (identificador != null && !identificador.isBlank()) {
            // Five hours back from now in the server's default zone; the identifier is reused only
            // if an unfinished conversation with it has a fecha after that point.
            Date fiveHoursAgoById = Date.from(
                    LocalDateTime.now().minusHours(5)
                            .atZone(ZoneId.systemDefault()).toInstant());
            if (conversacionDAO.existsByIdentificadorAndFinalizadaFalseAndFechaAfter(identificador, fiveHoursAgoById)) {
                log.info("Usando UUID de conversacion existente: {}", identificador);
                return new ConversationResolution(identificador, false);
            }
            log.info("UUID recibido no cumple condiciones (no existe, finalizada=true o mayor a 5h), creando conversacion: {}", identificador);

            // Otherwise a new row is saved under the same identifier with the ASISTENTE role,
            // leaving existing rows with it as they are, and the true flag tells the caller a
            // conversation was created.
            Conversacion newConversation = new Conversacion();
            newConversation.setIdentificador(identificador);
            newConversation.setUsuario(usuario != null ? usuario : "");
            newConversation.setNumero_celular(idPlatform != null ? idPlatform : "");
            newConversation.setCanal(canal != null ? canal : "");
            newConversation.setFecha(utilLhia.fechaEcuador());
            newConversation.setRoles(rolDAO.findByDescripcion("ASISTENTE").get());

            conversacionDAO.save(newConversation);

            return new ConversationResolution(identificador, true);
        }

        // Prioridad 2: Buscar conversacion reciente (5h)
        if (idPlatform != null && !idPlatform.isBlank()) {
            // Without an identifier, the first conversation the DAO returns for the phone number
            // since five hours ago is reused, and the flag is false because nothing is saved.
            Date fiveHoursAgo = Date.from(
                    LocalDateTime.now().minusHours(5)
                            .atZone(ZoneId.systemDefault()).toInstant());

            Pageable pageable = PageRequest.of(0, 1);
            Page<Conversacion> results = conversacionDAO.findLastByNumeroCelularSince(
                    idPlatform, fiveHoursAgo, pageable);

            if (results.hasContent()) {
                String foundUuid = results.getContent().get(0).getIdentificador();
                log.info("Conversacion encontrada en rango 5h para idPlatform={}: {}", idPlatform, foundUuid);
                return new ConversationResolution(foundUuid, false);
            }
        }

        // Prioridad 3: Crear nueva conversacion
        String newUuid = UUID.randomUUID().toString();
        // When neither earlier rule applies, a random UUID starts a new conversation; a null user,
        // phone or channel is stored as an empty string.
        log.info("Creando nueva conversacion V3 con UUID: {}", newUuid);

        Conversacion newConversation = new Conversacion();
        newConversation.setIdentificador(newUuid);
        newConversation.setUsuario(usuario != null ? usuario : "");
        newConversation.setNumero_celular(idPlatform != null ? idPlatform : "");
        newConversation.setCanal(canal != null ? canal : "");
        newConversation.setFecha(utilLhia.fechaEcuador());
        newConversation.setRoles(rolDAO.findByDescripcion("ASISTENTE").get());

        conversacionDAO.save(newConversation);

        return new ConversationResolution(newUuid, true);
    }

    /**
     * Adds one message to an existing conversation and skips empty roles. For an unknown
     * identifier it creates the conversation with the ASISTENTE role and a single system row
     * holding textSystem; the passed role and message are not stored in that case.
     */
    public void guardarConversacion(String identificador, String usuario, String rol, String mensaje, double score, int prompts, String pregunta, String idPlatform, String platform) {
        if (conversacionDAO.existsByIdentificador(identificador)) {
            if (!rol.isEmpty()) {
                ConversacionDetalle conversacion_detalle = new ConversacionDetalle();
                conversacion_detalle.setRol(rol);
                conversacion_detalle.setMensaje(mensaje);
                conversacion_detalle.setScore(score);
                conversacion_detalle.setTokens(prompts);
                conversacion_detalle.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
                conversacion_detalle.setFecha(utilLhia.fechaEcuador());
                conversacion_detalle.setPregunta(pregunta);
                conversacionDetalleDAO.save(conversacion_detalle);
            }
        } else {
            Conversacion newConversatio = new Conversacion();
            ConversacionDetalle conversacion_detalle = new ConversacionDetalle();
            newConversatio.setUsuario(usuario);
            newConversatio.setIdentificador(identificador);

            newConversatio.setNumero_celular(idPlatform);
            newConversatio.setCanal(platform);

            newConversatio.setFecha(utilLhia.fechaEcuador());
            newConversatio.setRoles(rolDAO.findByDescripcion("ASISTENTE").get());

            Conversacion aux = conversacionDAO.save(newConversatio);

            conversacion_detalle.setRol("system");
            conversacion_detalle.setScore(0);
            conversacion_detalle.setMensaje(textSystem);
            conversacion_detalle.setTokens(0);
            conversacion_detalle.setId_conversacion(aux);
            conversacion_detalle.setFecha(utilLhia.fechaEcuador());
            conversacion_detalle.setPregunta("");
            conversacionDetalleDAO.save(conversacion_detalle);

        }
    }

    // Responder con LLM
    public ResponseRobot answerOpenAiForProducts(List<ConversacionUsuario> listConversation, String idPlatform) {
        boolean isActivePromotion = false;
        String recommendationUser = "";

        // The model is asked with the full history; the reply is then checked in a fixed order, so
        // a mention of "asesor" wins over every product rule.
        String textAnswerIA = openAiRepository.answerOpenAi(listConversation, 150);

        // 1. si menciona asesor
        if (utilLhia.containsAny(textAnswerIA, "asesor")) {
            return utilLhia.createDefaultResponse("REDIRECT_ASESOR");
        }

        // 2. busqueda de la recomendacion guardada del usuario (PROMOCION)
        if (idPlatform != null) {
            // A stored recommendation of exactly "PROMOCION" for this idPlatform turns on
            // promotion mode even when the reply does not mention it.
            Optional<ProductRecommendation> productRecommendationFind = productRecommendationRepository.findById(idPlatform);
            if (productRecommendationFind.isPresent()) {
                recommendationUser = productRecommendationFind.get().getRecommendation() != null ? productRecommendationFind.get().getRecommendation() : "";
            }
        }

        if (utilLhia.containsAny(textAnswerIA, "PROMOCION") || recommendationUser.equals("PROMOCION")) {
            isActivePromotion = true;
            // The marker is removed and re-added as a prefix: "Disponemos de PROMOCION cocinas"
            // becomes "Producto Categoria: PROMOCION Disponemos de  cocinas" before the keyword
            // checks below.
            String newTextFormat = textAnswerIA.replace("PROMOCION", "");
            textAnswerIA = "Producto Categoria: PROMOCION " + newTextFormat;
        }

        // 3. listar producto
        if (utilLhia.containsAny(textAnswerIA, "listar producto", "listar_producto", "Disponemos")) {
            // List keywords are tested before single-product ones, so a reply containing both
            // "Disponemos" and "disponible" is treated as a list; ten candidates are fetched and
            // at most three are returned.
            return handleProductListResponse(textAnswerIA, 10, 3, isActivePromotion);  // Maneja la lógica de listar productos
        }

        // 4. producto especifico
        if (utilLhia.containsAny(textAnswerIA, "producto encontrado", "producto_encontrado", "product_encontrado", "disponible", "Disponible")) {
            // Only one candidate is fetched when the reply names a single product.
            return handleSingleProductResponse(textAnswerIA, 1);  // Maneja la lógica de un solo producto encontrado
        }

        // 5. respuesta por defecto
        return utilLhia.createDefaultResponse(textAnswerIA);
    }

    private ResponseRobot handleProductListResponse(String text, int amount, int limit, boolean isActivePromotion) {
        // The vector search uses the lower-cased model reply as its query, not the user's
        // question.
        ResponseEntity<RespuestaVector> responseResponseVector = milvusRepository.respondePreguntasMilvusCollectionV2(text.toLowerCase(), amount);
        List<ProductVectorial> productos = productVectorMapper.transformarRespuestaALista(responseResponseVector.getBody().getContenido());

        if (isActivePromotion) {
            // In promotion mode products are ordered by category in reverse natural order before
            // the cut to the limit, so categories later in that order come first.
            productos = productos.stream()
                    .sorted(Comparator.comparing(ProductVectorial::getProductCategory).reversed())
                    .collect(Collectors.toList());
        }

        log.info("Total Products: {}", productos.size());

        // Keeps at most limit products: seven results with limit 3 give three, two results give
        // two, none give an empty list.
        List<ProductVectorial> productosTemp = productos.subList(0, Math.min(limit, productos.size()));
        return utilLhia.getResponseRobotOfListProduct(text, productosTemp);
    }

    private ResponseRobot handleSingleProductResponse(String text, int amount) {
        ResponseEntity<RespuestaVector> responseResponseVector = milvusRepository.respondePreguntasMilvusCollectionV2(text.toLowerCase(), amount);
        List<ProductVectorial> productos = productVectorMapper.transformarRespuestaALista(responseResponseVector.getBody().getContenido());
        return getResponseRobotOfProduct(text, productos);
    }

    public ResponseRobot getResponseRobotOfProduct(String question, List<ProductVectorial> secciones) {
        try {
            StringBuilder resultadoBusqueda = new StringBuilder();
            // The text lists title and price of every product found, but only the first product is
            // put in the returned list.
            resultadoBusqueda.append("Disponemos de: \n");
            for (ProductVectorial seccion : secciones) {
                resultadoBusqueda
                        .append(seccion.getTitulo()).append("\n")
                        .append("Precio: " + seccion.getPrecio() + "\n\n");
            }

            ResponseRobot responseR = new ResponseRobot();
            // No products gives a fixed apology text with an empty list; any exception while
            // building the reply yields the same text through createDefaultResponse.
            if (secciones.size() == 0) {
                responseR.setResponse("No disponemos de ese producto por el momento, pero puedes consultar sobre otro que te interese.");
                responseR.setListProductVectorial(new ArrayList<>());
            } else {
                List<ProductVectorial> newLisstSecciones = new ArrayList<>();
                ProductVectorial productVectorial = secciones.get(0);
                newLisstSecciones.add(productVectorial);
                responseR.setResponse(resultadoBusqueda.toString());
                responseR.setListProductVectorial(newLisstSecciones);
            }

            return responseR;
        } catch (Exception e) {
            log.info("Error al obtener lista de productos o producto:" + e.getMessage());

            return utilLhia.createDefaultResponse("No disponemos de ese producto por el momento, pero puedes consultar sobre otro que te interese.");
        }
    }
    // endregion
}
