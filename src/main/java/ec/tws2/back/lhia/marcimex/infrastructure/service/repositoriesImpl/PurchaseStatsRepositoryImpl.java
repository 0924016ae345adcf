/*
 * Purchase statistics and user purchase detail queries for a date range. Every method widens the
 * range to whole days, from the start of the first day to LocalTime.MAX on the last day, so a
 * range whose start and end are the same day covers that full day. getTotalPurchases and
 * getTotalPurchasesStarted load the purchases and count their flags in memory. The hour range,
 * daily summary, payment method and redirect methods return the DAO's projections unchanged apart
 * from logging. The CSV and paged methods read the user purchase detail view, newest last
 * interaction first.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.PurchaseDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.UserPurchaseDetailViewDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PurchaseStatsRepository;
import ec.tws2.back.lhia.marcimex.models.dto.PurchaseStatsDTO;
import ec.tws2.back.lhia.marcimex.models.dto.PurchasesDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseByPaymentMethodProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseDailySummaryProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseHourRangeProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.RedirectSummaryProjection;
import ec.tws2.back.lhia.marcimex.models.view.UserPurchaseDetailView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class PurchaseStatsRepositoryImpl implements PurchaseStatsRepository {

    private static final Logger log = LoggerFactory.getLogger(PurchaseStatsRepositoryImpl.class);

    private final PurchaseDAO purchaseDAO;
    private final UserPurchaseDetailViewDAO userPurchaseDetailViewDAO;

    public PurchaseStatsRepositoryImpl(PurchaseDAO purchaseDAO, UserPurchaseDetailViewDAO userPurchaseDetailViewDAO) {
        this.purchaseDAO = purchaseDAO;
        this.userPurchaseDetailViewDAO = userPurchaseDetailViewDAO;
    }


    /**
     * Returns three buckets in a fixed order (started, completed, invoiced), each with a key, a
     * label, a description and a count derived from the same list of purchases.
     */
    @Override
    public List<PurchasesDTO> getTotalPurchases(LocalDate start, LocalDate end) {
        List<PurchasesDTO> listPurchases = new ArrayList<>();
        log.info("Consultando compras iniciadas entre {} y {}", start, end);
        // Buscar todas las compras en el rango de fechas
        List<Purchase> purchases = purchaseDAO.findAllInRange(
                start.atStartOfDay(),
                end.atTime(LocalTime.MAX)
        );
        log.info("Se recuperaron {} compras en el rango proporcionado", purchases.size());
        // Contar compras completadas y facturadas
        long completed = purchases.stream()
                .filter(p -> Boolean.TRUE.equals(p.getCompleted()))
                .count();

        long invoiced = purchases.stream()
                .filter(p -> Boolean.TRUE.equals(p.getInvoiced()))
                .count();

        // Anything not flagged completed lands here, including purchases whose completed flag is
        // null.
        long notCompletedAll = purchases.size() - completed;
        // The completed bucket leaves out the invoiced count. For example, 10 purchases with 6
        // completed and 4 invoiced give started 4, completed 2 and invoiced 4.
        long completedAll = completed - invoiced;

        listPurchases.add(new PurchasesDTO("started", "Iniciados", "Carritos iniciados", notCompletedAll));
        listPurchases.add(new PurchasesDTO("completed", "Completados", "Carritos completados", completedAll));
        listPurchases.add(new PurchasesDTO("invoiced", "Facturados", "Carritos que ya fueron facturados", invoiced));

        return listPurchases;
    }

    /**
     * Unlike getTotalPurchases, this only counts purchases whose completed flag is explicitly true
     * or false.
     */
    @Override
    public PurchaseStatsDTO getTotalPurchasesStarted(LocalDate start, LocalDate end) {
        log.info("Consultando compras iniciadas entre {} y {}", start, end);
        // Buscar todas las compras en el rango de fechas
        List<Purchase> purchases = purchaseDAO.findAllInRange(
                start.atStartOfDay(),
                end.atTime(LocalTime.MAX)
        );
        log.info("Se recuperaron {} compras en el rango proporcionado", purchases.size());
        // Contar compras completadas y no completadas
        long completed = purchases.stream()
                .filter(p -> Boolean.TRUE.equals(p.getCompleted()))
                .count();
        long notCompleted = purchases.stream()
                .filter(p -> Boolean.FALSE.equals(p.getCompleted()))
                .count();
        // Purchases with a null completed flag fall in neither count, so started can be smaller
        // than the number of rows loaded. For example, 10 rows with 6 true, 3 false and 1 null
        // give started 9.
        long started = completed + notCompleted;
        log.info("Total compras iniciadas: {}, Completadas: {}, No completadas: {}", started, completed, notCompleted);
        // Crear y retornar el DTO con las estadísticas calculadas
        return new PurchaseStatsDTO(started, completed, notCompleted);
    }


    @Override
    public List<PurchaseHourRangeProjection> getPurchasesByHourRange(LocalDate start, LocalDate end) {
        log.info("Consultando compras agrupadas por rango horario entre {} y {}", start, end);
        // The grouping by hour happens in the DAO query; here only the day bounds are built and
        // the row count is logged.
        List<PurchaseHourRangeProjection> result = purchaseDAO.getPurchasesByHourRange(start.atStartOfDay(), end.atTime(LocalTime.MAX));
        log.info("Se encontraron {} registros de compras por rango horario", result.size());
        return result;
    }

    @Override
    public List<PurchaseDailySummaryProjection> getDailySummaryProjection(LocalDate start, LocalDate end) {
        LocalDateTime startDateTime = start.atStartOfDay();
        LocalDateTime endDateTime = end.atTime(LocalTime.MAX);
        log.info("Consultando resumen diario de compras entre {} y {}", startDateTime, endDateTime);
        // Each projection row is one day's aggregate as produced by the DAO, and the list is
        // returned without change.
        List<PurchaseDailySummaryProjection> summaryList = purchaseDAO.getDailySummaryProjection(startDateTime, endDateTime);
        log.info("Resumen diario obtenido con {} registros", summaryList.size());
        return summaryList;
    }

    @Override
    public List<PurchaseByPaymentMethodProjection> getPurchasesByPaymentMethod(LocalDate start, LocalDate end) {
        LocalDateTime startDateTime = start.atStartOfDay();
        LocalDateTime endDateTime = end.atTime(LocalTime.MAX);
        log.info("Consultando compras por método de pago entre {} y {}", startDateTime, endDateTime);
        // The grouping by payment method is done by the DAO; this method only widens the dates and
        // logs the size.
        List<PurchaseByPaymentMethodProjection> result = purchaseDAO.getPurchasesByPaymentMethod(startDateTime, endDateTime);
        log.info("Se encontraron {} registros de compras agrupadas por método de pago", result.size());
        return result;
    }

    @Override
    public RedirectSummaryProjection getRedirectConversationToAsesor(LocalDate start, LocalDate end) {
        LocalDateTime startDateTime = start.atStartOfDay();
        LocalDateTime endDateTime = end.atTime(LocalTime.MAX);
        log.info("Consultando redirecciones de conversación a asesor entre {} y {}", startDateTime, endDateTime);
        // The DAO returns a single aggregate row rather than a list, and it may be null.
        RedirectSummaryProjection summary = purchaseDAO.getRedirectConversationToAsesor(startDateTime, endDateTime);
        // A null summary is only logged as a warning and is still returned as null, so callers
        // must handle that case.
        if (summary != null) {
            log.info("Redirecciones encontradas: total={}, redirigidas={}", summary.getTotalPurchase(), summary.getPurchaseWithRedirectAsesor());
        } else {
            log.warn("No se obtuvo resumen de redirecciones para el rango especificado.");
        }
        return summary;
    }

    /**
     * Recupera la lista completa de detalles de compras de usuario para la generación de un reporte CSV,
     * ordenada por fecha de última interacción descendente.
     */
    @Override
    public List<UserPurchaseDetailView> findUserPurchaseCSV(LocalDate start, LocalDate end) {
        LocalDateTime startDateTime = start.atStartOfDay();
        LocalDateTime endDateTime = end.atTime(LocalTime.MAX);
        log.info("Consultando detalles de compras de usuario (formato CSV) entre {} y {}", startDateTime, endDateTime);
        // Se utiliza un metodo que retorna directamente el contenido de la vista que contiene los datos indicados para este reporte en CSV
        List<UserPurchaseDetailView> result = userPurchaseDetailViewDAO.findByLastInteractionDateBetweenOrderByLastInteractionDateDesc(startDateTime, endDateTime);
        log.info("Se encontraron {} registros de detalle de compras de usuario para exportar a CSV", result.size());
        return result;
    }

    /**
     * Recupera una página de ítems de compras de usuario desde la vista 'UserPurchaseDetailView',
     * ordenada por fecha de última interacción descendente.
     */
    @Override
    public Page<UserPurchaseDetailView> findUserPurchaseItem(LocalDate start, LocalDate end, Pageable pageable) {
        LocalDateTime startDateTime = start.atStartOfDay();
        LocalDateTime endDateTime = end.atTime(LocalTime.MAX);
        log.info("Consultando ítems de detalle de compras de usuario entre {} y {} - Página: {}, Tamaño: {}", startDateTime, endDateTime, pageable.getPageNumber(), pageable.getPageSize());
        // Keeps the caller's page number and size but replaces any sort they sent with
        // lastInteractionDate descending. For example, page 2 of size 20 with a sort by name
        // becomes page 2 of size 20 sorted by lastInteractionDate descending.
        PageRequest pageableUpdate = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), Sort.by(Sort.Direction.DESC, "lastInteractionDate"));
        Page<UserPurchaseDetailView> page = userPurchaseDetailViewDAO.findByLastInteractionDateBetween(startDateTime, endDateTime, pageableUpdate);
        // Logged at debug level, so these totals do not appear at info level.
        log.debug("Total elementos encontrados: {}, Total páginas: {}", page.getTotalElements(), page.getTotalPages());
        return page;
    }
}
