/*
 * Stands in for: the store's VTEX: the pricing app "loadstone" (MxVtexApiClient, `mxvtex.pricing-url`),
 * the public catalog search (MarcimexApiClient.getProductInfo, `marcimex.catalog-url`), the checkout
 * (VtexApiClient, `vtex.api.url`) and the OMS order list (MarcimexApiClient, `api.marcimex.base-url`).
 * Kind: replacements - everything is computed from stubs/catalog.json and the carts made here.
 *
 *   GET  /_v/pricing/loadstone/{skuId} -> {cuota, plazo, entrada, final_a_pagar, pvp_oferta, pvp_normal,
 *        tasa_anual, sku}: direct credit on the offer price, 12 monthly installments at 16% a year
 *        (French amortization), no down payment; final_a_pagar = cuota * plazo. Unknown sku -> 404.
 *   GET  /api/catalog_system/pub/products/search?fq=productId:{id}  (or fq=skuId:{id})
 *        -> [ {productId, productName, brand, linkText, link, description, categories, productClusters,
 *           <one field per specification>, allSpecifications, items:[{itemId, name, ean, images:[...],
 *           sellers:[{sellerId, commertialOffer:{Price, ListPrice, PriceWithoutDiscount,
 *           AvailableQuantity}}]}]} ]  or [] when unknown.
 *   POST /api/checkout/pub/orderForm?forceNewCart=true&sc=N -> a new orderForm
 *        {orderFormId (32 hex), salesChannel, items:[], value, totalizers, marketingData:null, messages:[]}
 *   GET  /api/checkout/pub/orderForm/{id}                    -> the orderForm (404 unknown)
 *   POST /api/checkout/pub/orderForm/{id}/attachments/marketingData  body = marketingData (stored as sent)
 *   POST /api/checkout/pub/orderForm/{id}/items?sc=N  {"orderItems":[{id, quantity, seller, index}]}
 *        appends each item as sent (id, quantity, seller) with its catalog name and prices (cents,
 *        as VTEX); a sku already in the cart adds to its quantity; an unknown sku adds an error to
 *        messages instead. Answers the orderForm.
 *   GET  /api/oms/pvt/orders?page=1&per_page=15&f_invoicedDate=invoicedDate:[2025-01-01T00:00:00.000Z TO
 *        2025-01-31T23:59:59.999Z]  (headers X-VTEX-API-AppKey and X-VTEX-API-AppToken required, else 401)
 *        -> {list:[{orderId:"ORD-<n>-01", orderFormId, sequence, creationDate, invoicedDate, status:
 *           "invoiced", statusDescription, salesChannel, totalValue, totalItems, currencyCode,
 *           paymentNames, origin, affiliateId}], paging:{total, pages, currentPage, perPage}}.
 *        An orderForm that has items counts as an order placed and invoiced when its items were first
 *        added (the n-th such cart gets ORD-<n>-01). Without f_invoicedDate all orders are listed.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves made-up VTEX pricing, catalog, checkout and order-list answers, built from the Catalog
 * data and from carts held in memory in CARTS, with the order counter in orders. register binds
 * each path to a handler on StubServer. The cart routes go through withCart, which answers 404 for
 * an unknown id. Cart edits and the order listing hold the Vtex.class lock. The static
 * synchronized methods value and orderForm take that same lock, so an orderForm or order summary
 * is built from a cart that is not being changed.
 */
final class Vtex {

    static final int CREDIT_TERM_MONTHS = 12;
    static final BigDecimal CREDIT_ANNUAL_RATE = new BigDecimal("0.16");

    private static final String OF = "/api/checkout/pub/orderForm";
    private static final Pattern RANGE = Pattern.compile("invoicedDate:\\[(\\S+) TO (\\S+)]");

    /** A cart of the checkout. */
    private static final class Cart {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final Instant created = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        String salesChannel;
        JsonNode marketingData;
        final List<Map<String, Object>> items = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        int orderNumber;        // > 0 once it has items
        Instant invoicedAt;
    }

    private static final Map<String, Cart> CARTS = new ConcurrentHashMap<>();
    private static int orders;

