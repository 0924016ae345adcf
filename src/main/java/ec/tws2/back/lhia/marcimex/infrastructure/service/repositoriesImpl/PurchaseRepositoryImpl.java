/*
 * Saves purchases and runs a chat-style shopping flow over them. saveActivity normalizes an
 * activity string, derives an event and sends it to a handler: add a product to the open cart,
 * show the cart, build an external checkout link, or close the conversation. The open cart is the
 * newest Purchase with completed false and status true. addProduct creates it when none exists and
 * recomputes totalAmount from the detail subtotals. setUpPurchase marks it completed, so the next
 * addition starts a new cart. The remaining methods pass date-range, total and order-form queries
 * through to PurchaseDAO.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import com.nimbusds.jose.shaded.gson.Gson;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.common.util.PurchaseUtils;
import ec.tws2.back.lhia.marcimex.infrastructure.client.LhiaV3Client;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ProductSuggestDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.PurchaseDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.MarcimexRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductMongoRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ProductSuggestRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PurchaseRepository;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.VtexRepository;
import ec.tws2.back.lhia.marcimex.models.data.OrderForm;
import ec.tws2.back.lhia.marcimex.models.data.ResponseResult;
import ec.tws2.back.lhia.marcimex.models.dto.ActivityResponseDTO;
import ec.tws2.back.lhia.marcimex.models.dto.ActivitySaveDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.entity.ProductMongo;
import ec.tws2.back.lhia.marcimex.models.entity.ProductSuggest;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;
import ec.tws2.back.lhia.marcimex.models.entity.PurchaseDetail;
import ec.tws2.back.lhia.marcimex.models.response.LhiaV3ApiResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Spring service bean implementing PurchaseRepository; every collaborator is field-injected, so
 * the class holds no state of its own beyond these references and the configured checkout URL.
 */
@Service
public class PurchaseRepositoryImpl implements PurchaseRepository {

	private static final Logger log = LoggerFactory.getLogger(PurchaseRepositoryImpl.class);

	@Autowired
	private PurchaseDAO purchaseDAO;

	@Autowired
	private ProductSuggestDAO productSuggestDAO;

	@Autowired
	private ProductSuggestRepository productSuggestRepository;

	@Autowired
	private VtexRepository vtexRepository;

	@Autowired
	private ProductMongoRepository productMongoRepository;

	@Autowired
	private MarcimexRepository marcimexRepository;

	@Autowired
	private LhiaV3Client lhiaV3Client;

	/**
	 * Base checkout URL; setUpPurchase appends "?orderFormId=<id>#/cart" to it to build the link
	 * sent to the user.
	 */
	@Value("${vtex.url.purchase}")
	private String vtexPurchaseUrl;

	@Override
	public ResponseEntity<ResponseResult<?>> save(Purchase purchase) {
		// Any exception from the save becomes an error response carrying the exception message
		// instead of propagating to the caller.
		try {
			// Asegurar que cada detalle tenga la referencia a la compra
			if (purchase.getPurchaseDetails() != null) {
				for (PurchaseDetail detail : purchase.getPurchaseDetails()) {
					// The child side must point back to the purchase before saving, or the details
					// would be stored without their link to the parent.
					detail.setPurchase(purchase);
				}
			}

			Purchase purchaseSave = purchaseDAO.save(purchase);

			// A saved entity without a generated id is treated as a failed insert.
			if (purchaseSave.getId() != null) {
				return TransactionCustom.ok();
			}

			return TransactionCustom.error("Error al crear compra.");
		} catch (Exception e) {
			log.info("Error al generar la compra: " + e.getMessage());
			return TransactionCustom.error("Error al crear compra: " + e.getMessage());
		}
	}

