/*
 * Writes two reports as UTF-8 CSV directly onto a stream the caller supplies. Purchase-detail
 * views are first mapped to UserPurchaseDetailCsv beans and written through opencsv's bean writer
 * with DeclaredOrderMappingStrategy, which ties column order and header text to the bean's
 * annotated fields; tag-campaign rows are written by hand as string arrays under a fixed header.
 * Both methods flush but never close their writers, so the stream stays open for the caller.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.export;

import com.opencsv.CSVWriter;
import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.HeaderColumnNameMappingStrategy;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import ec.tws2.back.lhia.marcimex.models.dto.UserPurchaseDetailCsv;
import ec.tws2.back.lhia.marcimex.models.view.TagsCampaignView;
import ec.tws2.back.lhia.marcimex.models.view.UserPurchaseDetailView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Exportación de reportes a CSV (UTF-8) sobre el flujo de salida de la respuesta.
 * El BOM, cuando hace falta, lo escribe el controlador antes de llamar.
 */
@Service
public class CsvExportService {

    private static final Logger log = LoggerFactory.getLogger(CsvExportService.class);

    /**
     * Dates come out as year/month/day followed by 24-hour time to the second.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    /**
     * Its eight entries line up by position with the eight values built per row in
     * exportTagsCampaignCsv, so changing one means changing the other.
     */
    private static final String[] TAGS_CAMPAIGN_HEADER = {
        "ID", "Tag", "Canal", "ID Conversación", "Usuario", "Teléfono", "Mensaje Inicial", "Fecha de Creación"
    };

    /**
     * Escribe las filas de compras por franja horaria, una por detalle, con las columnas de
     * {@link UserPurchaseDetailCsv} en el orden en que las declara.
     */
    public void exportUserConversationCartItemCsv(List<UserPurchaseDetailView> reports, OutputStream outputStream)
            throws IOException, CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {
        // All rows are mapped before anything is written, so a failure in toCsv leaves the stream
        // untouched.
        List<UserPurchaseDetailCsv> rows = reports.stream()
                .map(this::toCsv)
                .collect(Collectors.toList());

        DeclaredOrderMappingStrategy<UserPurchaseDetailCsv> strategy =
                new DeclaredOrderMappingStrategy<>(UserPurchaseDetailCsv.class);

        // The writer wraps the stream but is never closed, because closing an OutputStreamWriter
        // also closes the stream beneath it.
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        if (rows.isEmpty()) {
            // Sin filas el bean writer no escribe nada: se deja al menos la cabecera.
            CSVWriter csvWriter = new CSVWriter(writer);
            // Uses the same strategy as the bean path, so an empty export has the same header text
            // and order as a filled one.
            csvWriter.writeNext(strategy.generateHeader(new UserPurchaseDetailCsv()));
            csvWriter.flush();
        } else {
            StatefulBeanToCsv<UserPurchaseDetailCsv> beanToCsv = new StatefulBeanToCsvBuilder<UserPurchaseDetailCsv>(writer)
                    .withMappingStrategy(strategy)
                    .build();
            // The bean writer emits the header from the strategy before the first row, then one
            // line per bean.
            beanToCsv.write(rows);
        }
        // Pushes characters still held by the OutputStreamWriter's encoder onto the stream;
        // without it the tail of the CSV could be left unwritten.
        writer.flush();
        log.info("CSV de compras por usuario exportado: {} filas", rows.size());
    }

    /**
     * Escribe las conversaciones etiquetadas por campaña (sin BOM: lo escribe el controlador).
     */
    public void exportTagsCampaignCsv(List<TagsCampaignView> reports, OutputStream outputStream) throws IOException {
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        CSVWriter csvWriter = new CSVWriter(writer);
        csvWriter.writeNext(TAGS_CAMPAIGN_HEADER);
        for (TagsCampaignView row : reports) {
            // toText turns nulls into empty cells, so a missing value never prints as the word
            // null.
            csvWriter.writeNext(new String[] {
                toText(row.getId()),
                toText(row.getTagName()),
                toText(row.getCanalName()),
                toText(row.getConversationId()),
                toText(row.getUsername()),
                toText(row.getPhoneNumber()),
                toText(row.getMessageInitial()),
                formatDate(row.getCreatedAt())
            });
        }
        // Flushing without closing leaves the caller's stream open for further use.
        csvWriter.flush();
        writer.flush();
        log.info("CSV de tags de campaña exportado: {} filas", reports.size());
    }