    private Vtex() {
    }

    static void register() {
        StubServer.route("GET", "/_v/pricing/loadstone/([^/]+)", Vtex::pricing);
        StubServer.route("GET", "/api/catalog_system/pub/products/search/?", Vtex::catalogSearch);
        StubServer.route("POST", OF + "/?", Vtex::newCart);
        StubServer.route("GET", OF + "/([^/]+)", r -> withCart(r, c -> r.json(200, orderForm(c))));
        StubServer.route("POST", OF + "/([^/]+)/attachments/marketingData", r -> withCart(r, c -> {
            JsonNode body = r.json();
            synchronized (Vtex.class) {
                c.marketingData = body;
            }
            r.json(200, orderForm(c));
        }));
        StubServer.route("POST", OF + "/([^/]+)/items", r -> withCart(r, c -> addItems(r, c)));
        StubServer.route("GET", "/api/oms/pvt/orders/?", Vtex::orders);
    }

    // ---------------------------------------------------------------- pricing

    private static void pricing(StubServer.Req r) throws Exception {
        Optional<Catalog.Product> p = Catalog.bySkuId(r.group(1));
        if (p.isEmpty()) {
            r.json(404, Map.of("error", "sku " + r.group(1) + " not found"));
            return;
        }
        BigDecimal principal = p.get().price;
        BigDecimal i = CREDIT_ANNUAL_RATE.divide(BigDecimal.valueOf(12), MathContext.DECIMAL64);
        BigDecimal factor = BigDecimal.ONE.subtract(BigDecimal.ONE.add(i).pow(-CREDIT_TERM_MONTHS, MathContext.DECIMAL64));
        BigDecimal cuota = principal.multiply(i).divide(factor, 2, RoundingMode.HALF_UP);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("sku", p.get().skuId);
        out.put("cuota", cuota);
        out.put("plazo", CREDIT_TERM_MONTHS);
        out.put("entrada", new BigDecimal("0.00"));
        out.put("final_a_pagar", cuota.multiply(BigDecimal.valueOf(CREDIT_TERM_MONTHS)));
        out.put("pvp_oferta", principal.setScale(2, RoundingMode.HALF_UP));
        out.put("pvp_normal", p.get().normalPrice().setScale(2, RoundingMode.HALF_UP));
        out.put("tasa_anual", CREDIT_ANNUAL_RATE.movePointRight(2));
        r.json(200, out);
    }

    // ---------------------------------------------------------------- catalog search

    private static void catalogSearch(StubServer.Req r) throws Exception {
        String fq = r.query.getOrDefault("fq", "");
        Optional<Catalog.Product> p = Optional.empty();
        if (fq.startsWith("productId:")) {
            p = Catalog.byProductId(fq.substring("productId:".length()));
        } else if (fq.startsWith("skuId:")) {
            p = Catalog.bySkuId(fq.substring("skuId:".length()));
        }
        r.json(200, p.map(x -> List.of(vtexProduct(x))).orElse(List.of()));
    }

    private static Map<String, Object> vtexProduct(Catalog.Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("productId", String.valueOf(p.productId));
        m.put("productName", p.name);
        m.put("brand", p.brand);
        m.put("brandId", Math.abs(p.brand.hashCode() % 100000));
        m.put("linkText", p.slug);
        m.put("productReference", "MX-" + p.productId);
        m.put("productTitle", p.name);
        m.put("metaTagDescription", p.summary);
        m.put("categories", List.of("/" + p.globalCategory + "/" + p.subCategory + "/" + p.category + "/",
                "/" + p.globalCategory + "/" + p.subCategory + "/", "/" + p.globalCategory + "/"));
        m.put("productClusters", p.promotion ? Map.of("140", "Promociones") : Map.of());
        m.put("link", p.link());
        m.put("description", p.description);
        p.specifications.forEach((k, v) -> m.put(k, List.of(v)));
        m.put("allSpecifications", List.copyOf(p.specifications.keySet()));
        m.put("allSpecificationsGroups", List.of("Especificaciones"));

        Map<String, Object> offer = new LinkedHashMap<>();
        offer.put("Price", p.price);
        offer.put("ListPrice", p.normalPrice());
        offer.put("PriceWithoutDiscount", p.normalPrice());
        offer.put("AvailableQuantity", p.stock);
        offer.put("IsAvailable", p.stock > 0);
        Map<String, Object> seller = new LinkedHashMap<>();
        seller.put("sellerId", "1");
        seller.put("sellerName", "Marcimex");
        seller.put("sellerDefault", true);
        seller.put("commertialOffer", offer);
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("imageId", String.valueOf(p.productId));
        image.put("imageLabel", "principal");
        image.put("imageUrl", p.image());
        image.put("imageText", p.name);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("itemId", String.valueOf(p.skuId));
        item.put("name", p.name);
        item.put("nameComplete", p.name);
        item.put("ean", p.ean);
        item.put("measurementUnit", "un");
        item.put("unitMultiplier", 1);
        item.put("images", List.of(image));
        item.put("sellers", List.of(seller));
        m.put("items", List.of(item));
        return m;
    }

