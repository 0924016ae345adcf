/*
 * Gives CRUD over TUserTag rows keyed by Integer, with no added queries.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.TUserTag;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserTagDAO extends JpaRepository<TUserTag, Integer> {
}
