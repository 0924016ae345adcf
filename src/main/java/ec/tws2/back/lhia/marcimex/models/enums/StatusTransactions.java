/*
 * Declares two constants, each carrying a string equal to its own name, which getValue returns.
 */
package ec.tws2.back.lhia.marcimex.models.enums;

public enum StatusTransactions {

    success("success"),
    error("error");


    private final String value;

    StatusTransactions(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
