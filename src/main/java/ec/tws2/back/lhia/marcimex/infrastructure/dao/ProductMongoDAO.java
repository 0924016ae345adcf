/*
 * Spring Data MongoDB repository giving CRUD for ProductMongo documents keyed by String id.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.ProductMongo;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ProductMongoDAO extends MongoRepository<ProductMongo, String> {

}