	@Override
	public Page<Purchase> findListPurchase(Date startDate, Date endDate, int page, int size) {
		// PageRequest.of takes a zero-based page and rejects a negative page or a size below one
		// with IllegalArgumentException.
		Pageable pageable = PageRequest.of(page, size);

		// Ajustar las fechas al rango completo del día en UTC-0
		LocalDate startLocalDate = startDate.toInstant().atZone(ZoneId.of("UTC")).toLocalDate();
		// Both dates are read in UTC, not the server zone, and null dates throw. A date whose
		// instant is 23:30 UTC keeps that UTC day, which is then widened to the whole day.
		LocalDate endLocalDate = endDate.toInstant().atZone(ZoneId.of("UTC")).toLocalDate();

		Date startDateUTC = Date.from(startLocalDate.atStartOfDay(ZoneId.of("UTC")).toInstant());
		// LocalTime.MAX carries nanoseconds, but Date keeps milliseconds, so the upper bound ends
		// at 23:59:59.999 of the end day.
		Date endDateUTC = Date.from(endLocalDate.atTime(LocalTime.MAX).atZone(ZoneId.of("UTC")).toInstant());

		return purchaseDAO.findListPurchase(startDateUTC, endDateUTC, pageable);
	}

	@Override
	public ResponseEntity<ResponseResult<?>> saveActivity(ActivitySaveDTO activitySaveDTO, String token) {

		// Trimming and upper-casing make matching case-insensitive; a null activity throws here
		// before any handler runs.
		String activity = activitySaveDTO.getActivity().trim().toUpperCase();

		log.info("Activity : {}", activity);

		// Example: "add_cart_123" becomes "ADD_CART_123", which yields event "ADD_CART" and,
		// below, product id "123".
		String activityEvent = extractActivityEvent(activity);
		log.info("ActivityEvent : {}", activityEvent);

		// Obtener la parte después del último '_' si existe
		String idProduct = "";

		// Only the two id-carrying events take the text after the last underscore; every other
		// event leaves idProduct empty.
		if (activityEvent.equals("ADD_CART")) {
			idProduct = getNumberFromEvent(activity);

		} else if (activityEvent.equals("DETAIL")) {
			idProduct = getNumberFromEvent(activity);

		}

		log.info("IdProduct : {}", idProduct);

		// This value is only logged and plays no part in routing.
		String eventDetail = "DETAIL";
		log.info("EventDetail : {}", eventDetail);
		log.info("ActivityEvent : {}", activityEvent);

		// Matching is exact on the normalized string, so "ver_carrito" reaches VER_CARRITO while
		// "VER CARRITO" falls to the default.
		switch (activityEvent) {

		case "ADD_CART":
			return addProductInCart(activitySaveDTO, idProduct, token);

		case "ADD_PRODUCT":
			return addProduct(activitySaveDTO);

		case "VER_CARRITO":
			return viewDetailPurchase(activitySaveDTO);

		case "COMPRAR":
			return setUpPurchase(activitySaveDTO);

		case "DETAIL":
			return detailPurchase(idProduct);

		case "FINALIZAR":
			return finishPurchase();

		default:
			// Unknown instructions still get a success response whose message reports the miss,
			// with hasEvent false and no options.
			return createResponse("NOT FOUND INSTRUCTION", false, "", Collections.emptyList());
		}
	}

