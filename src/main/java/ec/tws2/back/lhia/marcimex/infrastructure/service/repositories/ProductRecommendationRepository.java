/*
 * Declares ProductRecommendation access by String id: a lookup returning Optional, a plain save
 * that returns the entity, and a wrapped save.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.ProductRecommendation;

import java.util.Optional;

import org.springframework.http.ResponseEntity;

public interface ProductRecommendationRepository {
    Optional<ProductRecommendation> findById(String id);
    ProductRecommendation save(ProductRecommendation entity);
    /**
     * Takes the same entity type as save but answers with a ResponseResult inside a ResponseEntity
     * instead of the stored entity.
     */
    ResponseEntity<ResponseResult<?>> saveProductRecommendation(ProductRecommendation request);
}