    // ---------------------------------------------------------------- checkout

    private interface CartHandler {
        void handle(Cart c) throws Exception;
    }

    private static void withCart(StubServer.Req r, CartHandler h) throws Exception {
        Cart c = CARTS.get(r.group(1));
        if (c == null) {
            r.json(404, Map.of("error", Map.of("code", "CHK003", "message", "orderForm " + r.group(1) + " not found")));
            return;
        }
        h.handle(c);
    }

    private static void newCart(StubServer.Req r) throws Exception {
        Cart c = new Cart();
        c.salesChannel = r.query.getOrDefault("sc", "1");
        CARTS.put(c.id, c);
        r.json(200, orderForm(c));
    }

    private static void addItems(StubServer.Req r, Cart c) throws Exception {
        JsonNode orderItems = r.json().path("orderItems");
        if (!orderItems.isArray()) {
            throw new StubServer.BadRequest("body must be {\"orderItems\": [...]}");
        }
        synchronized (Vtex.class) {
            if (r.query.containsKey("sc")) {
                c.salesChannel = r.query.get("sc");
            }
            for (JsonNode oi : orderItems) {
                String sku = StubServer.text(oi, "id", "");
                int qty = oi.path("quantity").asInt(1);
                String seller = StubServer.text(oi, "seller", "1");
                Optional<Catalog.Product> p = Catalog.bySkuId(sku);
                if (p.isEmpty() || qty <= 0) {
                    c.messages.add(Map.of("code", "ORD027", "status", "error",
                            "text", p.isEmpty() ? "Item " + sku + " no encontrado o no disponible" : "Cantidad no válida para el item " + sku));
                    continue;
                }
                Optional<Map<String, Object>> line = c.items.stream()
                        .filter(x -> sku.equals(x.get("id")) && seller.equals(x.get("seller"))).findFirst();
                if (line.isPresent()) {
                    line.get().put("quantity", (Integer) line.get().get("quantity") + qty);
                    continue;
                }
                Catalog.Product x = p.get();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", sku);
                item.put("quantity", qty);
                item.put("seller", seller);
                item.put("productId", String.valueOf(x.productId));
                item.put("name", x.name);
                item.put("skuName", x.name);
                item.put("price", cents(x.price));
                item.put("listPrice", cents(x.normalPrice()));
                item.put("sellingPrice", cents(x.price));
                item.put("imageUrl", x.image());
                item.put("detailUrl", "/" + x.slug + "/p");
                item.put("availability", x.stock > 0 ? "available" : "withoutStock");
                c.items.add(item);
            }
            if (!c.items.isEmpty() && c.orderNumber == 0) {
                c.orderNumber = ++orders;
                c.invoicedAt = Instant.now().truncatedTo(ChronoUnit.MILLIS);
            }
        }
        r.json(200, orderForm(c));
    }

