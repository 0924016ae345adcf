/*
 * Marks stored purchases as invoiced, using the invoiced orders the Marcimex API reports for a
 * date range. processInvoicedOrders fetches order summaries and collects their distinct non-null
 * orderFormIds. It looks up the not-yet-invoiced purchases for those ids in batches on a
 * short-lived thread pool, then joins each purchase to its summary by orderFormId. It sets the
 * invoiced flag and orderId on each match and saves only the matched purchases. No state is kept
 * between calls beyond the two injected collaborators.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.facade;

import ec.tws2.back.lhia.marcimex.infrastructure.client.MarcimexApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PurchaseRepository;
import ec.tws2.back.lhia.marcimex.models.data.MarcimexOrderSummary;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MarcimexOrderFacade {

    private static final Logger log = LoggerFactory.getLogger(MarcimexOrderFacade.class);

    private final MarcimexApiClient marcimexApiClient;
    private final PurchaseRepository purchaseRepository;


    public MarcimexOrderFacade(MarcimexApiClient marcimexApiClient, PurchaseRepository purchaseRepository) {
        this.marcimexApiClient = marcimexApiClient;
        this.purchaseRepository = purchaseRepository;
    }

    public List<Purchase> getInvoicedOrdersExecute(LocalDate localDateFrom, LocalDate localDateTo) {
        return processInvoicedOrders(localDateFrom, localDateTo);
    }

    /**
     * The range runs from the day before the current date up to the current date, both taken from
     * the JVM's default clock and time zone.
     */
    public List<Purchase> getYesterdayInvoicedOrdersExecute() {
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        return processInvoicedOrders(yesterday, today);
    }


    /**
     * Assumes the client returns a non-null list, since size() is called on it right away. If the
     * API reports nothing, no batches are built, no lookups run and saveAll receives an empty
     * list. The result is whatever saveAll returns for the purchases that matched a summary.
     */
    public List<Purchase> processInvoicedOrders(LocalDate localDateFrom, LocalDate localDateTo) {
        // 1. Obtener datos
        List<MarcimexOrderSummary> apiData = marcimexApiClient.getInvoicedOrders(localDateFrom, localDateTo);
        log.info("Data List {}", apiData.size());

        // 2. Extraer IDs
        List<String> orderFormIds = getOrderFormIds(apiData);

        // 3. Obtener datos existentes
        List<Purchase> existingPurchases = getExecutorBatchesPurchase(orderFormIds);

        // 4. Crear mapa
        Map<String, MarcimexOrderSummary> invoicedByOrderFormId =
                buildInvoicedOrderMap(apiData);

        // 5. Actualizar compras
        List<Purchase> purchasesToUpdate =
                updatePurchasesWithInvoiceData(existingPurchases, invoicedByOrderFormId);
        // 6 save

        return purchaseRepository.saveAll(purchasesToUpdate);
    }


    /**
     * When two summaries share an orderFormId, the first one is kept. For example, summaries (A,
     * order 1) and (A, order 2) give the map entry A → order 1, so the later orderId is ignored.
     */
    private Map<String, MarcimexOrderSummary> buildInvoicedOrderMap(List<MarcimexOrderSummary> apiData) {
        return apiData.stream()
                .collect(Collectors.toMap(
                        MarcimexOrderSummary::getOrderFormId,
                        Function.identity(),
                        (existing, duplicate) -> existing
                ));
    }

    /**
     * Purchases with no matching summary are dropped here, so they are neither updated nor saved.
     */
    private List<Purchase> updatePurchasesWithInvoiceData(
            List<Purchase> purchases,
            Map<String, MarcimexOrderSummary> invoicedMap) {

        return purchases.stream()
                .map(purchase -> updateSinglePurchase(purchase, invoicedMap))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * Mutates the given purchase in place and wraps it in an Optional, so only matched purchases
     * continue down the stream.
     */
    private Optional<Purchase> updateSinglePurchase(
            Purchase purchase,
            Map<String, MarcimexOrderSummary> invoicedMap) {

        MarcimexOrderSummary invoiceData = invoicedMap.get(purchase.getOrderFormId());

        if (invoiceData == null) {
            log.warn("No se encontró data de API para orderFormId: {}", purchase.getOrderFormId());
            return Optional.empty();
        }

        // Actualiza los campos de interés
        purchase.setInvoiced(true);
        purchase.setOrderId(invoiceData.getOrderId());

        return Optional.of(purchase);
    }


    /**
     * Removes nulls and keeps the first occurrence of each id in order, so every id is queried
     * once.
     */
    private List<String> getOrderFormIds(List<MarcimexOrderSummary> dataListApi) {
        List<String> orderFormIds = dataListApi.stream()
                .map(MarcimexOrderSummary::getOrderFormId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        return orderFormIds;
    }


    /**
     * Splits the ids into sublists of at most 100. For example, 250 ids give batches 0–99, 100–199
     * and 200–249. The pool gets one thread per batch, capped at the number of available
     * processors and never fewer than 1, so an empty id list still creates a valid pool. The
     * batches are subList views of orderFormIds, so that list must not change while the tasks run.
     */
    private List<Purchase> getExecutorBatchesPurchase(List<String> orderFormIds) {
        // 1. Configuración de paralelismo
        int batchSize = 100;
        List<List<String>> batches = new ArrayList<>();

        // 2. Dividir en lotes
        for (int i = 0; i < orderFormIds.size(); i += batchSize) {
            batches.add(
                    orderFormIds.subList(i, Math.min(i + batchSize, orderFormIds.size()))
            );
        }

        // 3. Lanzar las consultas por lote en un pool acotado
        ExecutorService executor = Executors.newFixedThreadPool(
                Math.max(1, Math.min(batches.size(), Runtime.getRuntime().availableProcessors()))
        );

        try {
            // join rethrows a failure in any batch as a CompletionException, which ends the
            // method. The finally block still shuts the pool down. Results are concatenated in
            // batch order.
            List<CompletableFuture<List<Purchase>>> futures = batches.stream()
                    .map(batch -> CompletableFuture.supplyAsync(() -> {
                        log.info("Procesando lote de {} IDs", batch.size());
                        return purchaseRepository.findNotInvoicedByOrderFormIds(batch);
                    }, executor))
                    .collect(Collectors.toList());

            // 4. Unir todos los resultados
            List<Purchase> listPurchaseFind = futures.stream()
                    .map(CompletableFuture::join)
                    .flatMap(Collection::stream)
                    .peek(purchase -> log.info("ID ITEM: {}", purchase.getId()))
                    .collect(Collectors.toList());

            return listPurchaseFind;

        } finally {
            // 5. Siempre cerrar el executor
            executor.shutdown();
            try {
                if (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }
}
