/*
 * Groups two Jackson response types under a holder that cannot be instantiated; both skip unknown
 * JSON properties, and InnerData carries the answer text, intent, a total and a list of Product
 * entries.
 */
package ec.tws2.back.lhia.marcimex.models.response;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Respuestas de la API LHIA V3: POST /chat/conversation responde {@link InnerData};
 * GET /products/{id} responde un {@link Product}.
 */
public class LhiaV3ApiResponse {

    /**
     * The private constructor keeps the holder from being instantiated; only the nested types are
     * used.
     */
    private LhiaV3ApiResponse() {
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InnerData {
        private String answer;
        private String intent;
        /**
         * Integer rather than int, so a missing total stays null instead of 0.
         */
        private Integer total;
        private List<Product> products;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Product {
        @JsonProperty("product_id")
        private String productId;
        @JsonProperty("sku_id")
        private String skuId;
        private String name;
        /**
         * Price is kept as the raw string from JSON, with no numeric parsing.
         */
        private String price;
        private String image;
        private String link;
        private String brand;
        private String category;
        private String description;
        private String summary;
        @JsonProperty("global_category")
        private String globalCategory;
        @JsonProperty("sub_category")
        private String subCategory;
        @JsonProperty("product_type")
        private String productType;
        /**
         * Primitive booleans default to false when the JSON omits promotion or in_stock.
         */
        @JsonProperty("promotion")
        private boolean promotion;
        @JsonProperty("in_stock")
        private boolean inStock;
    }
}
