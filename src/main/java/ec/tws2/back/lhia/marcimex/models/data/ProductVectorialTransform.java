/*
 * Holds one product record for JSON exchange, mapping English JSON keys such as
 * productDescription, title and brand onto Spanish-named fields. Lombok builds the accessors and
 * both constructors, so Jackson can create an empty instance and fill it through setters.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Jackson leaves out null fields on output and ignores unknown input keys, so extra source keys do
 * not break parsing.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductVectorialTransform {
    /**
     * The field is a boxed Long, so it can stay null and then be left out of the output.
     */
    @JsonProperty(value = "_id")
    private Long            id;
    /**
     * The field is a primitive, so a missing key reads as 0, and NON_NULL still writes it.
     */
    @JsonProperty(value = "skuId")
    private int             skuId;
    @JsonProperty(value = "productDescription")
    private String          descripcion;
    @JsonProperty(value = "title")
    private String          titulo;
    @JsonProperty(value = "summary")
    private String          resumen;
    @JsonProperty(value = "category")
    private String          categoria;
    @JsonProperty(value = "globalCategory")
    private String          categoriaGlobal;
    @JsonProperty(value = "subCategory")
    private String          subCategoria;
    @JsonProperty(value = "productType")
    private String          tipoProducto;
    @JsonProperty(value = "brand")
    private String          marca;
    @JsonProperty(value = "link")
    private String          link;
    @JsonProperty(value = "imageLink")
    private String          imagenUrl;
    /**
     * The price is kept as text, and no numeric parsing happens here.
     */
    @JsonProperty(value = "productPriceWithTax")
    private String          precio;
    @JsonProperty(value = "productCategory")
    private String          productCategory;
    /**
     * The field has no JsonProperty, so Jackson uses the key cantidad. The no-arg constructor
     * leaves it at 0.
     */
    private int             cantidad = 0;
}
