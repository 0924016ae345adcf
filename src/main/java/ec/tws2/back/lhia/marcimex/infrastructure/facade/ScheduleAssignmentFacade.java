/*
 * Decides when and which conversations are handed to a human advisor, and manages the per-weekday
 * schedule rows that govern it. executerAssignation checks today's schedule and its start time,
 * then startAssignation pulls recent candidates from the last-purchase view, loads their
 * Conversacion rows in one batch, sends each unassigned one to the conversation-state API and
 * marks only the successfully sent ones as assigned. getScheduleAssignmentList and
 * updateScheduleAssignment read and edit the schedule rows, whose startTime, hoursRange and active
 * values shape the next run.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.facade;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.PurchaseUtils;
import ec.tws2.back.lhia.marcimex.infrastructure.client.MetaMarciApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ConversationLastPurchaseRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ConversationRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.TScheduleAssignmentRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.ScheduleAssignmentDto;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.entity.TScheduleAssignment;
import ec.tws2.back.lhia.marcimex.models.request.MetaMarciRequest;
import ec.tws2.back.lhia.marcimex.models.request.UpdateScheduleAssignmentRequest;
import ec.tws2.back.lhia.marcimex.models.view.ConversationLastPurchaseView;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Asignación de conversaciones a asesores según el horario del día.
 *
 * <p>Regla: cada hora (OrdersScheduler) se busca el horario activo del día
 * (1 = lunes ... 7 = domingo); si existe y la hora actual ya alcanzó su hora de inicio, se toman
 * las conversaciones de la vista {@code view_conversation_last_purchase} de las últimas
 * {@code hoursRange} horas, se envía cada una no asignada aún al API de estado de
 * conversación (evento REDIRECT_ASESOR) y las enviadas con éxito se marcan asignadas
 * ({@code asignado_agente}), de modo que una segunda ejecución no las vuelve a enviar.</p>
 */
@Service
public class ScheduleAssignmentFacade {

    private static final Logger log = LoggerFactory.getLogger(ScheduleAssignmentFacade.class);

    /** Las conversaciones se toman hasta el momento actual (sin desfase). */
    private static final int OFFSET_HOURS = 0;

    private final TScheduleAssignmentRepository scheduleAssignmentRepository;
    private final ConversationLastPurchaseRepository conversationLastPurchaseRepository;
    private final ConversationRepository conversationRepository;
    private final ConversacionDAO conversacionDAO;
    private final MetaMarciApiClient metaMarciApiClient;

    public ScheduleAssignmentFacade(TScheduleAssignmentRepository scheduleAssignmentRepository,
                                    ConversationLastPurchaseRepository conversationLastPurchaseRepository,
                                    ConversationRepository conversationRepository,
                                    ConversacionDAO conversacionDAO,
                                    MetaMarciApiClient metaMarciApiClient) {
        this.scheduleAssignmentRepository = scheduleAssignmentRepository;
        this.conversationLastPurchaseRepository = conversationLastPurchaseRepository;
        this.conversationRepository = conversationRepository;
        this.conversacionDAO = conversacionDAO;
        this.metaMarciApiClient = metaMarciApiClient;
    }

    /**
     * Tarea programada: asigna si el horario activo de hoy cubre la hora actual.
     *
     * @return número de conversaciones asignadas
     */
    public int executerAssignation() {
        LocalDateTime now = LocalDateTime.now();
        // DayOfWeek.getValue gives Monday 1 through Sunday 7, so the cast to short never loses
        // information.
        short today = (short) now.getDayOfWeek().getValue();

        Optional<TScheduleAssignment> schedule = scheduleAssignmentRepository.findScheduleAssignmentForDay(today);
        if (schedule.isEmpty()) {
            log.info("Sin horario de asignacion activo para el dia {}", today);
            return 0;
        }

        TScheduleAssignment scheduleToday = schedule.get();
        // Only the time of day is compared and isBefore is strict: with a start of 08:00, a run at
        // 07:30 returns 0 while runs at 08:00 or later that day proceed, since no end time is
        // checked.
        if (now.toLocalTime().isBefore(scheduleToday.getStartTime())) {
            log.info("Horario del dia {} inicia a las {}: aun no se asigna", today, scheduleToday.getStartTime());
            return 0;
        }

        // The schedule's hoursRange sets how far back candidates are taken, e.g. 24 covers the
        // previous day.
        return startAssignation(scheduleToday.getHoursRange());
    }

