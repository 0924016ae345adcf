/*
 * Declares an empty class with no fields, constants or methods.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.util;

public class LhiaConstantUtil {

}
