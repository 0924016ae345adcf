/*
 * Declares one operation that takes an ImageDescriptionRequest together with the Spring
 * BindingResult from its validation. The result comes back as a ResponseResult wrapped in a
 * ResponseEntity.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.request.ImageDescriptionRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;

public interface ImageDescriptionRepository {
    ResponseEntity<ResponseResult<?>> describeImage(ImageDescriptionRequest request, BindingResult bindingResult);
}
