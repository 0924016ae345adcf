/*
 * Groups string constants for payment-voucher handling. The nested Values class holds voucher type
 * and status labels, a company name in two casings and a field key. Messages holds the Spanish
 * texts returned to the user. Both nested classes and the outer class refuse construction, so only
 * their static fields are used.
 */
package ec.tws2.back.lhia.marcimex.common.constants;

public class VoucherConstants {

  /**
   * Throwing here, not just being private, means even a reflective call to the constructor fails.
   */
  private VoucherConstants() {
    throw new UnsupportedOperationException("Utility class");
  }

  public static final class Values {
    /**
     * These are compile-time String constants, so their values are inlined into any class that
     * reads them; changing one requires recompiling those callers.
     */
    public static final String TRANSFER = "TRANSFERENCIA";
    public static final String DEPOSIT = "DEPOSITO";
    public static final String COLLECTION = "RECAUDACION";
    public static final String INVALID = "INVALIDO";
    public static final String PENDING = "PENDIENTE";
    public static final String SIMPLE_PACIFIC = "SIMPLE_PACIFICO";
    /**
     * NAME_COMPANY and NAME_DESTINY differ only in letter case, and String.equals comparisons
     * against them are case-sensitive, so the two are not interchangeable.
     */
    public static final String NAME_COMPANY = "MARCIMEX";
    public static final String NAME_DESTINY = "Marcimex";
    /**
     * A lower-case snake_case key, unlike the other values, which are upper-case words.
     */
    public static final String NAME_FIELD_NOT_VALID = "documento_no_valido";

    private Values() {
      throw new UnsupportedOperationException("Utility class");
    }

  }

  /**
   * VOUCHER_OK is the only success text; every other message reports an error or a reason a
   * voucher was not registered.
   */
  public static final class Messages {

    public static final String LIST_EMAIL_EMPTY = "Lista de correo electrónico vacía.";
    public static final String ERROR_REGISTER_VOUCHER = "Error al registrar comprobante.";

    public static final String IMAGE_NOT_VALID = "La imagen que subiste no parece ser válida. Asegúrate de que sea un comprobante claro y bien enfocado. Inténtalo nuevamente.";
    public static final String ERROR_JSON_CONVERSION = "Ocurrió un error al procesar la información. Por favor, intenta nuevamente o contacta a soporte si el problema persiste.";
    /**
     * BANK_ORIGIN_INVALID and BANK_DEST_INVALID are identical apart from the words for origin and
     * destination.
     */
    public static final String BANK_ORIGIN_INVALID = "La entidad financiera origen ingresada no coincide con el registrado en el documento. Por favor, verifíquelo y actualícelo si es necesario.";
    public static final String BANK_DEST_INVALID = "La entidad financiera destino ingresada no coincide con el registrado en el documento. Por favor, verifíquelo y actualícelo si es necesario.";
    public static final String DATE_NOT_FOUND = "No pudimos encontrar la fecha en el comprobante. Asegúrate de que sea legible y vuelve a subir la imagen.";
    public static final String DOCUMENT_PENDING = "Hemos recibido tu comprobante, pero aún está pendiente de validación. Una vez que esté confirmado, por favor, vuelve a subirlo para completar el proceso.";
    public static final String NOT_COMPANY_NAME = "Parece que el comprobante no corresponde a Tiendex. Verifica los datos y vuelve a intentarlo.";
    /**
     * Pairs with the COLLECTION value: it tells the user a receipt already in the collection
     * system needs no validation because it is neither a transfer nor a deposit.
     */
    public static final String DOCUMENT_COLLECTION = "El comprobante que nos enviaste ya se encuentra registrado previamente en el sistema de recaudación de servicios, no es necesario validarlo ya que no es una transferencia o depósito.";
    /**
     * The success text promises the amount will appear on the credit within 48 hours.
     */
    public static final String VOUCHER_OK = "¡Listo! Se ha registrado tu comprobante exitosamente, y el valor se reflejará en tu crédito en las próximas 48 horas.";

    private Messages() {
      throw new UnsupportedOperationException("Utility class");
    }

  }

}
