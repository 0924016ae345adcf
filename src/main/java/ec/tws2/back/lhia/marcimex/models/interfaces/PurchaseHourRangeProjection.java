/*
 * Getter-only view of one time-slot row, with started, completed and not-completed counts.
 */
package ec.tws2.back.lhia.marcimex.models.interfaces;

public interface PurchaseHourRangeProjection {

    String getTimeSlot();
    String getTimeRange();
    Long getTotalStarted();
    Long getTotalCompleted();
    Long getTotalNotCompleted();
}
