/*
 * Exposes a GET test endpoint that runs the email-user query with a fixed filter and prints the
 * results to standard output; nothing is returned to the caller.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.EmailUserRepository;
import ec.tws2.back.lhia.marcimex.models.dto.EmailUserDTO;
import ec.tws2.back.lhia.marcimex.models.entity.EmailUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("email-user")
public class EmailUserController {

    @Autowired
    private EmailUserRepository emailUserRepository;
    @GetMapping("test")
    public void getUsers() {
        // The filter asks for voucher users flagged for development and not for production; the
        // repository decides how these values narrow the list.
        EmailUserDTO emailUserDTO = new EmailUserDTO();
        emailUserDTO.setTypeEmail("voucher");
        emailUserDTO.setDevelopment(true);
        emailUserDTO.setProduction(false);
        List<EmailUser> listEmail=  emailUserRepository.findUsers(emailUserDTO);
        System.out.println(listEmail.size());
        if(listEmail.size()>0){
            listEmail.forEach(emailData -> {
                System.out.println(emailData.getUserEmail());
            });
        }
    }
}