	/**
	 * Validates the id, requires the latest conversation for the platform id, fetches the product
	 * with the caller's token, stores it, then reuses addProduct to update the cart.
	 */
	public ResponseEntity<ResponseResult<?>> addProductInCart(ActivitySaveDTO activitySaveDTO, String idProduct,
			String token) {

		// Input such as "ADD_CART_" gives an empty id through getNumberFromEvent and stops here.
		if (idProduct == null || idProduct.trim().isEmpty()) {
			return createResponse("PRODUCT ID NOT VALID", false, "", Collections.emptyList());
		}

		Optional<Conversacion> findConversation = marcimexRepository
				.getConversationByIdentificationLast(activitySaveDTO.getIdPlatform());

		if (!findConversation.isPresent()) {
			return createResponse("CONVERSATION ID NOT FOUND", false, "", Collections.emptyList());
		}

		// A null result means the product is unavailable; the user gets an explanatory message
		// with a success status, not an error.
		LhiaV3ApiResponse.Product lhiaProduct = lhiaV3Client.getProductById(idProduct, token);

		if (lhiaProduct == null) {
			return createResponse(
					"No disponemos de ese producto por el momento, pero puedes consultar sobre otro que te interese.",
					false, "", Collections.emptyList());

		}
		
        // Crear y guardar el ProductMongo
		ProductMongo findProduct = ProductMongo.builder()
				.productId(lhiaProduct.getProductId())
				.skuId(lhiaProduct.getSkuId())
				.title(lhiaProduct.getName())
				.productPriceWithTax(lhiaProduct.getPrice())
				.imageLink(lhiaProduct.getImage())
				.link(lhiaProduct.getLink())
				.brand(lhiaProduct.getBrand())
				.category(lhiaProduct.getCategory())
				.productDescription(lhiaProduct.getDescription())
				.inStock(String.valueOf(lhiaProduct.isInStock()))
				.build();

		// Must run before addProduct, which loads a ProductSuggest by the same platform id and
		// throws when none exists.
		productSuggestRepository.saveProductMongo(
				activitySaveDTO.getIdPlatform(),
				activitySaveDTO.getPlatform(),
				findConversation.get().getIdentificador(),
				findProduct);
		
		// Only platform and idPlatform matter to addProduct; the activity value set here is not
		// read by it.
		return this.addProduct( ActivitySaveDTO.builder()
				.platform(activitySaveDTO.getPlatform())
				.idPlatform(activitySaveDTO.getIdPlatform())
				.activity("ADD_PRODUCT")
				.build());
	}

