/*
 * Handles purchase records and cart activity: saving and listing purchases, saving and checking
 * activities, and date-range totals and counts. Most calls go to the purchase repository; only
 * activity checking goes through the purchase facade. Responses come back as those layers build
 * them.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.facade.PurchaseFacade;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PurchaseRepository;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.ActivitySaveDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;

import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("purchase")
@AllArgsConstructor
public class PurchaseController {

    /**
     * Both collaborators are injected through the Lombok all-args constructor in field order.
     */
    private PurchaseRepository purchaseRepository;
    private PurchaseFacade purchaseFacade;

    @PostMapping("save")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<ResponseResult<?>> save(@RequestBody Purchase purchase) {
        return purchaseRepository.save(purchase);
    }

    @PostMapping("listPurchases")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public Page<Purchase> getPurchases(@RequestParam(required = true) @DateTimeFormat(pattern = "yyyy-MM-dd") Date startDate,
                                       @RequestParam(required = true) @DateTimeFormat(pattern = "yyyy-MM-dd") Date endDate,
                                       @RequestParam int page, @RequestParam int size) {
        return purchaseRepository.findListPurchase(startDate, endDate, page, size);
    }

    @PostMapping("saveActivity")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<ResponseResult<?>> saveActivity(@RequestBody ActivitySaveDTO activitySaveDTO, HttpServletRequest httpRequest) {
        String token = httpRequest.getHeader("Authorization");
        return purchaseRepository.saveActivity(activitySaveDTO, token);
    }

    @PostMapping("checkActivity")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<ResponseResult<?>> checkActivity(@RequestBody ActivitySaveDTO activitySaveDTO, HttpServletRequest httpRequest) {
        String token = httpRequest.getHeader("Authorization");
        return purchaseFacade.checkActivity(activitySaveDTO, token);
    }

    @PostMapping(value = "amountCartGenerate", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @PreAuthorize("hasRole('user')")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<?> getDocumentsHistory(
            @RequestParam(value = "startDate", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate startDate,
            @RequestParam(value = "endDate", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate endDate) {
        return purchaseRepository.getTotalAmountBetweenDates(startDate, endDate);
    }

    @PostMapping(value = "countCartGenerate", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @PreAuthorize("hasRole('user')")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<?> countCartGenerate(
            @RequestParam(value = "startDate", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate startDate,
            @RequestParam(value = "endDate", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate endDate) {
        return purchaseRepository.getCountBetweenDates(startDate, endDate);
    }

}
