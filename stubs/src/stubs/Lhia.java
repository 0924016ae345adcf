/*
 * Stands in for: the LHIA V3 API (`lhia.v3.url` = <stubs>/lhia, LhiaV3Client) and the product vector
 * search service (`milvus.url` = <stubs>/milvus, MilvusRepositoryImpl).
 * Kind: replacements - both search stubs/catalog.json by the question's words (Catalog.search).
 *
 *   POST /lhia/chat/conversation  {uuid_conversation, question, count, resumePurchase}
 *        -> InnerData {answer, intent, total, products:[{product_id, sku_id, name, price:"USD 899.00",
 *           image, link, brand, category, description, summary, global_category, sub_category,
 *           product_type, promotion, in_stock}]}
 *        total = all matches, products = the best `count` (default 6). intent: "LISTAR_PRODUCTOS"
 *        when products were found, else "CONVERSACION"; a question naming an advisor ("asesor")
 *        answers answer = intent = "REDIRECCION_ASESOR" with no products (the app's redirect branch).
 *        answer: a short Spanish text naming what was found (a greeting when the question holds no
 *        search word, e.g. "hola"). resumePurchase is not used.
 *   GET  /lhia/products/{productId}  -> one product (same shape) or 404
 *   POST /milvus/search  {collection_name, question, top_k}
 *        -> RespuestaVector {contenido}: best matches first (top_k, default 10), one product a line,
 *           each line a dict with single quotes, the form ProductVectorMapper.transformarRespuestaALista
 *           reads (it drops double quotes and turns ' into "): {'_id': 1001, 'skuId': 2001,
 *           'productDescription': ..., 'title': ..., 'summary': ..., 'category': ..., 'globalCategory': ...,
 *           'subCategory': ..., 'productType': ..., 'brand': ..., 'link': ..., 'imageLink': ...,
 *           'productPriceWithTax': 'USD 899.00', 'productCategory': 'PROMOCION' or ''}.
 *           No match -> contenido "".
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

final class Lhia {

    private Lhia() {
    }

    static void register() {
        StubServer.route("POST", "/lhia/chat/conversation", Lhia::conversation);
        StubServer.route("GET", "/lhia/products/([^/]+)", r -> {
            Optional<Catalog.Product> p = Catalog.byProductId(r.group(1));
            if (p.isEmpty()) {
                r.json(404, Map.of("detail", "Product " + r.group(1) + " not found"));
                return;
            }
            r.json(200, product(p.get()));
        });
        StubServer.route("POST", "/milvus/search", Lhia::vectorSearch);
    }

    private static void conversation(StubServer.Req r) throws Exception {
        JsonNode req = r.json();
        String question = StubServer.text(req, "question", "").trim();
        int count = req.path("count").asInt(0) > 0 ? req.path("count").asInt() : 6;

        Map<String, Object> out = new LinkedHashMap<>();
        if (Catalog.words(question).contains("asesor")) {
            out.put("answer", "REDIRECCION_ASESOR");
            out.put("intent", "REDIRECCION_ASESOR");
            out.put("total", 0);
            out.put("products", List.of());
            r.json(200, out);
            return;
        }
        List<Catalog.Product> found = Catalog.search(question);
        List<Catalog.Product> shown = found.subList(0, Math.min(count, found.size()));
        String answer;
        if (shown.isEmpty()) {
            answer = Catalog.words(question, true).isEmpty()
                    ? "¡Hola! Soy el asistente virtual de Marcimex. ¿Qué producto estás buscando?"
                    : "No encontré productos para \"" + question + "\". ¿Puedes darme más detalles de lo que buscas?";
        } else {
            answer = "Encontré " + found.size() + (found.size() == 1 ? " producto" : " productos") + " para \""
                    + question + "\": " + shown.stream().map(p -> p.name).collect(Collectors.joining("; ")) + ".";
        }
        out.put("answer", answer);
        out.put("intent", shown.isEmpty() ? "CONVERSACION" : "LISTAR_PRODUCTOS");
        out.put("total", found.size());
        out.put("products", shown.stream().map(Lhia::product).toList());
        r.json(200, out);
    }

    /** A product in LhiaV3ApiResponse.Product's JSON names. */
    static Map<String, Object> product(Catalog.Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("product_id", String.valueOf(p.productId));
        m.put("sku_id", String.valueOf(p.skuId));
        m.put("name", p.name);
        m.put("price", p.priceText());
        m.put("image", p.image());
        m.put("link", p.link());
        m.put("brand", p.brand);
        m.put("category", p.category);
        m.put("description", p.description);
        m.put("summary", p.summary);
        m.put("global_category", p.globalCategory);
        m.put("sub_category", p.subCategory);
        m.put("product_type", p.productType);
        m.put("promotion", p.promotion);
        m.put("in_stock", p.stock > 0);
        return m;
    }

    private static void vectorSearch(StubServer.Req r) throws Exception {
        JsonNode req = r.json();
        String question = StubServer.text(req, "question", "");
        int topK = req.path("top_k").asInt(0) > 0 ? req.path("top_k").asInt() : 10;
        List<Catalog.Product> found = Catalog.search(question);
        StringBuilder contenido = new StringBuilder();
        for (Catalog.Product p : found.subList(0, Math.min(topK, found.size()))) {
            if (contenido.length() > 0) {
                contenido.append('\n');
            }
            contenido.append(vectorLine(p));
        }
        r.json(200, Map.of("contenido", contenido.toString()));
    }

    /** {'_id': 1001, 'skuId': 2001, ...}: JSON whose quotes are single quotes; values hold no quotes. */
    static String vectorLine(Catalog.Product p) throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_id", p.productId);
        m.put("skuId", p.skuId);
        m.put("productDescription", clean(p.description));
        m.put("title", clean(p.name));
        m.put("summary", clean(p.summary));
        m.put("category", clean(p.category));
        m.put("globalCategory", clean(p.globalCategory));
        m.put("subCategory", clean(p.subCategory));
        m.put("productType", clean(p.productType));
        m.put("brand", clean(p.brand));
        m.put("link", clean(p.link()));
        m.put("imageLink", clean(p.image()));
        m.put("productPriceWithTax", p.priceText());
        m.put("productCategory", p.promotion ? "PROMOCION" : "");
        return StubServer.JSON.writeValueAsString(m).replace('"', '\'');
    }

    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("[\"'\\\\\\r\\n\\t]", " ").trim();
    }
}
