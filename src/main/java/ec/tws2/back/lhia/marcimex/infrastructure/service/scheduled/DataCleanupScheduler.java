/*
 * Runs daily at 02:00 in the America/Guayaquil zone and deletes, by id, each document file
 * returned by the repository query. The whole list is fetched first, then each row is deleted in
 * its own call. An exception stops the loop and is logged with only its message, so rows left
 * undeleted wait for the next run.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.scheduled;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.DocumentFileRepository;
import ec.tws2.back.lhia.marcimex.models.entity.DocumentFile;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@AllArgsConstructor
public class DataCleanupScheduler {

    private final DocumentFileRepository documentFileRepository;

    @Scheduled(cron = "0 0 2 * * *", zone = "America/Guayaquil")
    public void processDeleteDocumentFiles() {
        try {
            log.info("Inicio Tarea [processDeleteDocumentFiles]");
            for (DocumentFile documentFile : this.documentFileRepository.listDocumentFileInTheLastDays()) {
                this.documentFileRepository.deleteById(documentFile.getId());
            }
            log.info("Finaliza Tarea [processDeleteDocumentFiles]");
        } catch (Exception e) {
            log.error("Error al ejecutar tarea [processDeleteDocumentFiles]: " + e.getMessage());
        }
    }
}
