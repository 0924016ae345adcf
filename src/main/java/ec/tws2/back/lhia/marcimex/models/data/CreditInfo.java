/*
 * Serializable, read-only holder set only through the constructor; precioCredito and cuota stay as
 * unparsed strings, while plazo is an int.
 */
package ec.tws2.back.lhia.marcimex.models.data;

import java.io.Serializable;

public class CreditInfo implements Serializable {
    private String precioCredito;
    private int plazo;
    private String cuota;

    public CreditInfo(String precioCredito, int plazo, String cuota) {
        this.precioCredito = precioCredito;
        this.plazo = plazo;
        this.cuota = cuota;
    }

    public String getPrecioCredito() { return precioCredito; }
    public int getPlazo() { return plazo; }
    public String getCuota() { return cuota; }
}
