package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.client.MxVtexApiClient;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MxVtexRepository;
import ec.tws2.back.lhia.marcimex.models.data.CreditInfo;
import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;
import ec.tws2.back.lhia.marcimex.models.dto.PricingLoadstoneDto;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Precios a crédito directo de los productos, desde el servicio de pricing "loadstone" de VTEX.
 *
 * <p>El precio unitario a crédito es lo que el cliente termina pagando por el producto
 * ({@code final_a_pagar}); la plantilla muestra el plazo ({@code plazo}) y la cuota
 * ({@code cuota}).</p>
 */
@Service
public class MxVtexRepositoryImpl implements MxVtexRepository {

    private static final Logger log = LoggerFactory.getLogger(MxVtexRepositoryImpl.class);

    private final MxVtexApiClient mxVtexApiClient;

    public MxVtexRepositoryImpl(MxVtexApiClient mxVtexApiClient) {
        this.mxVtexApiClient = mxVtexApiClient;
    }

    /**
     * Asigna a cada producto su información de crédito (precio a crédito, plazo y cuota).
     * Un producto sin pricing queda con una información de crédito vacía.
     */
    @Override
    public ResponseRobot getPriceProduct(ResponseRobot responseRobot) {
        if (responseRobot.getListProductVectorial() == null) {
            return responseRobot;
        }
        for (ProductVectorial product : responseRobot.getListProductVectorial()) {
            PricingLoadstoneDto pricing = mxVtexApiClient.getPricingLoadstone(product.getSkuId());
            product.setCreditInfo(toCreditInfo(pricing));
        }
        return responseRobot;
    }

    /**
     * Precio unitario a crédito directo del sku ({@code final_a_pagar}); 0 si no hay pricing.
     */
    @Override
    public Double getPriceProductValue(int id) {
        PricingLoadstoneDto pricing = mxVtexApiClient.getPricingLoadstone(id);
        if (pricing == null || pricing.getTotalToPay() == null) {
            log.warn("Sin precio a credito para skuId={}", id);
            return 0D;
        }
        return pricing.getTotalToPay().setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private CreditInfo toCreditInfo(PricingLoadstoneDto pricing) {
        if (pricing == null) {
            return new CreditInfo("", 0, "");
        }
        return new CreditInfo(
                formatAmount(pricing.getTotalToPay()),
                pricing.getTerm() != null ? pricing.getTerm() : 0,
                formatAmount(pricing.getInstallment()));
    }

    private String formatAmount(BigDecimal amount) {
        return amount == null ? "" : "$" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
