/*
 * Two jobs run each hour, and both are registered only when the prod profile is active. At minute
 * 55 one calls the order facade to process invoiced orders, and at minute 0 the other calls the
 * assignment facade. Each job logs its start and end, and logs only the exception message on
 * failure without rethrowing.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.scheduled;

import ec.tws2.back.lhia.marcimex.infrastructure.facade.MarcimexOrderFacade;
import ec.tws2.back.lhia.marcimex.infrastructure.facade.ScheduleAssignmentFacade;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Profile("prod")
@Slf4j
@Component
@AllArgsConstructor
public class OrdersScheduler {

    private final MarcimexOrderFacade marcimexOrderFacade;
    private final ScheduleAssignmentFacade scheduleAssignmentFacade;

    /**
     * Cron fields are second, minute, hour, day, month and weekday, so this fires at second 0 of
     * minute 55 of every hour.
     */
    @Scheduled(cron = "0 55 * * * *", zone = "America/Guayaquil")
    public void processEstablishmentPurchasedInvoiced() {
        try {
            log.info("Inicio Tarea [processEstablishmentPurchasedInvoiced]");
            this.marcimexOrderFacade.getYesterdayInvoicedOrdersExecute();
            log.info("Finaliza Tarea [processEstablishmentPurchasedInvoiced]");
        } catch (Exception e) {
            log.error("Error al ejecutar tarea [processEstablishmentPurchasedInvoiced]: " + e.getMessage());
        }
    }

    /**
     * Fires at the top of every hour, five minutes after the order job.
     */
    @Scheduled(cron = "0 0 * * * *", zone = "America/Guayaquil")
    public void processRedirectConversations() {
        try {
            log.info("Inicio Tarea [processRedirectConversations]");
            this.scheduleAssignmentFacade.executerAssignation();
            log.info("Finaliza Tarea [processRedirectConversations]");
        } catch (Exception e) {
            log.error("Error al ejecutar tarea [processRedirectConversations]: " + e.getMessage());
        }
    }

}
