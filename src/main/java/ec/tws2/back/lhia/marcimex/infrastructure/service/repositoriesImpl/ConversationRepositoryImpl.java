/*
 * Serves conversation data from ConversacionDAO, with ActivityRepository, CampaignRepository and
 * RolDao supplying activities, campaign tags and roles. startConversacion reuses the conversation
 * stored under a request's identification, or builds and saves a new one. Only a new conversation
 * is matched to a campaign tag and registered with it. getIdentificationLastConversationHistory
 * takes the first conversation the history query returns and flattens its activities into one
 * text. assignIteratingAgent marks loaded conversations as assigned to an agent inside one
 * transaction, and the remaining methods pass straight through to the DAO or wrap its result.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.UtilLhia;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.RolDao;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ActivityRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.CampaignRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ConversationRepository;
import ec.tws2.back.lhia.marcimex.models.data.ConversationHistory;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.Actividad;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.request.StartConversationRequest;
import ec.tws2.back.lhia.marcimex.models.response.StartConversationResponse;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConversationRepositoryImpl implements ConversationRepository {

   private static final Logger log = LoggerFactory.getLogger(ConversationRepositoryImpl.class);

 @Autowired
 private ConversacionDAO conversacionDAO;
  @Autowired
  private  ActivityRepository activityRepository;
  @Autowired
  private CampaignRepository campaignRepository;
   @Autowired
  private RolDao rolDAO;
  /**
   * Helper instance whose only use here is stamping new conversations with fechaEcuador().
   */
  UtilLhia utilLhia = new UtilLhia();

  @Override
  public ResponseEntity<ResponseResult<?>> getIdentificationLastConversationHistory(
      ConversationHistory conversationHistory) {
    try {
      // A first page of size one keeps only the first row in the DAO query's ordering, so the
      // activities of just one conversation are read.
      Pageable pageable = PageRequest.of(0, 1);
      Page<Conversacion> resultHistoryConversation = conversacionDAO.findHistoryConversation(
          conversationHistory.getIdPlatform(),
          conversationHistory.getPlatform(),
          pageable
      );
      if (resultHistoryConversation.hasContent()) {
        Conversacion lastConversation = resultHistoryConversation.getContent().get(0);
        List<Actividad> listActivity = activityRepository.listActivity(lastConversation.getId_conversacion());

        // A conversation with no activities answers OK with an empty body, the same answer given
        // when no conversation matches at all.
        if (listActivity.isEmpty()) {
          return TransactionCustom.ok("OK","");
        }

        // An activity whose question text equals "BOT" contributes its answer text unchanged; any
        // other activity becomes a fixed header plus its date reformatted by convertDateFormat.
        // The pieces are joined with no separator, so any line breaks must already be inside the
        // answer texts.
        String data = listActivity.stream()
            .map(activity ->

                "BOT".equals(activity.getTexto_pregunta())
                    ? activity.getTexto_respuesta()
                    : String.format("USER \ud83d\udc64\ud83d\udcac:\nMENSAJE:\nAsesor\nFECHA:%s",
                    convertDateFormat(activity.getFecha().toString()))


            )
            .collect(Collectors.joining());

        return TransactionCustom.ok("OK", data);

      }

    } catch (Exception e) {
      log.error("Error al obtener historial de conversaci\u00f3n: {}",e.getMessage());
      return TransactionCustom.error("Error al obtener historial de conversaci\u00f3n.");
    }
    return TransactionCustom.ok("OK","");
  }


  @Override
  public Map<String, Long> getUniqueUserCount(Date startDate, Date endDate) {
    // The count is returned under the single key "userCount" rather than as a bare number.
    Long uniqueUserCount = conversacionDAO.getUniqueUserCount(startDate, endDate);
    Map<String, Long> result = new HashMap<>();
    result.put("userCount", uniqueUserCount);
    return result;
  }


  /**
   * Only the first 19 characters are read, so a fractional-seconds suffix such as ".0" from
   * Timestamp.toString() is dropped. The year-first date is rewritten day-first and the time is
   * kept. A string shorter than 19 characters throws StringIndexOutOfBoundsException, and any
   * other shape throws DateTimeParseException.
   */
  public static String convertDateFormat(String dateStr){
    DateTimeFormatter inputFormatter  = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    LocalDateTime dateTime = LocalDateTime.parse(dateStr.substring(0, 19),inputFormatter);
    DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    return dateTime.format(outputFormatter);
  }

  @Override
  public ResponseEntity<?> startConversacion(StartConversationRequest request) {
    Optional<Conversacion> existingConversation = conversacionDAO.findByIdentificador(request.getIdentification());

    // orElseGet runs the build-and-save supplier only when no conversation exists, so an existing
    // row is never overwritten. A missing role throws from the builder before anything is saved.
    Conversacion conversation = existingConversation.orElseGet(() -> {
      Conversacion newConversation = buildConversationFromRequest(request);
      return conversacionDAO.save(newConversation);
    });

    StartConversationResponse response = buildBaseResponse(conversation);

    // Tag matching uses the request's initial message and runs only for a newly created
    // conversation; for an existing one the response carries the id and no canal code.
    if (existingConversation.isEmpty()) {
      campaignRepository.findMostRelevantByName(request.getMessageInitial())
          .ifPresent(tag -> {
            // The new conversation's id is converted to BigDecimal for the tag registration. The
            // tag's canal code is copied into the response only when a tag is found.
            campaignRepository.registerConversationWithTag(
                tag.getId(),
                BigDecimal.valueOf(conversation.getId_conversacion().longValue()));

            response.setCanalCode(tag.getCanal().getCanalCode());
          });
    }

    return TransactionCustom.ok(response);
  }

  private Conversacion buildConversationFromRequest(StartConversationRequest request) {
    Conversacion conversation = new Conversacion();
    conversation.setUsuario(request.getUser());
    conversation.setIdentificador(request.getIdentification());
    // A null platform id is replaced by a fixed digit string, so the phone number field is never
    // null.
    conversation.setNumero_celular(Optional.ofNullable(request.getPlatformId()).orElse("9999999999"));
    conversation.setCanal(request.getPlatform());

    // A null, empty or whitespace-only initial message is stored as null; otherwise the trimmed
    // text is stored.
    String message = (request.getMessageInitial() != null && !request.getMessageInitial().trim().isEmpty())
        ? request.getMessageInitial().trim()
        : null;
    conversation.setMessageInitial(message);

    // The role is looked up by its description, and an unknown description throws
    // IllegalArgumentException.
    conversation.setRoles(rolDAO.findByDescripcion(request.getRol())
        .orElseThrow(() -> new IllegalArgumentException("Role not found")));

    conversation.setFecha( utilLhia.fechaEcuador());

    return conversation;
  }

  private StartConversationResponse buildBaseResponse(Conversacion conversation) {
    StartConversationResponse response = new StartConversationResponse();
    response.setIdConversation(conversation.getId_conversacion());
    return response;
  }

  @Override
  public Optional<Conversacion> findByIdentificador(String identificador) {
    return conversacionDAO.findByIdentificador(identificador);
  }


  @Override
  @Transactional
  public int assignIteratingAgent(List<Long> ids) {
    // Null or empty input returns 0 without touching the database.
    if (ids == null || ids.isEmpty()) {
      return 0;
    }

    // One timestamp is taken before the loop, so every conversation assigned in this call gets the
    // same assignment time.
    LocalDateTime now = LocalDateTime.now();
    // Ids with no matching row are absent from the result and are not counted.
    List<Conversacion> conversations = conversacionDAO.findAllById(ids);
    int updated = 0;

    for (Conversacion c : conversations) {
      // Only a Boolean.TRUE flag counts as already assigned, so null and false conversations are
      // both assigned. The returned count covers only the newly assigned ones.
      if (Boolean.TRUE.equals(c.getAsignadoAgente())) {
        continue; // evita reasignar
      }
      c.setAsignadoAgente(true);
      c.setFechaAsignacionAgente(now);
      updated++;
    }

    // saveAll receives every loaded conversation, skipped ones included, within the same
    // transaction as the changes.
    conversacionDAO.saveAll(conversations);
    return updated;
  }

  @Override
  public Conversacion save(Conversacion conversacion) {
    return conversacionDAO.save(conversacion);
  }

  @Override
  public Optional<Conversacion> getConversationByIdentificationLast(String idPlatform) {
    // The same size-one page approach returns the first row the DAO query finds for this phone
    // number, or empty when none matches.
    Pageable pageable = PageRequest.of(0, 1);
    Page<Conversacion> resultConversation = conversacionDAO.findLastByNumeroCelular(
        idPlatform,
        pageable);

    if (resultConversation.hasContent()) {
      return Optional.of(resultConversation.getContent().get(0));
    }
    return Optional.empty();
  }


}
