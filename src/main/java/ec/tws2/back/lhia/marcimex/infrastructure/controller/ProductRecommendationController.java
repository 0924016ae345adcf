/*
 * Receives a product recommendation as JSON at productRecommendation/save and returns the
 * repository's save response unchanged. The controller adds no validation or role check.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductRecommendationRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.entity.ProductRecommendation;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("productRecommendation")
@AllArgsConstructor
public class ProductRecommendationController {
    /**
     * Final, and set through the Lombok all-args constructor that Spring uses for injection.
     */
    private final ProductRecommendationRepository repository;

    @PostMapping("save")
    public ResponseEntity<ResponseResult<?>> save(@RequestBody ProductRecommendation pr) {
        return repository.saveProductRecommendation(pr);
    }
}
