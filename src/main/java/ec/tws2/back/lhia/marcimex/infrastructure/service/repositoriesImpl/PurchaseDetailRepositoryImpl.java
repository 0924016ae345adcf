/*
 * Registers a Spring service bean implementing PurchaseDetailRepository that declares no members
 * of its own.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PurchaseDetailRepository;

import org.springframework.stereotype.Service;

@Service
public class PurchaseDetailRepositoryImpl implements PurchaseDetailRepository {

}
