/*
 * Manages marketing campaigns and their tag reports over HTTP, with every endpoint requiring role
 * user. Most handlers return the ResponseEntity built by CampaignRepository unchanged, so status
 * codes and bodies are decided there. The tag endpoints accept optional startDate and endDate
 * strings in the pattern yyyy/MM/dd HH:mm:ss. parseDate turns each into a LocalDate, or null,
 * before the query. The same conversion feeds the paged list, the report and the CSV export.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import ec.tws2.back.lhia.marcimex.infrastructure.service.export.CsvExportService;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.CampaignRepository;
import ec.tws2.back.lhia.marcimex.models.request.CampaignTagRequest;
import ec.tws2.back.lhia.marcimex.models.view.TagsCampaignView;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("campaign")
@SuppressWarnings({"PMD.AtLeastOneConstructor", "PMD.LawOfDemeter","PMD.AvoidCatchingGenericException"})
public class CampaignController {

    private final CampaignRepository campaignRepository;
    private final CsvExportService csvExportService;
    // Expects both a date and a time; the time is parsed only to be dropped by toLocalDate, and a
    // date-only string fails to parse.
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    @GetMapping("/canals")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> getCanalsActives() {
        // The repository builds the full response for the active channel list, including its
        // status.
        return this.campaignRepository.findCanalsActive();
    }

    @PostMapping("/create")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> createCampaign(@RequestBody final CampaignTagRequest request) {
        return this.campaignRepository.createCampaign(request);
    }

    @PutMapping("/{id}/status")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> disableCampaign(@PathVariable final Integer id,
                                             @RequestBody final Map<String, Boolean> status) {
        // The body is a JSON object such as {"active": false}; if the key is absent, null is
        // passed on to the repository.
        final Boolean active = status.get("active");
        return this.campaignRepository.changeStatusCampaign(id, active);
    }

    @GetMapping("/campaignsWithCanal")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> getCampaignsWithCanal() {
        return this.campaignRepository.findCampaignsWithCanal();
    }

    @PostMapping(value = "/findTagsCampaign", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> findTagsCampaign(
            @RequestParam(value = "startDate", required = false) final String startDateStr,
            @RequestParam(value = "endDate", required = false) final String endDateStr,
            final Pageable pageable) {
              // Spring builds the Pageable from the page, size and sort request parameters; it is
              // passed first, ahead of the two optional dates.
              return this.campaignRepository.findTagsCampaign(pageable, parseDate(startDateStr), parseDate(endDateStr));
    }

    @PostMapping(value = "/tagReport", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> getTagReport(
            @RequestParam(value = "startDate", required = false) final String startDateStr,
            @RequestParam(value = "endDate", required = false) final String endDateStr,
            final Pageable pageable) {
        // Both bounds are optional; a missing field becomes null here, and how a null bound
        // affects the query is up to the repository.
        return this.campaignRepository.getTagReport(parseDate(startDateStr), parseDate(endDateStr));
    }

    @GetMapping(
            value = "/findTagsCampaign/export-csv",
            produces = "text/csv")
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public void exportToCSV(@RequestParam(value = "startDate", required = false) final String startDateStr,
                            @RequestParam(value = "endDate", required = false) final String endDateStr,
                            final HttpServletResponse response)
            throws IOException, CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {
        // Headers go first so they are in place before any body byte commits the response.
        response.setContentType("text/csv; charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=TagsCampaign.csv");
        final OutputStream outputStream = response.getOutputStream();
        // These three bytes must open the file, so they are written before the repository query
        // and before the CSV export appends rows to the same stream.
        final byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

        // Escribe el BOM
        outputStream.write(bom);
        final List<TagsCampaignView> reports = this.campaignRepository.findTagsCampaignCSV(parseDate(startDateStr),
                parseDate(endDateStr));
        // getOutputStream returns the same servlet stream obtained above, so the rows follow the
        // BOM in order.
        this.csvExportService.exportTagsCampaignCsv(reports, response.getOutputStream());
    }

    // Null stays null so optional filters pass through. Any other text must match
    // DATE_TIME_FORMATTER; a mismatch, including an empty string, becomes an
    // IllegalArgumentException that carries the rejected input.
    private LocalDate parseDate(final String dateStr) {
        try {
            return dateStr != null ? LocalDateTime.parse(dateStr, CampaignController.DATE_TIME_FORMATTER).toLocalDate() : null;
        } catch (final DateTimeParseException e) {
            throw new IllegalArgumentException("Formato de fecha"
                    + " inv\u00e1lido: " + dateStr);
        }
    }

    // Sole constructor, used by Spring to inject the repository and the CSV exporter.
    public CampaignController(final CampaignRepository campaignRepository,
                              final CsvExportService csvExportService) {
        this.campaignRepository = campaignRepository;
        this.csvExportService = csvExportService;
    }
}
