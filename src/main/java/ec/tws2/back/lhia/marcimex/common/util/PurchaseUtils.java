/*
 * Holds the fixed chat labels, button texts and event codes of a purchase conversation, and turns
 * incoming text into values the flow can branch on. Payment labels map to a PurchaseType, a chosen
 * payment option maps to one of three cart-link messages, and an activity string splits into an
 * event code plus, for cart and detail events, a trailing product id. A saved Purchase is rendered
 * as a numbered cart summary with a total, using getEmojiNumber for the item numbers. All members
 * are static and keep no state.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import ec.tws2.back.lhia.marcimex.models.entity.Purchase;
import ec.tws2.back.lhia.marcimex.models.enums.PurchaseType;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseUtils {


    public static final String LABEL_CREDIT = "Crédito directo";
    public static final String LABEL_CASH = "Pagar efectivo ó tarjeta";

    public static final String MESSAGE_ASESOR = "asesor";
    public static final String MESSAGE_PROMOTION = "PROMOCION";
    public static final String MESSAGE_PROMOTION_SEARCH = "Producto Categoria: PROMOCION";
    public static final String MESSAGE_TAP_ONE_OF_THE_OPTIONS = "*Toque una de las opciones:*";
    public static final String MESSAGE_FINISH_BOT = "Gracias por confiar en *Hogarplus*, fue un placer atenderte.\n\nHogarplus piensa en ti.";

    public static final String MESSAGE_PAY_WITH_BANK_CARD = "Pagar con Tarjeta Bancaria";
    public static final String MESSAGE_PAY_WITH_TRANSFER_OR_DEPOSIT = "Pagar con Transferencia o depósito";
    public static final String MESSAGE_JUST_ASKING = "Solo consultaba";
    public static final String MESSAGE_PRODUCT_ADD = "\u2705 \u00a1Producto agregado a tu carrito!";
    public static final String MESSAGE_SELECT_PAYMENT = "Como deseas Pagar:";
    public static final String MESSAGE_TOUCH_FINALLY_CHAT = "\u2b07\ufe0f *Toque aquí para finalizar el chat*";


    public static final String EVENT_ADD_PRODUCT = "ADD_PRODUCT";
    public static final String EVENT_ADD_CART = "ADD_CART";
    public static final String EVENT_DETAIL = "DETAIL";
    public static final String EVENT_FINISH = "FINALIZAR";
    public static final String EVENT_PURCHASE = "COMPRAR";
    public static final String EVENT_PURCHASE_CREDIT = "COMPRAR_CREDIT";
    public static final String EVENT_PURCHASE_CASH = "COMPRAR_CASH";


    public static final String EVENT_VIEW_CART = "VER_CARRITO";
    public static final String EVENT_REDIRECT_ASESOR = "REDIRECT_ASESOR";

    /**
     * Only the two exact labels match; any other text, including one with different case or
     * accents, maps to ALL. A null method throws NullPointerException because a string switch has
     * no null case.
     */
    public static PurchaseType mapPaymentMethod(String method) {
        return switch (method) {
            case LABEL_CREDIT -> PurchaseType.CREDIT;
            case LABEL_CASH -> PurchaseType.CASH;
            default -> PurchaseType.ALL;
        };
    }

    /**
     * Anything other than the card or transfer option falls to the short link message, the same
     * text the just-asking option gets. A null method throws NullPointerException, as with any
     * string switch.
     */
    public static String getMessagePurchase(String methodPayment, String linkCart) {
        return switch (methodPayment) {
            case MESSAGE_PAY_WITH_BANK_CARD -> getMessagePurchase1(linkCart);
            case MESSAGE_PAY_WITH_TRANSFER_OR_DEPOSIT -> getMessagePurchase2(linkCart);
            case MESSAGE_JUST_ASKING -> getMessagePurchase3(linkCart);
            default -> getMessagePurchase3(linkCart);
        };
    }

    public static final String getMessagePurchase1(final String linkCart) {
        return "Continuaremos en el sitio web de hogarplus.example. Para ello he creado un carrito de compras para que puedas" +
                " ingresar tus datos de manera segura y posterior tu tarjeta para realizar el pago. Ir al Link:\n" +
                "\n" + linkCart + " , Aceptamos todas las tarjetas de crédito y débito. Puedes diferir tu compra hasta 12 meses sin intereses.";
    }

    public static final String getMessagePurchase2(final String linkCart) {
        return "Continuaremos en el sitio web de hogarplus.example. Para ello he creado un carrito de compras para que puedas" +
                " ingresar tus datos de manera segura, Ir al Link:\n" +
                "\n" + linkCart + " , No te olvides, al realizar el proceso de compra, seleccionar *TRANSFERENCIA BANCARIA* para que un asesor se comunique contigo y atendamos tu pedido.";
    }

    public static final String getMessagePurchase3(final String linkCart) {
        return "Listo, te compartimos el link de tu carrito de compras.\n" +
                "\n" +
                "Ir al Link: " + linkCart;
    }


    public static String getEventName(String activity) {
        if (activity == null) return "";
        // The ADD_CART_ test runs first, so an activity holding both markers, such as
        // "ADD_CART_DETAIL_5", yields ADD_CART; "DETAIL_42" yields DETAIL, and text with neither,
        // such as "VER_CARRITO", comes back unchanged.
        if (activity.contains("ADD_CART_")) {
            return EVENT_ADD_CART;
        } else if (activity.contains("DETAIL_")) {
            return EVENT_DETAIL;
        }
        return activity;
    }

    public static String getProductIdFromEvent(String activity, String event) {
        // Only ADD_CART and DETAIL events carry an id; for any other event activity is not read,
        // so it may be null there.
        if (!EVENT_ADD_CART.equals(event) && !EVENT_DETAIL.equals(event)) {
            return "";
        }
        // The id is whatever follows the last underscore: "ADD_CART_123" gives "123",
        // "ADD_CART_AB_7" gives only "7", and a trailing underscore or no underscore gives an
        // empty string.
        int idx = activity.lastIndexOf("_");
        return (idx != -1 && idx < activity.length() - 1)
                ? activity.substring(idx + 1)
                : "";
    }


    public static String getDetailCart(Optional<Purchase> purchaseFind) {
        StringBuilder detailCartBuilder = new StringBuilder();
        // The counter is an AtomicInteger because the forEach lambda cannot reassign a local, and
        // incrementAndGet numbers items from 1. The Optional must hold a value, since get() throws
        // NoSuchElementException when it is empty.
        AtomicInteger index = new AtomicInteger(0);
        purchaseFind.get().getPurchaseDetails().forEach(product -> {
            String itemEmoji = getEmojiNumber(index.incrementAndGet());
            // Each item block ends with a blank line, so blocks stay separated and the total line
            // below follows the last one directly. String.format without a locale uses the default
            // format locale, which decides the decimal separator of the prices.
            String detailCart = String.format("""
                            %s %s
                            📦 *Cant*: %d
                            💵 *P. Unit*: $%.2f
                            
                            """,
                    itemEmoji,
                    product.getDescription(),
                    product.getQuantity(),
                    product.getUnitPrice());

            detailCartBuilder.append(detailCart);
        });
        String dataView = String.format(
                """
                        🛒 *Carrito de compras:*
                        
                        %s💰 *Total*: $%.2f""",
                detailCartBuilder,
                purchaseFind.get().getTotalAmount()
        );
        return dataView;
    }

    public static String getEmojiNumber(int num) {
        String textEmoji = String.valueOf(num);
        StringBuilder result = new StringBuilder();

        // each digit becomes a keycap emoji
        for (char c : textEmoji.toCharArray()) {
            // Each digit gets U+FE0F and U+20E3 appended on its own, so 12 becomes two keycaps, 1
            // then 2, rather than a single symbol.
            result.append(c).append("\ufe0f\u20e3");
        }

        return result.toString();
    }

}
