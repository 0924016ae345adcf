package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversationLastPurchaseViewDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ConversationLastPurchaseRepository;
import ec.tws2.back.lhia.marcimex.models.view.ConversationLastPurchaseView;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Implementación de la búsqueda de conversaciones con trazabilidad de última compra.
 * Acepta offsets de tiempo flexibles y ventanas de búsqueda.
 */
@Service
@AllArgsConstructor
public class ConversationLastPurchaseRepositoryImpl implements ConversationLastPurchaseRepository {

    private static final Logger log =
            LoggerFactory.getLogger(ConversationLastPurchaseRepositoryImpl.class);

    /**
     * The view DAO is the only dependency and is supplied through the Lombok-generated
     * constructor.
     */
    private final ConversationLastPurchaseViewDAO conversationLastPurchaseViewDAO;

    /**
     * Busca registros cuya conversación ocurrió dentro de una ventana que termina hace {@code intervalHours} horas.
     *
     * @param intervalHours El offset principal (ej: 24 para ayer, 48 para anteayer).
     * @param ventanaHoras La amplitud del intervalo hacia atrás (ej: 10, 24, 72).
     */
    @Override
    public List<ConversationLastPurchaseView> findConversationLastPurchase(int intervalHours, int ventanaHoras) {

        // 1. Obtener la referencia de tiempo actual del sistema
        Instant now = Instant.now();

        // 2. Calcular los tiempos exactos restando horas
        // Límite Superior (Corte Principal): El registro debe ser más viejo que esto.
        Instant endInstant = now.minus(intervalHours, ChronoUnit.HOURS);

        // Límite Inferior (Frontera): El registro debe ser más nuevo que esto.
        Instant startInstant = endInstant.minus(ventanaHoras, ChronoUnit.HOURS);

        // 3. Convertir a LocalDateTime para compatibilidad JPA
        ZoneId zone = ZoneId.systemDefault();
        // Instants are converted with the JVM default zone, so the view's dates must be stored in
        // that same zone or the window shifts. Example: at 12:00 with intervalHours 24 and
        // ventanaHoras 10, the window runs from 02:00 to 12:00 the previous day. A negative
        // intervalHours moves the end into the future.
        LocalDateTime start = LocalDateTime.ofInstant(startInstant, zone);
        LocalDateTime end = LocalDateTime.ofInstant(endInstant, zone);

        log.info("Buscando registros antiguos (Antigüedad > {}h). Rango: {} hasta {}",
                intervalHours, start, end);

        // Whether the bounds are inclusive is decided by the DAO query.
        return conversationLastPurchaseViewDAO
                .findByConversationDateRange(start, end);
    }
}
