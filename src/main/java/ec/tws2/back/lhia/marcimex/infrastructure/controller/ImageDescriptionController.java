/*
 * Accepts a JSON image-description request at image/describe and delegates it, together with its
 * validation outcome, to the repository, which returns the full response.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ImageDescriptionRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.request.ImageDescriptionRequest;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("image")
public class ImageDescriptionController {

    @Autowired
    private ImageDescriptionRepository imageDescriptionRepository;

    @PostMapping(value = "describe")
    public ResponseEntity<ResponseResult<?>> describeImage(@Valid @RequestBody ImageDescriptionRequest request, BindingResult resultBinding) {
        return imageDescriptionRepository.describeImage(request, resultBinding);
    }

}
