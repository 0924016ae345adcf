/*
 * Spring Data repository with standard CRUD for ProductRecommendation entities keyed by String.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.ProductRecommendation;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ProductRecommendationDAO extends JpaRepository<ProductRecommendation, String> {
}
