/*
 * Exposes purchase analytics for a date range as POST endpoints that take form-encoded startDate
 * and endDate in ISO format yyyy-MM-dd. Each handler requires role user, passes the two dates
 * straight to PurchaseStatsRepository and wraps the result in a 200 response. No handler checks
 * that startDate precedes endDate. The paged listing and the CSV export both read the user
 * purchase detail view; the export fetches it unpaged and streams it through CsvExportService into
 * the servlet response.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import ec.tws2.back.lhia.marcimex.infrastructure.service.export.CsvExportService;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PurchaseStatsRepository;
import ec.tws2.back.lhia.marcimex.models.dto.PurchaseStatsDTO;
import ec.tws2.back.lhia.marcimex.models.dto.PurchasesDTO;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseByPaymentMethodProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseDailySummaryProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.PurchaseHourRangeProjection;
import ec.tws2.back.lhia.marcimex.models.interfaces.RedirectSummaryProjection;
import ec.tws2.back.lhia.marcimex.models.view.UserPurchaseDetailView;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/analytics-report")
@SuppressWarnings({"PMD.AtLeastOneConstructor"})
public class AnalyticsReportController {
    // Source of every figure this controller returns; it receives the dates exactly as bound from
    // the request.
    private final PurchaseStatsRepository repository;
    // Used only by the CSV endpoint, to serialize rows onto the response stream.
    private final CsvExportService csvExportService;

    // Both dates are required; Spring's binding rejects a missing or non-ISO value with a client
    // error before this method runs.
    @PostMapping(
            value = "/totalPurchasesStarted",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<PurchaseStatsDTO> getTotalPurchasesStarted(
            @RequestParam("startDate")
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate startDate,
            @RequestParam("endDate")
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate endDate) {
        // The repository returns one DTO for the whole range, sent as a single JSON object.
        final PurchaseStatsDTO responseData = this.repository.getTotalPurchasesStarted(startDate, endDate);
        return ResponseEntity.ok(responseData);
    }

    @PostMapping(
            value = "/totalPurchases",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
    )
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> getTotalPurchases(
            @RequestParam("startDate")
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate startDate,
            @RequestParam("endDate")
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate endDate) {
        final List<PurchasesDTO> responseData = this.repository.getTotalPurchases(startDate, endDate);
        return ResponseEntity.ok(responseData);
    }

    // From here on the request parameters carry no explicit name, so the form field names come
    // from the Java parameter names; renaming startDate or endDate changes the API.
    @PostMapping(
            value = "/purchasesByHourRange",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
    )
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<List<PurchaseHourRangeProjection>> getPurchasesByHourRange(
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate startDate,
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate endDate) {
        // The hour-range grouping is done by the repository; the controller only forwards its
        // projection list.
        final List<PurchaseHourRangeProjection> responseData = this.repository
                .getPurchasesByHourRange(startDate, endDate);
        return ResponseEntity.ok(responseData);
    }

    @PostMapping(
            value = "/dailySummaryProjection",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
    )
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<List<PurchaseDailySummaryProjection>> getDailySummaryProjection(
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate startDate,
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate endDate) {
        // Serialized through the projection interface's getters, so the JSON field names follow
        // those getter names.
        final List<PurchaseDailySummaryProjection> responseData = this.repository
                .getDailySummaryProjection(startDate, endDate);
        return ResponseEntity.ok(responseData);
    }

    @PostMapping(
            value = "/purchasesByPaymentMethod",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
    )
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<List<PurchaseByPaymentMethodProjection>> getPurchasesByPaymentMethod(
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate startDate,
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate endDate) {
        // The per-payment-method rows come back from the repository as projections and are
        // forwarded without sorting or filtering here.
        final List<PurchaseByPaymentMethodProjection> responseData = this.repository
                .getPurchasesByPaymentMethod(startDate, endDate);
        return ResponseEntity.ok(responseData);
    }

    @PostMapping(
            value = "/redirectConversationCartToAsesor",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
    )
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<RedirectSummaryProjection> getRedirectConversationToAsesor(
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate startDate,
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate endDate) {
        // A single projection rather than a list, so the response body is one JSON object, not an
        // array.
        final RedirectSummaryProjection responseData = this.repository
                .getRedirectConversationToAsesor(startDate, endDate);
        return ResponseEntity.ok(responseData);
    }

    // Spring resolves the Pageable from the page, size and sort request parameters; the body is
    // the serialized Page with its content and paging metadata.
    @PostMapping(
            value = "/findUserPurchaseItem",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
    )
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> findUserPurchaseItem(
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate startDate,
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) final LocalDate endDate,
            final Pageable pageable) {
        final Page<UserPurchaseDetailView> responseData = this.repository. //NOPMD
                findUserPurchaseItem(startDate, endDate, pageable);
        return ResponseEntity.ok(responseData);
    }

    @PostMapping(
            value = "/findUserPurchaseItemCSV",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
            produces = "text/csv")
    @CrossOrigin(value = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public void exportToCSV(
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
            final LocalDate startDate,
            @RequestParam
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
            final LocalDate endDate,
            final HttpServletResponse response) throws IOException, CsvDataTypeMismatchException,
            CsvRequiredFieldEmptyException {

        // Content type and the attachment header must be set before the output stream is written,
        // because headers cannot change once the response is committed.
        response.setContentType("text/csv; charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=user_purchase_item.csv");

        // Unlike findUserPurchaseItem, this loads every matching row at once, so a wide date range
        // produces a correspondingly large file.
        final List<UserPurchaseDetailView> reports = this.repository.findUserPurchaseCSV(startDate, endDate);
        // The method returns void; the CSV bytes written to this stream form the whole response
        // body.
        this.csvExportService.exportUserConversationCartItemCsv(reports, response.getOutputStream());
    }

    // Sole constructor, so Spring injects both collaborators through it.
    public AnalyticsReportController(final PurchaseStatsRepository repository,
                                     final CsvExportService csvExportService) {
        this.repository = repository;
        this.csvExportService = csvExportService;
    }
}