	/**
	 * Echoes the product id in a message without looking anything up.
	 */
	public ResponseEntity<ResponseResult<?>> detailPurchase(String idProduct) {
		return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
				.message("Detalle Producto...." + idProduct)
				.hasEvent(false)
				.titleEvent("")
				.events(Collections.emptyList())
				.build());
	}

	/**
	 * Returns a fixed closing message and changes no purchase state.
	 */
	public ResponseEntity<ResponseResult<?>> finishPurchase() {

		String messageFinish = "Gracias por confiar en *Marcimex*, fue un placer atenderte.\n\nMarcimex piensa en ti.";

		return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
				.message(messageFinish)
				.hasEvent(false)
				.titleEvent("")
				.events(Collections.emptyList())
				.build());
	}

	/**
	 * Loads the current suggestion for the platform id, finds or creates the open purchase, bumps
	 * or adds the matching detail, recomputes the total and saves.
	 */
	public ResponseEntity<ResponseResult<?>> addProduct(ActivitySaveDTO activitySaveDTO) {

		// No catch here, so this RuntimeException propagates out of saveActivity to the caller.
		ProductSuggest productSuggestTemp = productSuggestDAO.findById(activitySaveDTO.getIdPlatform())
				.orElseThrow(() -> new RuntimeException("PRODUCT NOT FOUND"));

		// The open cart is the newest (highest id) purchase for this conversation and platform
		// that is not completed and has status true.
		Purchase purchaseFind = purchaseDAO
				.findTopByConversationIdAndPlatformIdAndCompletedAndStatusOrderByIdDesc(
						productSuggestTemp.getIdConversation(),
						productSuggestTemp.getIdPlatform(),
						false,
						true)
				.orElseGet(() -> {
					Purchase newPurchase = new Purchase();
					// Default payment method; getMessagePurchase maps this value to the third
					// message variant.
					newPurchase.setPaymentMethod("Solo consultaba");
					newPurchase.setTotalAmount(0.0);
					newPurchase.setPlatformId(productSuggestTemp.getIdPlatform());
					newPurchase.setPlatform(productSuggestTemp.getPlatform());
					newPurchase.setConversationId(productSuggestTemp.getIdConversation());
					newPurchase.setUrlPurchase("");
					// A mutable empty list so details can be appended below; the purchase is saved
					// at once so it has an id before details refer to it.
					newPurchase.setPurchaseDetails(new ArrayList<>());
					return purchaseDAO.save(newPurchase);
				});

		// Actualizar o agregar nuevo producto al carrito
		purchaseFind.getPurchaseDetails().stream()
				.filter(detail -> productSuggestTemp.getProductId().equals(detail.getProductId()))
				.findFirst()
				.map(detail -> {
					// Matching is by productId only. Example: quantity 2 becomes 3, and with the
					// suggestion's unit price at 10.0 the subtotal becomes 30.0, while the
					// detail's stored unitPrice stays unchanged.
					detail.setQuantity(detail.getQuantity() + 1);
					detail.setSubtotal(detail.getQuantity() * productSuggestTemp.getUnitPrice());
					return detail;
				})
				.orElseGet(() -> {
					PurchaseDetail newDetail = new PurchaseDetail();
					newDetail.setProductId(productSuggestTemp.getProductId());
					newDetail.setSkuId(productSuggestTemp.getSkuId());
					newDetail.setQuantity(1);
					newDetail.setUnitPrice(productSuggestTemp.getUnitPrice());
					newDetail.setSubtotal(productSuggestTemp.getUnitPrice());
					newDetail.setDescription(productSuggestTemp.getDescription());
					newDetail.setUrlImage(productSuggestTemp.getUrlImage());
					// Back-reference set before adding, as in save, so the new detail is stored
					// linked to this purchase.
					newDetail.setPurchase(purchaseFind);
					purchaseFind.getPurchaseDetails().add(newDetail);
					return newDetail;
				});

		// Recalcular total
		double totalAmount = purchaseFind.getPurchaseDetails().stream()
				.mapToDouble(PurchaseDetail::getSubtotal)
				.sum();

		// The total is rebuilt from every subtotal as a double sum. Example: details of 30.0 and
		// 15.5 give 45.5.
		purchaseFind.setTotalAmount(totalAmount);

		// Guardar cambios en la compra
		purchaseDAO.save(purchaseFind);

		// Offers the follow-up events that saveActivity accepts next.
		return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
				.message("\u2705 \u00a1Producto agregado a tu carrito!")
				.hasEvent(true)
				.titleEvent("*Toque una de las opciones:*")
				.events(Arrays.asList("VER_CARRITO", "COMPRAR"))
				.build());
	}

	/**
	 * Looks up the open purchase by platform id alone, unlike addProduct, which also filters by
	 * conversation.
	 */
	public ResponseEntity<ResponseResult<?>> viewDetailPurchase(ActivitySaveDTO activitySaveDTO) {

		Optional<Purchase> purchaseFind = purchaseDAO
				.findTopByPlatformIdAndCompletedAndStatusOrderByIdDesc(activitySaveDTO.getIdPlatform(), false, true);

		if (!purchaseFind.isPresent()) {
			return TransactionCustom.error("PURCHASE NOT FOUND");
		}

		System.out.println(purchaseFind);

		StringBuilder detailCartBuilder = new StringBuilder();

		// A lambda cannot modify a local int, so an AtomicInteger numbers the items, starting at
		// 1.
		AtomicInteger index = new AtomicInteger(0);

		purchaseFind.get().getPurchaseDetails().forEach(product -> {

			// Shows each line's unit price, not its subtotal. %.2f uses the default locale, so the
			// decimal separator may differ from a dot.
			String detailCart = String.format(
					"*Item %d*\n" +
							"%s\n" +
							"*Cantidad*: %d\n" +
							"*Precio*: $%.2f\n\n",
					index.incrementAndGet(),
					product.getDescription(),
					product.getQuantity(),
					product.getUnitPrice());

			detailCartBuilder.append(detailCart);

		});

		// Prints the stored totalAmount rather than recomputing it from the listed details.
		String dataView = String.format(
				"Detalle Carrito:\n\n" +
						"%s" +
						"*Total*: $%.2f",
				detailCartBuilder.toString(),
				purchaseFind.get().getTotalAmount());

		return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
				.message(dataView)
				.hasEvent(true)
				.titleEvent("*Toque una de las opciones:*")
				.events(Arrays.asList("COMPRAR"))
				.build());
	}

	/**
	 * Converts the open cart into remote order-form items, opens an order form, tags it and adds
	 * the items. Only then does it mark the purchase completed and reply with a checkout link
	 * chosen by payment method.
	 */
	public ResponseEntity<ResponseResult<?>> setUpPurchase(ActivitySaveDTO activitySaveDTO) {

		Gson gson = new Gson();

		String orderFormId = "";
		String urlPurchase = "";
		List<JSONObject> orderItemsSave = new ArrayList<>();

		Optional<Purchase> purchaseFind = purchaseDAO
				.findTopByPlatformIdAndCompletedAndStatusOrderByIdDesc(activitySaveDTO.getIdPlatform(), false, true);

		if (!purchaseFind.isPresent()) {
			return TransactionCustom.error("PURCHASE NOT FOUND");
		}

		List<PurchaseDetail> listPurchaseDetail = purchaseFind.get().getPurchaseDetails();

		// An empty cart gets the same error as a missing purchase, so no empty order form is ever
		// opened.
		if (listPurchaseDetail == null || listPurchaseDetail.isEmpty()) {
			return TransactionCustom.error("PURCHASE NOT FOUND");
		}

		try {

			for (int index = 0; index < listPurchaseDetail.size(); index++) {

				PurchaseDetail item = listPurchaseDetail.get(index);
				JSONObject itemSave = new JSONObject();

				// Each item carries its quantity, a fixed seller "1", the SKU id and its position
				// in the detail list.
				itemSave.put("quantity", item.getQuantity());
				itemSave.put("seller", "1");
				itemSave.put("id", item.getSkuId());
				itemSave.put("index", index);
				orderItemsSave.add(itemSave);

			}

			// Paso 1. Iniciar CarOrder.
			JSONObject dataInitForm = vtexRepository.initOrderForm();

			// Convertir respuesta inizializacion orderform en la misma instancia de la clase
			OrderForm orderForm = gson.fromJson(dataInitForm.toString(), OrderForm.class);

			// Every later remote call needs this id, so the init response must be parsed first.
			orderFormId = orderForm.getOrderFormId();

			vtexRepository.addUTMOrderForm(orderFormId);

			vtexRepository.addItemCart(orderFormId, orderItemsSave);

			urlPurchase = vtexPurchaseUrl + "?orderFormId=" + orderFormId + "#/cart";

			// The purchase is only marked completed after all remote calls succeed; since the
			// lookups require completed false, the next addition starts a new cart.
			purchaseFind.get().setCompleted(true);
			purchaseFind.get().setUrlPurchase(urlPurchase);
			purchaseFind.get().setOrderFormId(orderFormId);

			purchaseDAO.save(purchaseFind.get());

			String dataMessagePurchase = getMessagePurchase(purchaseFind.get().getPaymentMethod(), urlPurchase);

			return TransactionCustom.ok("OK", ActivityResponseDTO.builder()
					.message(dataMessagePurchase)
					.hasEvent(true)
					.titleEvent("*Toque una de las opciones:*")
					.events(Arrays.asList("FINALIZAR"))
					.build());

		} catch (Exception e) {
			// Failures are logged and fall through to the generic error below, leaving the
			// purchase unsaved as completed.
			log.info("Error generating Shopping Cart Link: " + e.getMessage());
		}

		return TransactionCustom.error("ERROR WHEN GENERATING CART");
	}

	public String getMessagePurchase(String methodPayment, String linkCart) {
		String messagePurchase = "";

		// A null payment method throws in the string switch; any unrecognized value gets the same
		// message as "Solo consultaba".
		switch (methodPayment) {
			case "Pagar con Tarjeta Bancaria":
				messagePurchase = PurchaseUtils.getMessagePurchase1(linkCart);
				break;
			case "Pagar con Transferencia o dep\u00f3sito":
				messagePurchase = PurchaseUtils.getMessagePurchase2(linkCart);
				break;
			case "Solo consultaba":
				messagePurchase = PurchaseUtils.getMessagePurchase3(linkCart);
				break;
			default:
				messagePurchase = PurchaseUtils.getMessagePurchase3(linkCart);
				break;
		}
		return messagePurchase;
	}

	// Metodo para validar si tiene el '_' y obtener la parte final
	public static String getNumberFromEvent(String input) {
		// Buscar la última aparición de "_" y extraer lo que está después
		int lastUnderscoreIndex = input.lastIndexOf("_");
		// Verificar si hay un "_" y si tiene contenido después
		if (lastUnderscoreIndex != -1 && lastUnderscoreIndex < input.length() - 1) {
			// Returns whatever follows the last underscore, digits or not. Example: "DETAIL_45"
			// gives "45" and "ADD_CART_12_3" gives "3".
			return input.substring(lastUnderscoreIndex + 1);
		}
		return ""; // Retorna vacío si no hay "_" o si está al final sin contenido después
	}

	private String extractActivityEvent(String activity) {
		// Uses contains, not startsWith, so "X_DETAIL_7" is still read as DETAIL; ADD_CART_ is
		// tested first.
		if (activity.contains("ADD_CART_")) {
			return "ADD_CART";
		} else if (activity.contains("DETAIL_")) {
			return "DETAIL";
		} else {
			return activity;
		}
	}

	/**
	 * Wraps every message, including failure texts, in a success response.
	 */
	private ResponseEntity<ResponseResult<?>> createResponse(
			String message,
			boolean hasEvent,
			String titleEvent,
			List<String> events) {
		ActivityResponseDTO responseDTO = ActivityResponseDTO.builder()
				.message(message)
				.hasEvent(hasEvent)
				.titleEvent(titleEvent)
				.events(events)
				.build();

		return TransactionCustom.ok("OK", responseDTO);
	}

	@Override
	public ResponseEntity<?> getTotalAmountBetweenDates(LocalDate startDate, LocalDate endDate) {
		// Convertir LocalDate a LocalDateTime al inicio del día y al final del día
		LocalDateTime start = (startDate != null) ? startDate.atStartOfDay() : LocalDateTime.of(1970, 1, 1, 0, 0);
		LocalDateTime end = (endDate != null) ? endDate.atTime(23, 59, 59) : LocalDateTime.of(9999, 12, 31, 23, 59, 59);
		BigDecimal totalAmount = purchaseDAO.getTotalAmountBetweenDates(start, end);
		// The DAO sum is rounded to two decimals before it is returned.
		return TransactionCustom.ok(getTotalAmountFormat(totalAmount));
	}

	@Override
	public ResponseEntity<?> getCountBetweenDates(LocalDate startDate, LocalDate endDate) {
		// Convertir LocalDate a LocalDateTime al inicio del día y al final del día
		LocalDateTime start = (startDate != null) ? startDate.atStartOfDay() : LocalDateTime.of(1970, 1, 1, 0, 0);
		LocalDateTime end = (endDate != null) ? endDate.atTime(23, 59, 59) : LocalDateTime.of(9999, 12, 31, 23, 59, 59);
		// Uses the same open-ended bounds as the amount query, so both statistics cover the same
		// range.
		Long totalCount = purchaseDAO.getCountBetweenDates(start, end);
		return TransactionCustom.ok(totalCount);
	}

	public BigDecimal getTotalAmountFormat(BigDecimal total) {
		// HALF_UP rounding: 12.345 becomes 12.35 and 12.344 becomes 12.34.
		return total.setScale(2, RoundingMode.HALF_UP);
	}
	
	@Override
	public List<Purchase> findAllInRange(LocalDateTime start, LocalDateTime end) {
		return purchaseDAO.findAllInRange(start, end);
	}
	
	@Override
	public Purchase saveEntity(Purchase purchase) {
		return purchaseDAO.save(purchase);
	}

	@Override
	public Optional<Purchase> findNotPurchasedByOrderFormId(String orderFormId) {
		 try {
			 // Any exception here becomes an empty Optional, so callers cannot tell a failed query
			 // from no match.
			 return purchaseDAO.findNotInvoicedByOrderFormId(orderFormId);
		 } catch (Exception e){
			 return Optional.empty();
		 }

	}

	@Override
	public List<Purchase> findNotInvoicedByOrderFormIds(List<String> orderFormIds) {
		return purchaseDAO.findNotInvoicedByOrderFormIds(orderFormIds);
	}

	@Override
	public List<Purchase> saveAll(List<Purchase> purchases) {
		return purchaseDAO.saveAll(purchases);
	}

}
