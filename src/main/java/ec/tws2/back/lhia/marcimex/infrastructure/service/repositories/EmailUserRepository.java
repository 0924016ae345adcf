/*
 * Declares one lookup that returns a list of EmailUser entities for a given EmailUserDTO.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.dto.EmailUserDTO;
import ec.tws2.back.lhia.marcimex.models.entity.EmailUser;

import java.util.List;

public interface EmailUserRepository {
    List<EmailUser> findUsers(EmailUserDTO emailUserDTO);
}
