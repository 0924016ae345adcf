/*
 * Getter-only view pairing a name with a Long total for each row.
 */
package ec.tws2.back.lhia.marcimex.models.projection;

public interface TagReportProjection {
    String getName();

    Long getTotal();
}
