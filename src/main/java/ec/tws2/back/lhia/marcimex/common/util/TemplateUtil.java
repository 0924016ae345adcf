/*
 * Builds the chat texts for a product card and the two checkout notices. Both product templates
 * share the same parts: a title in asterisks, price lines chosen by PurchaseType, and the product
 * link, with promotion products marked by category. productTemplateV3 keeps a 160-char budget by
 * shortening only the title, while productTemplate uses longer labels and cuts the whole text at
 * 1024 chars through truncateString.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.enums.PurchaseType;

public class TemplateUtil {


    private static final String MESSAGE_PROMOTION = "PROMOCION";
    private static final String MESSAGE_CASH = "\uD83D\uDCB3 Contado/tarjeta crédito ";
    private static final String MESSAGE_CREDIT = "\uD83D\uDCB5 Crédito Directo ";
    private static final String MESSAGE_MONTHLY_INSTALLMENTS = " meses cuotas ";
    private static final String MESSAGE_SPECIAL_OFFER = "*Oferta especial* \uD83D\uDCA5\n\n";
    private static final String MESSAGE_LINK_PRODUCT = "\n*Link para ver el producto*\n";
    private static final String MESSAGE_ADD_PRODUCT_CART = "\n\n*Si te gustó el producto, agrégalo al carrito* \u00a0\u2b07\ufe0f";

    /**
     * Both limits are measured with String.length(), in UTF-16 units, so each emoji made of a
     * surrogate pair counts as two.
     */
    private static final int MAX_BYTES = 1024;
    private static final int MAX_CHARS = 160;

    public static String productTemplateV3(ProductVectorial prod, PurchaseType typePurchase) {
        //Armamos el (footer)
        StringBuilder footer = new StringBuilder();
        footer.append("\n");
        // ALL shows both the cash and the credit line; a null type throws NullPointerException,
        // and any other constant adds no price line.
        switch (typePurchase) {
            case ALL -> {
                footer.append("\uD83D\uDCB3 Contado/Tarjeta: *").append(prod.getPrecio()).append("*\n");
                footer.append("\uD83D\uDCB5 Crédito: ").append(prod.getCreditInfo().getPlazo())
                        .append(" cuotas de *").append(prod.getCreditInfo().getCuota()).append("*\n");
            }
            case CASH -> footer.append("\uD83D\uDCB3 Contado/Tarjeta: *").append(prod.getPrecio()).append("*\n");

            case CREDIT -> footer.append("\uD83D\uDCB5 Crédito: ").append(prod.getCreditInfo().getPlazo())
                    .append(" cuotas de *").append(prod.getCreditInfo().getCuota()).append("*\n");
        }
        footer.append("\uD83D\uDC49\uD83D\uDD17 ").append(prod.getLink());

        String footerText = footer.toString();

        // Manejar el emoji de promoción
        String prefix = "PROMOCION".equals(prod.getProductCategory()) ? "OFR \uD83D\uDCA5 " : "";

        // Calcular espacio disponible para el título
        int availableForTitle = MAX_CHARS - prefix.length() - footerText.length() - 2; // 2 por los asteriscos

        String title = prod.getTitulo();
        if (title.length() > availableForTitle) {
            // Truncar título si es muy largo
            title = title.substring(0, Math.max(0, availableForTitle - 3)) + "...";
        }

        return prefix + "*" + title + "*" + footerText;
    }

    //es el mensaje de compra que se enviará al cliente si el selecciona Compra via cuotas
    public static String purchaseCredit() {
        // Ends with a newline so any text appended after it starts on its own line.
        return "Continuaremos en el sitio web de hogarplus.example.\n\n"
                + "\uD83D\uDED2 Para ello he creado un carrito de compras para que puedas ingresar tus datos de manera segura y posterior tu tarjeta para realizar el pago.\n\n"
                + "\uD83D\uDCB3 Aceptamos todas las tarjetas de crédito y débito.\n\n"
                + "\uD83D\uDCC6 Puedes diferir tu compra hasta 12 meses sin intereses.\n\n"
                + "\u2b07\ufe0f *Toca el siguiente enlace para continuar con tu compra*\n";
    }

    //es el mensaje de compra que se enviara al cliente si el selecciona Compra via efectivo/tarjeta
    public static String purchaseCash() {
        return "Continuaremos en el sitio web de hogarplus.example.\n\n"
                + "\uD83D\uDED2 Para ello he creado un carrito de compras para que puedas ingresar tus datos de manera segura.\n\n"
                + "\uD83D\uDCCC No te olvides, al realizar el proceso de compra, seleccionar *TRANSFERENCIA BANCARIA* para que un asesor se comunique contigo y atendamos tu pedido.\n\n"
                + "\u2b07\ufe0f *Toca el siguiente enlace para continuar con tu compra*\n";
    }

    public static String productTemplate(ProductVectorial prod, PurchaseType typePurchase) {
        StringBuilder sb = new StringBuilder();
        // The category must match exactly, as productTemplateV3 does with its inline literal.
        if (MESSAGE_PROMOTION.equals(prod.getProductCategory())) {
            sb.append(MESSAGE_SPECIAL_OFFER);
        }
        sb.append("*" + prod.getTitulo() + "*").append("\n\n");

        switch (typePurchase) {
            case ALL -> {
                sb.append(MESSAGE_CASH).append("*" + prod.getPrecio() + "*").append("\n");
                sb.append(MESSAGE_CREDIT).append(prod.getCreditInfo().getPlazo())
                        .append(MESSAGE_MONTHLY_INSTALLMENTS).append("*" + prod.getCreditInfo().getCuota() + "*").append("\n");
            }
            case CASH -> sb.append(MESSAGE_CASH).append("*" + prod.getPrecio() + "*").append("\n");

            case CREDIT -> sb.append(MESSAGE_CREDIT).append(prod.getCreditInfo().getPlazo())
                    .append(MESSAGE_MONTHLY_INSTALLMENTS).append("*" + prod.getCreditInfo().getCuota() + "*").append("\n");
        }
        sb.append(MESSAGE_LINK_PRODUCT);
        sb.append(prod.getLink());
        sb.append(MESSAGE_ADD_PRODUCT_CART);

        // The closing cart hint is appended last, so it is the first part lost when the text
        // passes 1024 chars.
        return truncateString(sb.toString(), MAX_BYTES);
    }

    public static String truncateString(String input, int limit) {
        // Null input is returned as is; a 1030-char input keeps its first 1024 chars, and input at
        // or under the limit is unchanged.
        if (input != null && input.length() > limit) {
            return input.substring(0, limit);
        }
        return input;
    }
}
