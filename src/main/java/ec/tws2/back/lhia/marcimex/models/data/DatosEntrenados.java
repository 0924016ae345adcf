package ec.tws2.back.lhia.marcimex.models.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Resumen de un grupo de datos entrenados para el tablero (nombre, descripción, total, icono).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DatosEntrenados {
    private String nombre;
    private String descripcion;
    private int total;
    private String icono;
}
