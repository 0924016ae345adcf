/*
 * Getter-only interface returning two Long values, a name and a Date, keeping the underscored
 * getter names.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import java.util.Date;

public interface TemasConsumo {
    public Long getId_carpeta();
    public String getNombre();
    public Long getTotal_pregunta();
    public Date getFecha_ultima_consulta();
}
