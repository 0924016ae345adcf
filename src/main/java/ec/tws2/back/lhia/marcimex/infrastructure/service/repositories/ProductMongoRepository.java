/*
 * Declares one lookup of a ProductMongo by a String product_id, which is empty when nothing
 * matches.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.entity.ProductMongo;

import java.util.Optional;

public interface ProductMongoRepository {
    Optional<ProductMongo> findByProductId(String product_id);
}
