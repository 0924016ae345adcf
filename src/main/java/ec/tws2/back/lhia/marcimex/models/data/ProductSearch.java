/*
 * Carries one product record through Jackson JSON mapping, with Lombok generating accessors and
 * constructors; unknown keys are skipped when reading and null fields are left out when writing,
 * though int fields always appear.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
public class ProductSearch {

  private String summary;
  private String subCategory;
  /**
   * Pins the JSON key, because Jackson would otherwise name this property psicCode from Lombok's
   * getter getPSicCode.
   */
  @JsonProperty("pSicCode")
  private int    pSicCode;
  private int    productId;
  private String globalCategory;
  private int    rpxCode;
  private String link;
  private String productStatus;
  private String availability;
  private String title;
  private String imageLink;
  private String inStock;
  private String category;
  private String brand;
  private String productDescription;
  private int    skuId;
  private String productType;
  private String productPriceWithTax;

}
