/*
 * Converts a string-based product DTO into a Product entity. The id fields are parsed to longs,
 * text fields are copied as they are, and the price string becomes a float. The entity's text
 * field gets a labelled Spanish summary built from the DTO by textDescriptionProduct.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import ec.tws2.back.lhia.marcimex.models.dto.ProductXmlDto;
import ec.tws2.back.lhia.marcimex.models.entity.Product;

import org.springframework.stereotype.Component;

@Component
public class ProductMapper {

  /**
   * Long.parseLong throws NumberFormatException when productId or skuId is empty or non-numeric,
   * so one bad id aborts the whole mapping.
   */
  public static Product mapToProduct(ProductXmlDto dto) {
    Product product = new Product();
    product.setProductId(Long.parseLong(dto.getProductId()));
    product.setSkuId(Long.parseLong(dto.getSkuId()));
    product.setProductDescription(dto.getProductDescription());
    product.setTitle(dto.getTitle());
    product.setRpxCode(dto.getRpxCode());
    product.setSummary(dto.getSummary());
    product.setCategory(dto.getCategory());
    product.setGlobalCategory(dto.getGlobalCategory());
    product.setSubCategory(dto.getSubCategory());
    product.setProductType(dto.getProductType());
    product.setBrand(dto.getBrand());
    product.setPSicCode(dto.getPSicCode());
    product.setLink(dto.getLink());
    product.setImageLink(dto.getImageLink());
    // An empty price string maps to 0.0; any other value goes through extractAmount.
    if (!"".equals(dto.getProductPriceWithTax())) {
      float numericValue = extractAmount(dto.getProductPriceWithTax());
      product.setProductPriceWithTax(numericValue);
    } else {
      product.setProductPriceWithTax(0.0F);
    }
    product.setInStock(dto.getInStock());
    product.setAvailability(dto.getAvailability());
    product.setProductStatus(dto.getProductStatus());
    // The summary is built from the DTO, so its price is the raw string such as "USD 1299,90", not
    // the parsed float.
    product.setText(textDescriptionProduct(dto));
    return product;
  }

  /**
   * Strips the "USD " prefix and turns a decimal comma into a point: "USD 1299,90" becomes
   * "1299.90" and then 1299.9f. Any other leftover text makes parseFloat throw
   * NumberFormatException.
   */
  private static float extractAmount(String price) {

    String amountStr = price.replace("USD ", "");
    amountStr = amountStr.replace(',', '.');
    return Float.parseFloat(amountStr);
  }

  /**
   * Concatenates labelled fields in a fixed order as "Label: value" pairs joined by ", "; a null
   * field prints as the word null.
   */
  public static String textDescriptionProduct(ProductXmlDto product) {
    return "Id: " 
        + product.getProductId() 
        + ", Sku: " 
        + product.getSkuId() 
        + ", Descripcion: " 
        + product.getProductDescription() 
        + ", Titulo:" 
        + product.getTitle() 
        + ", Resumen: " 
        + product.getSummary() 
        + ", Categoria: " 
        + product.getCategory()
        + ", Categoria Global: "
        + product.getGlobalCategory()
        + ", Sub Categoria: "
        + product.getSubCategory()
        + ", Tipo Producto: "
        + product.getProductType()
        + ", Marca: "
        + product.getBrand()
        + ", Link: "
        + product.getLink()
        + ", Imagen Url: "
        + product.getImageLink()
        + ", Precio: "
        + product.getProductPriceWithTax();
  }
}