    /**
     * Envía a asesor las conversaciones de las últimas {@code hoursRange} horas que aún no están asignadas.
     *
     * @param hoursRange ventana de horas hacia atrás (p. ej. 72 en /scheduleAssignment/test)
     * @return número de conversaciones asignadas
     */
    public int startAssignation(int hoursRange) {
        // With OFFSET_HOURS at 0 the window ends at the present moment; both numbers are handed to
        // the repository query as they are.
        List<ConversationLastPurchaseView> candidates =
                conversationLastPurchaseRepository.findConversationLastPurchase(OFFSET_HOURS, hoursRange);
        if (candidates.isEmpty()) {
            log.info("Sin conversaciones para asignar en las ultimas {} horas", hoursRange);
            return 0;
        }

        // One batch lookup instead of a query per candidate; the merge function keeps the first
        // entity if an id repeats, so toMap does not throw on duplicates, and candidates with no
        // stored row are simply absent from the map.
        Map<Long, Conversacion> conversations = conversacionDAO.findAllById(
                        candidates.stream().map(ConversationLastPurchaseView::getConversationId).collect(Collectors.toList()))
                .stream()
                .collect(Collectors.toMap(Conversacion::getId_conversacion, Function.identity(), (a, b) -> a));

        List<Long> sentIds = new ArrayList<>();
        for (ConversationLastPurchaseView candidate : candidates) {
            Conversacion conversation = conversations.get(candidate.getConversationId());
            // Skipping already-flagged conversations is what keeps a rerun over an overlapping
            // window from sending them again; a null flag counts as not assigned.
            if (conversation != null && Boolean.TRUE.equals(conversation.getAsignadoAgente())) {
                continue;
            }

            // When no Conversacion row was found, the view's numeric id, as text, is sent as the
            // conversation identifier and no initial message is sent.
            MetaMarciRequest request = MetaMarciRequest.builder()
                    .conversationId(conversation != null
                            ? conversation.getIdentificador() : String.valueOf(candidate.getConversationId()))
                    .callbackId(candidate.getPlatformId())
                    .nick(candidate.getNick())
                    .initialMessage(conversation != null ? conversation.getMessageInitial() : null)
                    .event(PurchaseUtils.EVENT_REDIRECT_ASESOR)
                    .tipo(candidate.getPlatform())
                    .build();

            // A false return leaves the conversation unmarked, so it is offered again on the next
            // run while it stays inside the window.
            if (metaMarciApiClient.updateStateConversation(request)) {
                sentIds.add(candidate.getConversationId());
            } else {
                log.warn("No se pudo enviar a asesor la conversacion {}", candidate.getConversationId());
            }
        }

        // Only ids whose send succeeded are marked; the method returns the repository's count
        // rather than sentIds.size(), and both are logged so any gap between them shows.
        int assigned = conversationRepository.assignIteratingAgent(sentIds);
        log.info("Asignacion de conversaciones ({} h): candidatas={}, enviadas={}, asignadas={}",
                hoursRange, candidates.size(), sentIds.size(), assigned);
        return assigned;
    }

    public List<ScheduleAssignmentDto> getScheduleAssignmentList() {
        // Sorts ascending by day number, then by start time, placing nulls of either field last,
        // so the list order does not depend on storage order.
        return scheduleAssignmentRepository.listScheduleAssignment().stream()
                .sorted(Comparator.comparing(TScheduleAssignment::getDayOfWeek, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(TScheduleAssignment::getStartTime, Comparator.nullsLast(Comparator.naturalOrder())))
                .map(this::toDto)
                .collect(Collectors.toList());
    }

    /**
     * Overwrites startTime, hoursRange and active with the request's values as given, nulls
     * included, and leaves the id and day of week untouched; an unknown id yields an error
     * response rather than an exception.
     */
    public ResponseEntity<ResponseResult<?>> updateScheduleAssignment(Long id, UpdateScheduleAssignmentRequest request) {
        Optional<TScheduleAssignment> found = scheduleAssignmentRepository.findById(id);
        if (found.isEmpty()) {
            return TransactionCustom.error("Schedule assignment not found.");
        }

        TScheduleAssignment schedule = found.get();
        schedule.setStartTime(request.getStartTime());
        schedule.setHoursRange(request.getHoursRange());
        schedule.setActive(request.getActive());

        // The DTO is built from the saved entity, so the response shows what the repository
        // persisted.
        TScheduleAssignment saved = scheduleAssignmentRepository.save(schedule);
        log.info("Horario de asignacion {} actualizado: inicio={}, horas={}, activo={}",
                id, saved.getStartTime(), saved.getHoursRange(), saved.getActive());
        return TransactionCustom.ok("Schedule assignment updated.", toDto(saved));
    }

    /**
     * Shared by the list and the update response so both expose the same five fields.
     */
    private ScheduleAssignmentDto toDto(TScheduleAssignment schedule) {
        return ScheduleAssignmentDto.builder()
                .id(schedule.getId())
                .dayOfWeek(schedule.getDayOfWeek())
                .startTime(schedule.getStartTime())
                .hoursRange(schedule.getHoursRange())
                .active(schedule.getActive())
                .build();
    }
}
