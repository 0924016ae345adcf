/*
 * Declares saving ProductSuggest records, either directly or from a username, conversationId and
 * topic plus one product source, which is either a ProductVectorial or a ProductMongo.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.entity.ProductMongo;
import ec.tws2.back.lhia.marcimex.models.entity.ProductSuggest;

public interface ProductSuggestRepository {
    ProductSuggest save(ProductSuggest productSuggest);
    /**
     * Both builder-style saves take the same three Strings in the same order and differ only in
     * the product type.
     */
    ProductSuggest saveProductVectorial(String username, String conversationId, String topic, ProductVectorial productVectorial);
    ProductSuggest saveProductMongo(String username, String conversationId, String topic, ProductMongo productMongo) ;
}
