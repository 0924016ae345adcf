/*
 * Reads and updates relational Product rows. It supports lookups by product id or by the generate
 * value, a cached variant of the latter, and an update of the availability flag.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.Product;

import jakarta.transaction.Transactional;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductDAO extends JpaRepository<Product, Long> {
    /**
     * Returns null when no product has that productId.
     */
    @Query("select p from Product p where p.productId =:productId")
    Product getProductByIdProduct(@Param("productId") Long productId);

    @Query("select p from Product p where p.generate =:generate")
    List<Product> listadoProductosNG(@Param("generate") Long generate);

    /**
     * Results are cached in promptsMarcimex keyed by generate, so repeated calls with a cached
     * value skip the database.
     */
    @Cacheable(value = "promptsMarcimex")
    @Query("select p from Product p where p.generate =:generate")
    List<Product> findAllRoles(@Param("generate") Long generate);


    /**
     * Bulk JPQL update that returns the affected row count, which is 0 when no product matches.
     */
    @Transactional
    @Modifying
    @Query("update Product p set p.isAvailable = :isAvailable where p.productId = :productId")
    int updateProductStatus(@Param("isAvailable") Boolean isAvailable, @Param("productId") Long productId);
}
