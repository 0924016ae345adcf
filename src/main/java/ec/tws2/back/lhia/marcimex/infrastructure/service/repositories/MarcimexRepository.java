/*
 * Declares answering a LhiaRequest with a ResponseRobot, plus token and usage statistics over Date
 * ranges. It also covers starting and recording activity on conversations, listing Actividad
 * options as a list or a page, and resolving a conversation by uuid. Some methods wrap results in
 * ResponseEntity<?> while others return domain objects directly, so error reporting differs by
 * method.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ConversationResolution;
import ec.tws2.back.lhia.marcimex.models.data.LhiaRequest;
import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;
import ec.tws2.back.lhia.marcimex.models.data.TemasConsumo;
import ec.tws2.back.lhia.marcimex.models.data.UsuariosConsumo;
import ec.tws2.back.lhia.marcimex.models.entity.Actividad;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;

public interface MarcimexRepository {
    ResponseRobot findProductsByQuestion(LhiaRequest request);
    void generateNumTokens();
    /**
     * Returns the token total for the fechaInicio to fechaFin range as a primitive int, which
     * cannot be null.
     */
    int obtenerTokens(Date fechaInicio, Date fechaFin);
    List<UsuariosConsumo> obtenerlistadoUsuarios(Date fechaInicio, Date fechaFin);
    ResponseEntity<?> startConversacion(String username, String name, String sector, String phone, String custoomerType);
    ResponseEntity<?> actividadConversacion(String username, Long actividadId, String atencion,String resultado);
    List<TemasConsumo> obtenerTemas(Date fechaInicio, Date fechaFin, String type);
    /**
     * Declares ParseException, InterruptedException and ExecutionException, so callers must handle
     * parsing failures as well as interrupted or failed asynchronous work.
     */
    List<Actividad> listadoActividadOpciones(Long actividadId, Date fechaInicio, Date fechaFin) throws ParseException, InterruptedException, ExecutionException;
    /**
     * The paged variant takes page and size as plain ints instead of a Pageable, returns a Spring
     * Page, and declares the same three checked exceptions.
     */
    Page<Actividad> listadoActividadOpcionesPaginado(Long actividadId, Date fechaInicio, Date fechaFin, int page, int size) throws ParseException, InterruptedException, ExecutionException;
    String getIdentificationLastConversation(String identificacion);
    /**
     * Has the same signature as the method on ConversationRepository; the String lookup above it
     * takes the same identificacion.
     */
    Optional<Conversacion> getConversationByIdentificationLast(String identificacion);
    /**
     * Takes all four inputs as Strings and bundles the outcome into a ConversationResolution.
     */
    ConversationResolution resolveConversationUuidV3(String uuid, String opcion, String resultado, String tipoConsulta);
}
