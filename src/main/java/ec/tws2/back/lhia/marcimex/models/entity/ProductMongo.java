/*
 * Maps one product document of the MongoDB product collection to a Java object, with Lombok
 * generating accessors, a builder and both constructors so Spring Data and callers can create and
 * fill instances.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@org.springframework.data.mongodb.core.mapping.Document(collection = "collection_productos")
public class ProductMongo {
    /**
     * Spring Data maps this field to the document's _id, so it identifies each product within the
     * collection.
     */
    @Id
    private String productId;
    @Getter
    private String productDescription;
    @Getter
    private String skuId;
    @Getter
    private String title;
    @Getter
    private String rpxCode;
    @Getter
    private String summary;
    @Getter
    private String category;
    @Getter
    private String globalCategory;
    @Getter
    private String subCategory;
    @Getter
    private String productType;
    @Getter
    private String brand;
    @Getter
    private String pSicCode;
    @Getter
    private String link;
    @Getter
    private String imageLink;
    /**
     * Price and stock values are held as strings, so numeric or boolean use needs parsing by the
     * caller.
     */
    @Getter
    private String productPriceWithTax;
    @Getter
    private String inStock;
    @Getter
    private String availability;
    @Getter
    private String productStatus;
}