    private UserPurchaseDetailCsv toCsv(UserPurchaseDetailView view) {
        UserPurchaseDetailCsv csv = new UserPurchaseDetailCsv();
        csv.setDetailId(view.getDetailId());
        csv.setUsername(view.getUsername());
        csv.setPhoneNumber(view.getPhoneNumber());
        csv.setTimeSlot(view.getTimeSlot());
        csv.setTimeRange(view.getTimeRange());
        // The timestamp is turned into a local date-time without any time-zone shift and then
        // formatted; a null date becomes an empty cell.
        csv.setLastInteractionDate(view.getLastInteractionDate() != null
                ? formatDate(view.getLastInteractionDate().toLocalDateTime()) : "");
        csv.setProductId(view.getProductId());
        csv.setProductDescription(view.getProductDescription());
        csv.setProductImage(view.getProductImage());
        csv.setUrlPurchase(view.getUrlPurchase());
        // Three-way mapping: null gives an empty cell, true gives Yes, false gives No.
        csv.setInvoiced(view.getInvoiced() == null ? "" : (view.getInvoiced() ? "Yes" : "No"));
        return csv;
    }

    /**
     * Estrategia por nombre de columna ({@link CsvBindByName}) que escribe las columnas en el orden
     * en que la clase declara sus campos y con la cabecera tal como está escrita en la anotación
     * (opencsv la pasaría a mayúsculas y en orden alfabético).
     */
    private static final class DeclaredOrderMappingStrategy<T> extends HeaderColumnNameMappingStrategy<T> {
        private final List<String> columns = new ArrayList<>();

        DeclaredOrderMappingStrategy(Class<? extends T> type) {
            // Only fields declared on the class itself are read, not inherited ones, and fields
            // without the annotation are ignored.
            for (Field field : type.getDeclaredFields()) {
                CsvBindByName binding = field.getAnnotation(CsvBindByName.class);
                if (binding != null) {
                    columns.add(binding.column());
                }
            }
            setType(type);
            // The comparator sorts columns by their position in columns; names not found there get
            // Integer.MAX_VALUE and sort after all known ones.
            setColumnOrderOnWrite(Comparator.comparingInt(this::indexOf));
        }

        @Override
        public String[] generateHeader(T bean) throws CsvRequiredFieldEmptyException {
            // The parent's header names can differ in case from the annotation text, so each is
            // matched case-insensitively back to its annotation spelling, e.g. a parent name PHONE
            // for an annotation column Phone is written as Phone.
            String[] header = super.generateHeader(bean);
            String[] named = new String[header.length];
            for (int i = 0; i < header.length; i++) {
                int index = indexOf(header[i]);
                // A name that matches nothing keeps the parent's text, since Integer.MAX_VALUE is
                // never below the list size.
                named[i] = index < columns.size() ? columns.get(index) : header[i];
            }
            return named;
        }

        /**
         * Linear case-insensitive scan; if two annotations differ only in case, the first one
         * declared wins.
         */
        private int indexOf(String column) {
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).equalsIgnoreCase(column)) {
                    return i;
                }
            }
            return Integer.MAX_VALUE;
        }
    }

    private static String formatDate(LocalDateTime date) {
        // A null date gives an empty cell instead of throwing.
        return date != null ? date.format(DATE_TIME_FORMATTER) : "";
    }

    private static String toText(Object value) {
        return value != null ? String.valueOf(value) : "";
    }
}
