/*
 * Rebuilds ProductVectorial records from two kinds of text. mapToListProductVectorial reads
 * blank-line-separated blocks of "Label: value" pairs. It keeps only records with an id,
 * description, title, image URL and price, and prints the rest to standard output.
 * transformarRespuestaALista reads each non-empty line as a single-quoted JSON object,
 * deserializes it to ProductVectorialTransform and copies it over through
 * transformListToProductVectorial. Neither path throws for one bad record: it is skipped and
 * logged or printed.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.data.ProductVectorialTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProductVectorMapper {

  private static final Logger log = LoggerFactory.getLogger(ProductVectorMapper.class);

  /**
   * Each record is a block separated by a blank line. Example: "_id: 5, Titulo: TV, 50 pulgadas,
   * Precio: USD 300" yields _id=5, titulo="TV, 50 pulgadas" and precio="USD 300", because the
   * comma before a digit is not a field break.
   */
  public static List<ProductVectorial> mapToListProductVectorial(String contentVectorial) {
    
    List<ProductVectorial> listProducts = new ArrayList<>();
    String[] registers = contentVectorial.split("\n\n");

    for (String register : registers) {

      Map<String, String> fieldMap = new HashMap<>();
      // Splits only at ", " followed by letters or spaces and then a colon, which is how labels
      // look, so commas inside values stay. A label starting with '_' such as _id is only found
      // when it opens the block.
      String[] fields = register.split(", (?=[a-zA-Z ]+:)");

      StringBuilder combinedField = new StringBuilder();
      String previousKey = null;

      for (String field : fields) {
        String[] keyValue = field.split(":", 2);

        // Every piece after the first begins with a label and a colon because of the split
        // pattern; a first piece with no colon is dropped because no key exists yet.
        if (keyValue.length == 2) {
          // Keys are trimmed and lower-cased, so "Categoria Global" is looked up as "categoria
          // global"; a label repeated in one block keeps its last value.
          String key = keyValue[0].trim().toLowerCase();
          String value = keyValue[1].trim();

          // A new key closes the previous one: its collected value is stored before the buffer is
          // cleared.
          if (previousKey != null) {
            fieldMap.put(previousKey, combinedField.toString().trim());
            combinedField.setLength(0);
          }

          previousKey = key;
          combinedField.append(value);
        } else if (previousKey != null) {
          combinedField.append(", ").append(field);
        }
      }

      // Stores the last key, which no following label closes.
      if (previousKey != null) {
        fieldMap.put(previousKey, combinedField.toString().trim());
      }

      ProductVectorial product = new ProductVectorial();
      // A missing or non-numeric _id becomes 0, which isValidProduct then rejects; other missing
      // fields become "".
      product.setId(parseLongOrDefault(fieldMap.get("_id"), 0L));
      product.setDescripcion(fieldMap.getOrDefault("descripcion", ""));
      product.setTitulo(fieldMap.getOrDefault("titulo", ""));
      product.setResumen(fieldMap.getOrDefault("resumen", ""));
      product.setCategoria(fieldMap.getOrDefault("categoria", ""));
      product.setCategoriaGlobal(fieldMap.getOrDefault("categoria global", ""));
      product.setSubCategoria(fieldMap.getOrDefault("sub categoria", ""));
      product.setTipoProducto(fieldMap.getOrDefault("tipo producto", ""));

      product.setMarca(fieldMap.getOrDefault("marca", ""));
      product.setLink(fieldMap.getOrDefault("link", ""));
      product.setImagenUrl(fieldMap.getOrDefault("imagen url", ""));
      product.setPrecio(fieldMap.getOrDefault("precio", ""));

      // Rejected records are printed to standard output, not sent to the logger.
      if (isValidProduct(product)) {
        listProducts.add(product);
      } else {
        System.out.println("Product No valid");
        System.out.println(product.toString());
      }
    }

    return listProducts;
  }

  /**
   * Keeps a record only with a non-zero id and non-empty description, title, image URL and price;
   * category, brand, link and summary may be empty.
   */
  private static boolean isValidProduct(ProductVectorial product) {
    return product.getId() != 0L 
        && product.getDescripcion() != null 
        && !product.getDescripcion().isEmpty()
        && product.getTitulo() != null 
        && !product.getTitulo().isEmpty()
        && product.getImagenUrl() != null 
        && !product.getImagenUrl().isEmpty()
        && product.getPrecio() != null 
        && !product.getPrecio().isEmpty();
  }

  /**
   * Returns defaultValue for null or non-numeric input, including decimals such as "12.0", which
   * Long.parseLong rejects.
   */
  public static Long parseLongOrDefault(String value, Long defaultValue) {
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException | NullPointerException e) {
      return defaultValue;
    }
  }

  
  /**
   * Expects one object per line written with single quotes: a line {'titulo': 'TV'} becomes
   * {"titulo": "TV"} before Jackson reads it.
   */
  public List<ProductVectorial> transformarRespuestaALista(final String texto) {
    try {
      // All double quotes are removed before single quotes become double quotes, so an apostrophe
      // inside a value ends the string early and that line fails to parse and is skipped.
      String transformado = texto.replace("\"", "").replace("'", "\"");
      String jsonString = texto;
      jsonString = escapeJsonString(jsonString);
      List<String> values = new ArrayList<>();
      List<ProductVectorialTransform> productos = new ArrayList<>();
      // Only the quote-swapped text is split; each non-empty line must hold one whole JSON object.
      String[] parts = transformado.split("\n");

      for (String part : parts) {
        part = part.replace("\n", "");
        if (!part.isEmpty()) values.add(part);
      }

      for (String value : values) {
        try {
          ObjectMapper objectMapper = new ObjectMapper();
          ProductVectorialTransform product = objectMapper.readValue(value, ProductVectorialTransform.class);
          // A missing product category is set to "", so later copies never carry null for that
          // field.
          product.setProductCategory(product.getProductCategory() != null ? product.getProductCategory() : "");
          productos.add(product);
        } catch (Exception e) {
          log.error("Error al transformar el texto", e);
        }
      }
      return transformListToProductVectorial(productos);
    } catch (Exception e) {
      log.info("Error al transformar el texto" + e );
      return new ArrayList<>();
    }
    
  }

  /**
   * Walks the text, tracking whether it is inside a quoted string. Inside quotes, a quote followed
   * by ',', '}' or a space, or at the very end, closes the string; any other quote is escaped as
   * part of the value. Example: "a"b", becomes "a\"b",.
   */
  public String escapeJsonString(String jsonString) {
    StringBuilder escapedJson = new StringBuilder();
    boolean inQuotes = false;

    for (int i = 0; i < jsonString.length(); i++) {
      char currentChar = jsonString.charAt(i);

      if (currentChar == '\"') {
        if (inQuotes) {
          if (i + 1 < jsonString.length() 
              && jsonString.charAt(i + 1) != ',' 
              && jsonString.charAt(i + 1) != '}' 
              && jsonString.charAt(i + 1) != ' ') {
            escapedJson.append("\\\"");
          } else {
            escapedJson.append(currentChar);
            inQuotes = false;
          }
        } else {
          inQuotes = true;
          escapedJson.append(currentChar);
        }
      } else {
        escapedJson.append(currentChar);
      }
    }
    return escapedJson.toString();
  }

  /**
   * Copies every field into a new ProductVectorial; if a copy throws, the records converted so far
   * are returned, and a null list yields an empty one.
   */
  public List<ProductVectorial> transformListToProductVectorial(final List<ProductVectorialTransform> list) {
    List<ProductVectorial> listProductVectorial = new ArrayList<>();
    try {
      for (ProductVectorialTransform productVectorialTransform : list) {
        ProductVectorial productVectorial = new ProductVectorial();
        productVectorial.setId(productVectorialTransform.getId());
        productVectorial.setSkuId(productVectorialTransform.getSkuId());
        productVectorial.setDescripcion(productVectorialTransform.getDescripcion());
        productVectorial.setTitulo(productVectorialTransform.getTitulo());
        productVectorial.setResumen(productVectorialTransform.getResumen());
        productVectorial.setCategoria(productVectorialTransform.getCategoria());
        productVectorial.setCategoriaGlobal(productVectorialTransform.getCategoriaGlobal());
        productVectorial.setSubCategoria(productVectorialTransform.getSubCategoria());
        productVectorial.setTipoProducto(productVectorialTransform.getTipoProducto());
        productVectorial.setMarca(productVectorialTransform.getMarca());
        productVectorial.setLink(productVectorialTransform.getLink());
        productVectorial.setImagenUrl(productVectorialTransform.getImagenUrl());
        productVectorial.setPrecio(productVectorialTransform.getPrecio());
        productVectorial.setCantidad(productVectorialTransform.getCantidad());
        productVectorial.setProductCategory(productVectorialTransform.getProductCategory());
        listProductVectorial.add(productVectorial);
      }
      return listProductVectorial;

    } catch (Exception e) {
      log.info("ERROR al transforma lista vectorial [transformListToProductVectorial]" + e);
      return listProductVectorial;
    }
  }
}