    private static long cents(BigDecimal usd) {
        return usd.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    private static synchronized long value(Cart c) {
        return c.items.stream().mapToLong(i -> (Long) i.get("sellingPrice") * (Integer) i.get("quantity")).sum();
    }

    private static synchronized Map<String, Object> orderForm(Cart c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderFormId", c.id);
        m.put("salesChannel", c.salesChannel);
        m.put("loggedIn", false);
        m.put("isCheckedIn", false);
        m.put("canEditData", true);
        m.put("value", value(c));
        m.put("items", c.items.stream().map(LinkedHashMap::new).toList());
        m.put("totalizers", c.items.isEmpty() ? List.of()
                : List.of(Map.of("id", "Items", "name", "Total de los items", "value", value(c))));
        m.put("marketingData", c.marketingData);
        m.put("messages", List.copyOf(c.messages));
        m.put("storePreferencesData", Map.of("countryCode", "ECU", "currencyCode", "USD", "currencySymbol", "$"));
        return m;
    }

    // ---------------------------------------------------------------- OMS

    private static void orders(StubServer.Req r) throws Exception {
        // Any non-blank key and token pass here; their values are never checked. The real OMS API
        // checks the credentials against the account and rejects wrong ones.
        if (isBlank(r.header("X-VTEX-API-AppKey")) || isBlank(r.header("X-VTEX-API-AppToken"))) {
            r.json(401, Map.of("error", Map.of("code", "1", "message", "Unauthorized: X-VTEX-API-AppKey and X-VTEX-API-AppToken are required")));
            return;
        }
        Instant from = Instant.MIN;
        Instant to = Instant.MAX;
        String filter = r.query.get("f_invoicedDate");
        if (filter != null && !filter.isBlank()) {
            Matcher m = RANGE.matcher(filter.trim());
            if (!m.matches()) {
                throw new StubServer.BadRequest("f_invoicedDate must be invoicedDate:[<from> TO <to>], got " + filter);
            }
            try {
                from = Instant.parse(m.group(1));
                to = Instant.parse(m.group(2));
            } catch (Exception e) {
                throw new StubServer.BadRequest("bad date in f_invoicedDate: " + e.getMessage());
            }
        }
        int page = Math.max(1, parseInt(r.query.get("page"), 1));
        int perPage = Math.max(1, Math.min(100, parseInt(r.query.get("per_page"), 15)));

        List<Map<String, Object>> matching = new ArrayList<>();
        synchronized (Vtex.class) {
            List<Cart> placed = new ArrayList<>(CARTS.values().stream().filter(c -> c.orderNumber > 0).toList());
            placed.sort(Comparator.comparing((Cart c) -> c.invoicedAt).reversed());
            for (Cart c : placed) {
                if (!c.invoicedAt.isBefore(from) && !c.invoicedAt.isAfter(to)) {
                    matching.add(orderSummary(c));
                }
            }
        }
        int total = matching.size();
        int fromIndex = Math.min(total, (page - 1) * perPage);
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("total", total);
        paging.put("pages", (total + perPage - 1) / perPage);
        paging.put("currentPage", page);
        paging.put("perPage", perPage);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", matching.subList(fromIndex, Math.min(total, fromIndex + perPage)));
        out.put("paging", paging);
        r.json(200, out);
    }

    private static Map<String, Object> orderSummary(Cart c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderId", "ORD-" + c.orderNumber + "-01");
        o.put("orderFormId", c.id);
        o.put("sequence", String.format("%07d", c.orderNumber));
        o.put("marketPlaceOrderId", "");
        o.put("creationDate", c.created.toString());
        o.put("invoicedDate", c.invoicedAt.toString());
        o.put("status", "invoiced");
        o.put("statusDescription", "Faturado");
        o.put("salesChannel", c.salesChannel);
        o.put("totalValue", value(c));
        o.put("totalItems", c.items.stream().mapToInt(i -> (Integer) i.get("quantity")).sum());
        o.put("currencyCode", "USD");
        o.put("paymentNames", "2".equals(c.salesChannel) ? "Crédito Directo" : "Efectivo / Tarjeta");
        o.put("origin", "Marketplace");
        o.put("affiliateId", "");
        o.put("utmSource", c.marketingData == null ? null : StubServer.text(c.marketingData, "utmSource", null));
        return o;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
