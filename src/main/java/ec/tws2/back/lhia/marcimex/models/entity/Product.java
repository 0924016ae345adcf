/*
 * JPA entity for catalog rows in t_products. Each row holds descriptive text, category data,
 * price, stock status and an optional embedding stored as text, and Lombok generates the accessors
 * and constructors.
 */
package ec.tws2.back.lhia.marcimex.models.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "t_products")
@NoArgsConstructor
@AllArgsConstructor
public class Product {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A required, unique identifier kept apart from the database-generated id.
	 */
	@Column(name="product_id", length=50, unique=true, nullable=false)
	private Long productId;
	@Column(nullable=true, name="sku_id")
	private Long skuId;
	@Column(length=1000)
	private String productDescription;
	@Column(length=255)
	private String title;
	@Column(length=50)
	private String rpxCode;
	@Column(length=2000)
	private String summary;
	@Column(length=255)
	private String category;
	@Column(length=255)
	private String globalCategory;
	@Column(length=255)
	private String subCategory;
	@Column(length=500)
	private String productType;
	@Column(length=255)
	private String brand;
	@Column(length=50)
	private String pSicCode;
	@Column(length=1000)
	private String link;
	@Column(length=1000)
	private String imageLink;
	private Float productPriceWithTax;
	@Column(length=50)
	private String inStock;
	@Column(length=255)
	private String availability;
	@Column(length=50)
	private String productStatus;
	/**
	 * Stored in an unbounded text column and may be null.
	 */
	@Column(nullable=true, columnDefinition="text")
	String embedding;
	@Column(columnDefinition="text")
	String text;
	/**
	 * These defaults apply only through the no-args constructor. The all-args constructor assigns
	 * its own arguments over them.
	 */
	Long generate = 0L;
	Long idDocument = 1L;

	/**
	 * Mapped to is_available. As a Boolean wrapper it may be null, and Lombok names its getter
	 * getIsAvailable.
	 */
	@Column(name = "is_available")
	private Boolean isAvailable;
}
