/*
 * Spring Data repository with standard CRUD for ProductSuggest entities keyed by String.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.ProductSuggest;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ProductSuggestDAO  extends JpaRepository<ProductSuggest, String> {
}
