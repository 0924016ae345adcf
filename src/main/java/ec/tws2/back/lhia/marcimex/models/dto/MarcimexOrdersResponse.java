/*
 * Jackson target for one page of the order list, with the orders under list and the paging block
 * under paging. Unknown fields are ignored at both levels.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import ec.tws2.back.lhia.marcimex.models.data.MarcimexOrderSummary;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of the VTEX OMS order list (GET /api/oms/pvt/orders).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarcimexOrdersResponse {

    @JsonProperty("list")
    private List<MarcimexOrderSummary> list;

    @JsonProperty("paging")
    private Paging paging;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Paging {
        /**
         * All paging values are Integer, so a field missing from the JSON stays null instead of
         * becoming 0; a caller reading pages or total must handle null.
         */
        @JsonProperty("total")
        private Integer total;

        @JsonProperty("pages")
        private Integer pages;

        @JsonProperty("currentPage")
        private Integer currentPage;

        @JsonProperty("perPage")
        private Integer perPage;
    }
}
