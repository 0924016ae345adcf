/*
 * Reads and saves product recommendations through the recommendation DAO, and wraps a save in the
 * shared response helper for callers that need an HTTP response.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ProductRecommendationDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductRecommendationRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.ProductRecommendation;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProductRecommendationRepositoryImpl implements ProductRecommendationRepository {

	private final ProductRecommendationDAO productRecommendationDAO;

	@Override
	public Optional<ProductRecommendation> findById(String id){
		return productRecommendationDAO.findById(id);
	}
	@Override
	public ProductRecommendation save(ProductRecommendation pr) {
		return productRecommendationDAO.save(pr);
	}
	@Override
	public ResponseEntity<ResponseResult<?>> saveProductRecommendation(ProductRecommendation pr) {
		// Goes through this class's own save rather than the DAO directly, so both entry points
		// store records the same way; the value wrapped is the one the DAO returns from the save,
		// not the argument passed in.
		ProductRecommendation productRecommendationSave = save(pr);
		return TransactionCustom.ok(productRecommendationSave);
	}
}
