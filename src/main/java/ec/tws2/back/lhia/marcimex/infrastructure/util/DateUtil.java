package ec.tws2.back.lhia.marcimex.infrastructure.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DateUtil {

    /**
     * Construye el filtro invoicedDate a partir de dos LocalDate.
     *
     * @param fromDate Fecha inicial (inclusive)
     * @param toDate Fecha final (inclusive)
     * @return String formateado para usar en la consulta
     */
    public static String buildInvoicedDateFilter(LocalDate fromDate, LocalDate toDate) {
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        // The dates are written as given with a literal Z, with no zone conversion. The result
        // looks like invoicedDate:[yyyy-MM-ddT00:00:00.000Z TO yyyy-MM-ddT23:59:59.999Z], and a
        // null date throws.
        String fromStr = fromDate.format(df) + "T00:00:00.000Z";
        String toStr = toDate.format(df) + "T23:59:59.999Z";

        return String.format("invoicedDate:[%s TO %s]", fromStr, toStr);
    }

}
