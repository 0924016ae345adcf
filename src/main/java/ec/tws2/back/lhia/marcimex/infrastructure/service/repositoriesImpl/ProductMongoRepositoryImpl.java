/*
 * Looks up a stored product by its identifier through the product DAO. Each lookup is logged
 * first, and the DAO's Optional is returned unchanged, so an absent product reaches the caller as
 * an empty Optional rather than an exception.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.ProductMongoDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductMongoRepository;
import ec.tws2.back.lhia.marcimex.models.entity.ProductMongo;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductMongoRepositoryImpl implements ProductMongoRepository {

	private static final Logger log = LoggerFactory.getLogger(ProductMongoRepositoryImpl.class);

	@Autowired
	private ProductMongoDAO productMongoDAO;

	@Override
	public Optional<ProductMongo> findByProductId(String idProduct) {
	    log.info("Buscando Product {}",idProduct);
	    return productMongoDAO.findById(idProduct);
	}
}
