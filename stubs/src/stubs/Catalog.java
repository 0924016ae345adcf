/*
 * Not a service: the product catalog that the replacements (Lhia.java: LHIA V3 + vector search,
 * Vtex.java: pricing, catalog search, checkout) compute from, read from stubs/catalog.json
 * (-Dstubs.catalog=<path> to use another file), and the word search they share.

 *
 * Search: the question is lower-cased, accents dropped, split into words, one-character words,
 * Spanish stop words and bot words (producto, listar, precio...) removed, plurals folded (refrigeradoras -> refrigeradora,
 * televisores -> televisor) and a few synonyms mapped (tv/tele/television -> televisor, refri/nevera ->
 * refrigeradora, telefono -> celular, computadora/portatil -> laptop, cama -> colchon). Each word scores
 * the best field it matches in a product (name, product type, categories: 3; brand: 2; description,
 * summary, specifications: 1; "promocion"/"oferta"/"descuento" match products on promotion: 2); a
 * word of 4+ letters also matches a product word it starts. Products scoring > 0 come best first,
 * catalog order on ties.
 */
package stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;


final class Catalog {

    /** One product of stubs/catalog.json. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class Product {
        public long productId;
        public long skuId;
        public String name;
        public String brand;
        public BigDecimal price;        // offer price (contado), USD
        public BigDecimal listPrice;    // normal price, USD
        public String category;
        public String globalCategory;
        public String subCategory;
        public String productType;
        public String description;
        public String summary;
        public String slug;
        public String ean;
        public boolean promotion;
        public int stock;
        public Map<String, String> specifications = new LinkedHashMap<>();

        BigDecimal normalPrice() {
            return listPrice != null && listPrice.compareTo(price) > 0 ? listPrice : price;
        }

        String link() {
            return StubServer.base() + "/" + slug + "/p";
        }

        String image() {
            return StubServer.base() + "/img/" + productId + ".png";
        }

        /** "USD 899.00": the price string form both ProductFacade and ProductUtil read. */
        String priceText() {
            return "USD " + price.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        }
    }

    private static List<Product> products = List.of();

    private static final Set<String> STOP = Set.of(
            "de", "del", "la", "las", "el", "los", "lo", "un", "una", "unos", "unas", "uno", "y", "e", "o", "u",
            "a", "al", "en", "con", "sin", "por", "para", "que", "me", "mi", "mis", "te", "tu", "tus", "su", "sus",
            "se", "es", "son", "hay", "tiene", "tienen", "tienes", "tener", "quiero", "quisiera", "busco", "buscar",
            "buscando", "necesito", "ver", "mostrar", "muestrame", "dame", "deme", "algun", "alguno", "alguna",
            "algunos", "algunas", "cual", "cuales", "cuanto", "cuesta", "cuestan", "vale", "precio", "precios",
            "como", "donde", "hola", "buena", "bueno", "buenas", "buenos", "dia", "dias", "tarde", "tardes",
            "noche", "noches", "gracias", "favor", "porfavor", "info", "informacion", "producto", "productos",
            "listar", "lista", "disponemos", "disponible", "disponibles", "encontrado", "encontrados", "categoria",
            "esto", "este", "esta", "ese", "esa", "otro", "otra", "mas", "muy", "pero", "si", "no", "ya", "le",
            "les", "nos", "usuario", "usted", "ustedes", "marcimex", "comprar", "compra", "quiere", "puede");

    private static final Map<String, String> SYNONYMS = Map.ofEntries(
            Map.entry("tv", "televisor"), Map.entry("tele", "televisor"), Map.entry("television", "televisor"),
            Map.entry("refri", "refrigeradora"),
            Map.entry("nevera", "refrigeradora"), Map.entry("refrigerador", "refrigeradora"),
            Map.entry("telefono", "celular"),
            Map.entry("smartphone", "celular"), Map.entry("movil", "celular"), Map.entry("computadora", "laptop"),
            Map.entry("portatil", "laptop"), Map.entry("computador", "laptop"), Map.entry("cama", "colchon"),
            Map.entry("oferta", "promocion"), Map.entry("descuento", "promocion"));

    private Catalog() {
    }

    static synchronized void load(String path) {
        File f = new File(path);
        try {
            products = List.copyOf(StubServer.JSON.readValue(f, new TypeReference<List<Product>>() { }));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stub catalog " + f.getAbsolutePath()
                    + " (run from the project root or set -Dstubs.catalog): " + e.getMessage(), e);
        }
    }

    static List<Product> all() {
        return products;
    }

    static Optional<Product> byProductId(String id) {
        return products.stream().filter(p -> String.valueOf(p.productId).equals(id.trim())).findFirst();
    }

    static Optional<Product> bySkuId(String id) {
        return products.stream().filter(p -> String.valueOf(p.skuId).equals(id.trim())).findFirst();
    }

    /** Products matching the question's words, best first (see the header). */
    static List<Product> search(String question) {
        Set<String> words = new LinkedHashSet<>(words(question, true));
        if (words.isEmpty()) {
            return List.of();
        }
        List<Map.Entry<Product, Integer>> scored = new ArrayList<>();
        for (Product p : products) {
            Set<String> strong = new HashSet<>(words(p.name + " " + p.productType + " " + p.category + " "
                    + p.subCategory + " " + p.globalCategory));
            Set<String> brand = new HashSet<>(words(p.brand));
            Set<String> weak = new HashSet<>(words(p.description + " " + p.summary + " "
                    + String.join(" ", p.specifications.keySet()) + " " + String.join(" ", p.specifications.values())));
            int score = 0;
            for (String w : words) {
                int best = 0;
                if (matches(w, strong)) {
                    best = 3;
                } else if (matches(w, brand) || ("promocion".equals(w) && p.promotion)) {
                    best = 2;
                } else if (matches(w, weak)) {
                    best = 1;
                }
                score += best;
            }
            if (score > 0) {
                scored.add(Map.entry(p, score));
            }
        }
        scored.sort(Comparator.comparingInt((Map.Entry<Product, Integer> e) -> e.getValue()).reversed());
        return scored.stream().map(Map.Entry::getKey).toList();
    }

    private static boolean matches(String word, Set<String> productWords) {
        if (productWords.contains(word)) {
            return true;
        }
        if (word.length() >= 4) {
            for (String pw : productWords) {
                if (pw.startsWith(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> words(String text) {
        return words(text, false);
    }

    /** Lower-cased, accent-free, plural-folded, synonym-mapped words of a text (without stop words). */
    static List<String> words(String text, boolean dropStopWords) {
        List<String> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        String n = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        for (String w : n.split("[^a-z0-9]+")) {
            if (w.isEmpty() || (dropStopWords && (w.length() < 2 || STOP.contains(w)))) {
                continue;
            }
            String s = stem(w);
            s = SYNONYMS.getOrDefault(s, s);
            if (!(dropStopWords && STOP.contains(s))) {
                out.add(s);
            }
        }
        return out;
    }

    private static String stem(String w) {
        if (w.matches(".*\\d.*")) {
            return w;
        }
        if (w.length() > 5 && w.endsWith("es") && "aeiou".indexOf(w.charAt(w.length() - 3)) < 0) {
            return w.substring(0, w.length() - 2);
        }
        if (w.length() > 3 && w.endsWith("s") && !w.endsWith("ss")) {
            return w.substring(0, w.length() - 1);
        }
        return w;
    }
}
