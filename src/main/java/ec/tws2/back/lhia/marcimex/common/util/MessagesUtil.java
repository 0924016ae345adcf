/*
 * Holds one Spanish reply telling the user a requested product is unavailable.
 */
package ec.tws2.back.lhia.marcimex.common.util;

public class MessagesUtil {
  public static final String PRODUCT_NOT_AVAILABLE_MESSAGE =
      "No disponemos de ese producto por el momento, pero puedes consultar sobre otro que te interese.";
}
