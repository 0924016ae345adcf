/*
 * Serializable product holder with Lombok accessors, equality and constructors.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProductVectorial implements Serializable {
    private Long id;
    private int skuId;
    private String descripcion;
    private String titulo;
    private String resumen;
    private String categoria;
    private String categoriaGlobal;
    private String subCategoria;
    private String tipoProducto;
    private String marca;
    private String link;
    private String imagenUrl;
    private String precio;
    private int cantidad = 0;
    private String productCategory;
    /**
     * Java serialization of this object requires CreditInfo to be serializable whenever this field
     * is non-null.
     */
    private CreditInfo creditInfo;
    /**
     * The no-args constructor leaves this as an empty string rather than null, but the all-args
     * constructor overwrites it, null included.
     */
    private String template = "";
}
