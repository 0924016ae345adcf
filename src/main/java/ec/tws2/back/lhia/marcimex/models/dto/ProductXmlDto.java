/*
 * Holds one product record read from XML by Jackson's XML mapper, each field bound to one element.
 * Lombok generates getters, setters, equals, hashCode, toString and both constructors, so the
 * mapper can build an empty instance and fill it field by field.
 */
package ec.tws2.back.lhia.marcimex.models.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductXmlDto {

    @JacksonXmlProperty(localName = "product_id")
    private String productId;

    @JacksonXmlProperty(localName = "sku_id")
    private String skuId;

    @JacksonXmlProperty(localName = "product_description")
    private String productDescription;

    /**
     * Fields with no annotation, such as this one, bind to an element named exactly like the
     * field.
     */
    private String title;

    @JacksonXmlProperty(localName = "rpx_code")
    private String rpxCode;

    private String summary;

    private String category;

    @JacksonXmlProperty(localName = "global_category")
    private String globalCategory;

    @JacksonXmlProperty(localName = "sub_category")
    private String subCategory;

    @JacksonXmlProperty(localName = "product_type")
    private String productType;

    private String brand;

    @JacksonXmlProperty(localName = "p_sic_code")
    private String pSicCode;

    private String link;

    @JacksonXmlProperty(localName = "image_link")
    private String imageLink;

    /**
     * Price and stock stay raw text with no numeric or boolean parsing, so callers must convert
     * them and handle blank or badly formatted values.
     */
    @JacksonXmlProperty(localName = "product_price_with_tax")
    private String productPriceWithTax;

    @JacksonXmlProperty(localName = "in_stock")
    private String inStock;

    private String availability;

    @JacksonXmlProperty(localName = "product_status")
    private String productStatus;
}
