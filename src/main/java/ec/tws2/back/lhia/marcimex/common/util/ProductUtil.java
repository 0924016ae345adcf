/*
 * Parses a price such as "USD 45,50" to 45.5 and returns 0.0 for unparseable text; a null price is
 * not caught and throws NullPointerException.
 */
package ec.tws2.back.lhia.marcimex.common.util;

public class ProductUtil {

  public static double convertToDouble(String price) {
    try {
      String numericValue = price.replace("USD ", "").replace(",", ".");
      return Double.parseDouble(numericValue);
    } catch (NumberFormatException e) {
      return 0.0;
    }
  }
}
