/*
 * Finds email users by combining optional equality filters from an EmailUserDTO into one JPA
 * Specification, and always limits the result to active users.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.EmailUserDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.EmailUserRepository;
import ec.tws2.back.lhia.marcimex.models.dto.EmailUserDTO;
import ec.tws2.back.lhia.marcimex.models.entity.EmailUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class EmailUserRepositoryImpl implements EmailUserRepository {
  @Autowired
  private EmailUserDAO emailUserDAO;

  @Override
  public List<EmailUser> findUsers(EmailUserDTO emailUser) {
    // Specification.where(null) starts with no restriction, so each non-null DTO field adds one
    // AND-ed equality condition.
    Specification<EmailUser> spec = Specification.where(null);

    // For example, with only typeEmail set, the query becomes typeEmail equals that value and
    // active is true; a null production or development field adds no condition.
    if (emailUser.getTypeEmail() != null) {
      spec = spec.and((root, query, criteriaBuilder) ->
          criteriaBuilder.equal(root.get("typeEmail"), emailUser.getTypeEmail()));
    }

    if (emailUser.getProduction() != null) {
      spec = spec.and((root, query, criteriaBuilder) ->
          criteriaBuilder.equal(root.get("production"), emailUser.getProduction()));
    }

    if (emailUser.getDevelopment() != null) {
      spec = spec.and((root, query, criteriaBuilder) ->
          criteriaBuilder.equal(root.get("development"), emailUser.getDevelopment()));
    }

    // Filtro obligatorio: siempre trae solo los activos
    spec = spec.and((root, query, criteriaBuilder) ->
        criteriaBuilder.equal(root.get("active"), true));

    return emailUserDAO.findAll(spec);
  }
}
