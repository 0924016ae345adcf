/*
 * Builds product-suggestion records from two product shapes, a vectorial search result or a stored
 * product document, and saves them through the suggestion DAO keyed by platform id. Both builders
 * first look up an existing suggestion under that id, then fill a fresh record with platform,
 * conversation, product and SKU ids, unit price, description and image link, and save it. The
 * plain save hands a record to the DAO as is.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.util.ProductUtil;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ProductSuggestDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductSuggestRepository;
import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.entity.ProductMongo;
import ec.tws2.back.lhia.marcimex.models.entity.ProductSuggest;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductSuggestRepositoryImpl implements ProductSuggestRepository {

	private static final Logger log = LoggerFactory.getLogger(ProductSuggestRepositoryImpl.class);

	@Autowired
	private ProductSuggestDAO productSuggestDAO;

	@Override
	public ProductSuggest save(ProductSuggest product) {
		return productSuggestDAO.save(product);
	}

	@Override
	public ProductSuggest saveProductVectorial(String idPlatform, String platform, String idConversation, ProductVectorial product) {
		// The lookup uses idPlatform as its key; when a record is found its stored idPlatform is
		// reused, otherwise the argument is.
		Optional<ProductSuggest> productSuggestFind = productSuggestDAO.findById(idPlatform);
		ProductSuggest productSuggestTemp = ProductSuggest.builder()
				.idPlatform(productSuggestFind.isPresent() ? productSuggestFind.get().getIdPlatform() : idPlatform)
				.platform(platform)
				.productId(product.getId())
				.skuId((long) product.getSkuId())
				.unitPrice(ProductUtil.convertToDouble(product.getPrecio()))
				.description(product.getTitulo())
				.urlImage(product.getImagenUrl())
				.idConversation(idConversation)
				.build();

		return productSuggestDAO.save(productSuggestTemp);
	}

	@Override
	public ProductSuggest saveProductMongo(String idPlatform, String platform, String idConversation, ProductMongo product) {
		Optional<ProductSuggest> productSuggestFind = productSuggestDAO.findById(idPlatform);

		// Only the log message depends on whether the record exists; the same build-and-save path
		// follows in both cases.
		if (productSuggestFind.isPresent()) {
			log.info("Actualizando ProductSuggest existente - idPlatform: {}, productId: {}", idPlatform, product.getProductId());
		} else {
			log.info("Creando nuevo ProductSuggest - idPlatform: {}, productId: {}", idPlatform, product.getProductId());
		}

		ProductSuggest productSuggestTemp = ProductSuggest.builder()
				.idPlatform(productSuggestFind.map(ProductSuggest::getIdPlatform).orElse(idPlatform))
				.platform(platform)
				.productId(Long.parseLong(product.getProductId()))
				.skuId(Long.valueOf(product.getSkuId()))
				.unitPrice(ProductUtil.convertToDouble(product.getProductPriceWithTax()))
				.description(product.getTitle())
				.urlImage(product.getImageLink())
				.idConversation(idConversation)
				.build();

		// The log below reads from the returned record, which is what the DAO stored.
		ProductSuggest saved = productSuggestDAO.save(productSuggestTemp);
		log.info("ProductSuggest guardado correctamente - idPlatform: {}, productId: {}", saved.getIdPlatform(), saved.getProductId());
		
		return saved;
	}
}
