/*
 * Repository for EmailUser entities that adds JpaSpecificationExecutor, so callers can filter with
 * Specification criteria built at runtime alongside the standard CRUD methods.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.EmailUser;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface EmailUserDAO  extends JpaRepository<EmailUser, Long>, JpaSpecificationExecutor<EmailUser> {
}
