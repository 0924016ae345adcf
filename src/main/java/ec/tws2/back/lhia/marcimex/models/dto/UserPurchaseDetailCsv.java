/*
 * Describes one row of a user purchase detail CSV for OpenCSV, which matches each field to a
 * header by the exact column name given in its annotation.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import com.opencsv.bean.CsvBindByName;
import lombok.Data;

@Data
public class UserPurchaseDetailCsv {
    /**
     * Detail ID and Product ID are Long, so OpenCSV converts those columns to numbers and
     * non-numeric text makes that conversion fail.
     */
    @CsvBindByName(column = "Detail ID")
    private Long detailId;

    @CsvBindByName(column = "Username")
    private String username;

    @CsvBindByName(column = "Phone Number")
    private String phoneNumber;

    @CsvBindByName(column = "Time Slot")
    private String timeSlot;

    @CsvBindByName(column = "Time Range")
    private String timeRange;

    /**
     * The date stays plain text, so any date format passes through unchanged.
     */
    @CsvBindByName(column = "Last Interaction Date")
    private String lastInteractionDate;

    @CsvBindByName(column = "Product ID")
    private Long productId;

    @CsvBindByName(column = "Product Description")
    private String productDescription;

    @CsvBindByName(column = "Product Image")
    private String productImage;

    @CsvBindByName(column = "URL Purchase")
    private String urlPurchase;

    @CsvBindByName(column = "Invoiced")
    private String invoiced;
}
