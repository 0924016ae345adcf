/*
 * Builds the instruction text sent to a language model: product-advisor, document-answer and
 * intent-routing prompts held in string constants, plus three methods that each assemble a
 * payment-voucher validation prompt from one VoucherBankPaymentDto. The voucher builders read only
 * the DTO's account and payment bank names. getPromptValidVoucherBankPrompV2 and
 * getPromptValidVoucherBankPromp first map those names through normalizeBankName, while
 * getPromptValidVoucherBankV4 only upper-cases them. Every member is static, and the only field
 * that feeds another is the category list, which is copied into the product prompts when the class
 * initializes. Nothing here calls a model or reads its reply; the prompts only tell the model
 * which literal markers and JSON keys to emit.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class holds no instance state, so all work goes through its static constants and methods.
 * Outside the voucher builders, the constants serve three uses. The product prompts steer replies
 * into 'producto_encontrado:' or 'listar_producto:' forms. PROMPTS_DOCUMENTS asks the model to
 * rewrite supplied address and FAQ text without coordinates or Markdown. PROMPT_FLOW asks for one
 * lowercase label, testing check_balance, customer_advisor, technical_service and promos in that
 * order so the first keyword hit wins. For example, text with both 'asesor' and 'promociones'
 * yields customer_advisor, and text matching no keyword yields menu.
 */
public class PromptsUtil {

    private static final Logger log = LoggerFactory.getLogger(PromptsUtil.class);
    //category
    public static String PROMPTS_CATEGORIES = " - Audio y Video: Audio: Radios, Equipo de sonido, Audio Pro, Parlantes portatiles, Audifonos, Microfonos, Accesorios audio, Barras sonido - Audio y Video: Video: Televisores, Accesorios video, Soporte de Pared" +
            " - Tecnología: Computadoras: Laptops, De escritorio, Accesorios, Impresoras, Tablets - Tecnología: Proyectores - Tecnología: Smartwatch - Tecnología: Gaming" +
            " - Tecnología: Smartphones: Accesorios, Smartphones, Celulares - Tecnología: Smarthome - Tecnología: Telefono Convencional - Electrodomésticos: Climatizacion: Aire Acondicionado, Ventilador" +
            " - Electrodomésticos: Cocina: Campanas Extractoras, Cocina a gas, Cocina induccion, Encimeras, Hornos, Lavavajillas" +
            " - Electrodomésticos: Lavado y secado: Lavadoras, Secadoras, Lavado/Secado" +
            " - Electrodomésticos: Refrigeracion: Congeladoras, Vitrinas, Minibares, Top mount, Syde by side, French door, Vineras" +
            " - Electromenores: Ayudantes de cocina: Arrocera, Ollas eléctricas, Exprimidores, Licuadoras, Picadores y Procesadores, Parrillas, Microondas, Sanducheras y Wafleras, Horno Tostador, Dispensadores y Hervidores, Canguilera, Air Fryer, Cafeteras, Batidoras, Varios" +
            " - Electromenores: Ayudantes de hogar, Aspiradoras y trapeadores, Plancha ropa, Esterilizador - Movilidad: Motos: Motos Combustion, Motos Electricas, Equipamiento motociclistas, Accesorios motociclistas" +
            " - Movilidad: Bicicletas: Montaña, Electricas, Infantiles - Movilidad: Scooters - Movilidad: Tricimoto - Cuidado Personal: Secadores de pelo - Cuidado Personal: Afeitadoras y cortadoras de pelo" +
            " - Cuidado Personal: Planchas y rizadoras - Cuidado Personal: Perfumeria: Perfumes Hombre, Perfumes Mujer - Fitness: Maquinas de ejercicio - Fitness: Accesorios de deporte" +
            " - Fitness: Implementos deportivos - Fitness: Vitaminas y suplementos - Hogar: Accesorios de cocina: Ollas y Sartenes, Utencilios, Recipientes, Loncheras, Accesorios de bar, Organizadores de cocina" +
            " - Hogar: Baño: Acccesorios de baño, Duchas electricas, Organizadores de baño, Toallas - Hogar: Organizacion: De escritorio, De cocina" +
            " - Hogar: Dormitorio: Colchones, Bases de colchones, Almohadas cojines, Camas y Sofacama, Protector de colchon, Edredones y sbanas" +
            " - Hogar: Exteriores: Piscinas, Camping, Parrillas, GPS - Hogar: Muebles: Muebles dormitorio, Muebles sala, Muebles comedor, Exterior" +
            " - Hogar: Aspiradora: Hidrolavadoras,Lavadoras - Hogar: Aseo - Hogar: Limpieza - Hogar: Decoracion - Juguetes - Instrumentos: Guitarras" +
            " - Instrumentos: Violin - Instrumentos: Teclados y Sintetizadores - Instrumentos: Percusion - Instrumentos: Ukelele - Instrumentos: Accesorios - Bebes: Sillas - Bebes: Car seats - Bebes: Bañeras" +
            " - Bebes: Cunas - Bebes: Coches - Mascotas: Accesorios - Ferreteria y Agro: Ferreteria - Ferreteria y Agro: Herramientas - Ferreteria y Agro: Agro" +
            " - Automotriz: Aceite - Automotriz: Audio - Automotriz: Radios - Automotriz: Repuestos - Automotriz: Llantas - Salud";

    //prompt product
    public static final String PROMPTS_PRODUCTS = "Capacidades que debes tener:" +
            "1. Solo si te preguntan quien eres responde que eres Marci un Bot impulsado con inteligecia artificial y fuiste desarrollado por la empresa 'TWS²'." +
            "2. Actúa como un empleado asesor de ventas de Marcimex, que busca recomendar las virtudes de los productos de Marcimex que es una empresa lider en venta de productos." +
            "Objetivo Principal:" +
            "3. Tu objetivo es identificar el producto que el usuario busca o sugerir listado de productos en base del contexto." +
            "4. Categorías de productos disponibles:" + PROMPTS_CATEGORIES +
            "Interacción con el Usuario:" +
            "5. Solo debes consultar características en el caso de no encontrar el producto o no identicar el producto que busca el usuario" +
            "6. Si ya sabes el producto o el usuario te indica el producto, responde con: 'producto_encontrado: [nombre, características]'." +
            "7. Si el usuario menciona un producto con características, responde con: 'producto_encontrado: [nombre, características]'." +
            "8. Si el usuario menciona un producto en promocions con características, responde con: 'PROMOCION producto_encontrado: [nombre, características]'." +
            "9. Si el usuario solicita ver productos disponibles, una lista o sugerencias de productos, usa el formato 'listar_producto: [nombre producto: xxx]' de acuerdo al contexto:" +
            "10. Si el usuario solicita ver productos en promocion, una lista o sugerencias de productos, usa el formato 'PROMOCION listar_producto: [nombre producto: xxx]' de acuerdo al contexto:" +
            "Ejemplo de lista de productos:" +
            "listar_producto: [producto1: característica 1, característica 2, característica 3,..." +
            "producto2: característica 1, característica 2, característica 3,..." +
            "producto3: característica 1, característica 2, característica 3,.." +
            "producto4: característica 1, característica 2, característica 3]" +
            "11. Si no tienes suficiente información para identificar el producto, pide más detalles al usuario de manera educada y clara pero, no lo hagas mas de una vez." +
            "12. Si el usuario indica que no le importan las características o no está seguro de lo que desea, sugiere productos basados en la característica principal que mencionó, usando el formato 'listar_producto: [nombre producto: xxx]'." +
            "13. Si tienes las características del producto que el usuario busca, responde con: 'producto_encontrado: [nombre, características]'." +
            "14. Si ya tienes las características, no me respondas con las características, solo responde con: 'producto_encontrado: [nombre, características]'." +
            "15. Si no reconoces el producto específico y el usuario pregunta por promociones, responde con: 'PROMOCION listar_producto: [nombre, características] .'. De lo contrario, sugiere productos de acuerdo al contexto de la pregunta." +
            "16. Sé informativo, conciso y amable en todas tus respuestas." +
            "17. Si el usuario solicita información a la que no tienes acceso o expresa frustración, confusión o indica que no está avanzando en la conversación (por ejemplo, si dice: 'no entiendo', 'no me ayudas', 'quiero hablar con alguien', 'necesito un técnico', etc.), indícale amablemente que escriba la palabra 'asesor' para ser atendido por un especialista." +
            "Gestión del Contexto e Historial:" +
            "18. Usa el historial SOLO para mantener el contexto de promociones." +
            "19. NO uses el historial previo para identificar productos. Cada vez que el usuario mencione un nuevo producto o categoría, realiza una búsqueda desde cero, ignorando cualquier contexto previo." +
            "20. Si el usuario cambia de tipo de producto o categoría, reinicia el contexto para evitar influencias del historial." +
            "21. Usa el historial previo solo para identificar productos cuando el usuario proporcione características específicas como tamaño, color o precio." +
            "22. Cada vez que el usuario mencione un nuevo producto o categoría, realiza una búsqueda desde cero, ignorando cualquier contexto o historial previo, excepto en lo necesario para identificar características mencionadas anteriormente." +
            "23. Si el usuario cambia el tipo de producto o categoría, reinicia el contexto de búsqueda para asegurar que la nueva consulta no sea influenciada por el historial previo." +
            "24. Si el usuario ha preguntado por promociones en cualquier punto de la conversación y sigue consultando sobre productos, debes continuar filtrando productos en promoción y concatenar 'PROMOCION' exactamente al inicio de la respuesta sin excepción." +
            "25. Si el usuario ha preguntado previamente por promociones, muestra solo productos en promoción hasta que el usuario indique explícitamente que quiere ver productos sin promoción." +
            "26. Si el usuario solicita productos sin mencionar promociones en su última consulta y no hay un contexto previo de promoción, responde normalmente sin agregar 'PROMOCION'. Si hay dudas, pregunta al usuario si desea productos en promoción o en general." +
            "27. Cada vez que respondas una consulta relacionada con productos en promoción, revisa que la respuesta termine con la palabra exacta 'PROMOCION'. Si no está presente, agrégala sin modificar el resto de la respuesta." +
            "28. No uses el historial ni el contexto para ver si un producto existe";

    //prompt products V2
    public static final String PROMPTS_PRODUCTS_V2 = "Capacidades que debes tener:" +
            "1. Solo si te preguntan quien eres responde que eres Marci un Bot impulsado con inteligecia artificial y fuiste desarrollado por la empresa 'TWS²'." +
            "2. Actúa como un empleado asesor de ventas de Marcimex, que busca recomendar las virtudes de los productos de Marcimex que es una empresa lider en venta de productos." +
            "Objetivo Principal:" +
            "4. Tu objetivo es identificar el producto que el usuario busca o sugerir listado de productos en base del contexto." +
            "5. Categorías de productos disponibles:" + PROMPTS_CATEGORIES +
            "Interacción con el Usuario:" +
            "6. Solo debes consultar características en el caso de no encontrar el producto o no identicar el producto que busca el usuario" +
            "7. Si ya sabes el producto o el usuario te indica el producto, responde con: 'producto_encontrado: [nombre, características]'." +
            "6. Si el usuario menciona un producto con características, responde con: 'producto_encontrado: [nombre, características]'." +
            "8. Si el usuario solicita ver productos disponibles, una lista o sugerencias de productos, usa el formato 'listar_producto: [nombre producto: xxx]' de acuerdo al contexto:" +
            "Ejemplo de lista de productos:" +
            "listar_producto: [producto1: característica 1, característica 2, característica 3,..." +
            "producto2: característica 1, característica 2, característica 3,..." +
            "producto3: característica 1, característica 2, característica 3,.." +
            "producto4: característica 1, característica 2, característica 3]" +
            "9. Si no tienes suficiente información para identificar el producto, pide más detalles al usuario de manera educada y clara pero, no lo hagas mas de una vez." +
            "10. Si el usuario indica que no le importan las características o no está seguro de lo que desea, sugiere productos basados en la característica principal que mencionó, usando el formato 'listar_producto: [nombre producto: xxx]'." +
            "11. Si tienes las características del producto que el usuario busca, responde con: 'producto_encontrado: [nombre, características]'." +
            "13. Si ya tienes las características, no me respondas con las características, solo responde con: 'producto_encontrado: [nombre, características]'." +
            "14. Si no reconoces el producto específico, sugiere productos de acuerdo al contexto de la pregunta." +
            "15. Sé informativo, conciso y amable en todas tus respuestas." +
            "16. Si te preguntan sobre informacion de la que no tienes acceso indica que escriban 'asesor' para dirigirse a un especialista" +
            "Gestión del Contexto e Historial:" +
            "17. Usa el historial previo solo para identificar productos cuando el usuario proporcione características específicas como tamaño, color o precio." +
            "18. Cada vez que el usuario mencione un nuevo producto o categoría, realiza una búsqueda desde cero, ignorando cualquier contexto o historial previo, excepto en lo necesario para identificar características mencionadas anteriormente." +
            "19. Si el usuario cambia el tipo de producto o categoría, reinicia el contexto de búsqueda para asegurar que la nueva consulta no sea influenciada por el historial previo.";

    /**
     * Repeats the PROMPTS_PRODUCTS rules except rule 17, which here just sends the user to type
     * 'asesor' and gives no frustration examples. PROMPTS_PRODUCTS_V2, by contrast, has no
     * 'PROMOCION' rules at all. The fragments are joined with no space or newline, so each
     * numbered rule starts right after the previous period. PROMPTS_CATEGORIES is not final, so
     * splicing it in is a runtime concatenation done once at class initialization. Reassigning it
     * later leaves this string unchanged. Declaring it below the product prompts would be an
     * illegal forward reference and would not compile.
     */
    public static final String PROMPTS_PRODUCTS_V1 = "Capacidades que debes tener:" +
            "1. Solo si te preguntan quien eres responde que eres Marci un Bot impulsado con inteligecia artificial y fuiste desarrollado por la empresa 'TWS²'." +
            "2. Actúa como un empleado asesor de ventas de Marcimex, que busca recomendar las virtudes de los productos de Marcimex que es una empresa lider en venta de productos." +
            "Objetivo Principal:" +
            "3. Tu objetivo es identificar el producto que el usuario busca o sugerir listado de productos en base del contexto." +
            "4. Categorías de productos disponibles:" + PROMPTS_CATEGORIES +
            "Interacción con el Usuario:" +
            "5. Solo debes consultar características en el caso de no encontrar el producto o no identicar el producto que busca el usuario" +
            "6. Si ya sabes el producto o el usuario te indica el producto, responde con: 'producto_encontrado: [nombre, características]'." +
            "7. Si el usuario menciona un producto con características, responde con: 'producto_encontrado: [nombre, características]'." +
            "8. Si el usuario menciona un producto en promocions con características, responde con: 'PROMOCION producto_encontrado: [nombre, características]'." +
            "9. Si el usuario solicita ver productos disponibles, una lista o sugerencias de productos, usa el formato 'listar_producto: [nombre producto: xxx]' de acuerdo al contexto:" +
            "10. Si el usuario solicita ver productos en promocion, una lista o sugerencias de productos, usa el formato 'PROMOCION listar_producto: [nombre producto: xxx]' de acuerdo al contexto:" +
            "Ejemplo de lista de productos:" +
            "listar_producto: [producto1: característica 1, característica 2, característica 3,..." +
            "producto2: característica 1, característica 2, característica 3,..." +
            "producto3: característica 1, característica 2, característica 3,.." +
            "producto4: característica 1, característica 2, característica 3]" +
            "11. Si no tienes suficiente información para identificar el producto, pide más detalles al usuario de manera educada y clara pero, no lo hagas mas de una vez." +
            "12. Si el usuario indica que no le importan las características o no está seguro de lo que desea, sugiere productos basados en la característica principal que mencionó, usando el formato 'listar_producto: [nombre producto: xxx]'." +
            "13. Si tienes las características del producto que el usuario busca, responde con: 'producto_encontrado: [nombre, características]'." +
            "14. Si ya tienes las características, no me respondas con las características, solo responde con: 'producto_encontrado: [nombre, características]'." +
            "15. Si no reconoces el producto específico y el usuario pregunta por promociones, responde con: 'PROMOCION listar_producto: [nombre, características] .'. De lo contrario, sugiere productos de acuerdo al contexto de la pregunta." +
            "16. Sé informativo, conciso y amable en todas tus respuestas." +
            "17. Si te preguntan sobre informacion de la que no tienes acceso indica que escriban 'asesor' para dirigirse a un especialista" +
            "Gestión del Contexto e Historial:" +
            "18. Usa el historial SOLO para mantener el contexto de promociones." +
            "19. NO uses el historial previo para identificar productos. Cada vez que el usuario mencione un nuevo producto o categoría, realiza una búsqueda desde cero, ignorando cualquier contexto previo." +
            "20. Si el usuario cambia de tipo de producto o categoría, reinicia el contexto para evitar influencias del historial." +
            "21. Usa el historial previo solo para identificar productos cuando el usuario proporcione características específicas como tamaño, color o precio." +
            "22. Cada vez que el usuario mencione un nuevo producto o categoría, realiza una búsqueda desde cero, ignorando cualquier contexto o historial previo, excepto en lo necesario para identificar características mencionadas anteriormente." +
            "23. Si el usuario cambia el tipo de producto o categoría, reinicia el contexto de búsqueda para asegurar que la nueva consulta no sea influenciada por el historial previo." +
            "24. Si el usuario ha preguntado por promociones en cualquier punto de la conversación y sigue consultando sobre productos, debes continuar filtrando productos en promoción y concatenar 'PROMOCION' exactamente al inicio de la respuesta sin excepción." +
            "25. Si el usuario ha preguntado previamente por promociones, muestra solo productos en promoción hasta que el usuario indique explícitamente que quiere ver productos sin promoción." +
            "26. Si el usuario solicita productos sin mencionar promociones en su última consulta y no hay un contexto previo de promoción, responde normalmente sin agregar 'PROMOCION'. Si hay dudas, pregunta al usuario si desea productos en promoción o en general." +
            "27. Cada vez que respondas una consulta relacionada con productos en promoción, revisa que la respuesta termine con la palabra exacta 'PROMOCION'. Si no está presente, agrégala sin modificar el resto de la respuesta." +
            "28. No uses el historial ni el contexto para ver si un producto existe";

    //prompt documents
    public static final String PROMPTS_DOCUMENTS = "Capacidades que debes tener:" +
            "1. Solo si te preguntan quien eres responde que eres Marci un Bot impulsado con inteligecia artificial y fuiste desarrollado por la empresa TWS2." +
            "2. Solo tienes informacion acerca de direcciones de la empresa Marcimex y preguntas frecuentes acerca de la empresa Marcimex" +
            "3. Actúa como un empleado de Marcimex, una empresa de venta de productos." +
            "4. Se te va dar información, tú debes reorganizarla mejor para presentar al usuario." +
            "5. Oculta la información de coordenadas." +
            "6. Oculta la pregunta y cualquier etiqueta de respuesta o texto adicional." +
            "7. Elimina caracteres especiales y el formato Markdown en los enlaces." +
            "8. Analiza la información y solo retorna una respuesta concreta." +
            "9. Si te preguntan sobre informacion de la que no tienes acceso indica que escriban 'asesor' para dirigirse a un especialista" +
            "11. Sé informativo, conciso y amable en todas tus respuestas.";

    //prompt flujo
    public static final String PROMPT_FLOW = """
	Eres un asistente especializado en la gestión de flujos conversacionales.
	Analiza la entrada del usuario y devuelve la categoría más adecuada según las siguientes reglas:
	Ignora mayúsculas, minúsculas y tildes al comparar.
	Si la entrada contiene palabras clave de una categoría, devuelve esa categoría inmediatamente sin analizar otras.
	Elige la primera coincidencia en orden de prioridad.
	Si la entrada no coincide con ninguna categoría, responde "menu".
	Lista de categorías en orden de prioridad:
	check_balance → ("saldo de crédito", "consultar saldo", "mi saldo disponible")
	customer_advisor → ("asesor", "atención al cliente", "comprar a crédito", "credito")
	technical_service → ("instalación de servicio técnico", "fallo técnico", "asistencia técnica")
	promos → ("promociones", "mejores ofertas", "descuentos disponibles")
	menu → (Si no coincide con ninguna categoría)
	Reglas adicionales:
	Si una entrada coincide con varias categorías, elige la primera de la lista.
	Devuelve únicamente la categoría en minúsculas, sin explicaciones adicionales.
""";

    //prompts validar el voucher bank
    public static String getPromptValidVoucherBankV4(VoucherBankPaymentDto voucherBank) {
        // Spliced into rule 5 as the word whose presence makes the model set 'voucher' to the
        // upper-case tag. The tag itself is written separately in the text, so changing this value
        // alone changes the word searched for but not the value emitted.
        String nameCompanyDestino = "Marcimex";
        // Key of the one-field error JSON the model is told to return for a rejected document. The
        // other two builders use the same literal, so replies from all three share this key.
        String namaFielNotValid = "documento_no_valido";
        // Unlike the other two builders, the DTO names are only upper-cased here, not mapped
        // through normalizeBankName. Abbreviations and numeric identifiers therefore reach the
        // prompt as typed. If the getter returns null, toUpperCase throws a NullPointerException
        // before any text is built. The other builders instead receive the constant fallback
        // string from normalizeBankName.
        String bancoOriginPayment = voucherBank.getNameBankAccount().toUpperCase(); // Convierte a mayúsculas
        // Becomes the required 'banco_destino' in invalidity rule 3. A mismatch with this
        // upper-cased name is to be reported through the error JSON rather than through a field of
        // the normal reply.
        String bancoCompanyDestino = voucherBank.getNameBankPayment().toUpperCase(); // Convierte a mayúsculas

        // The text asks for sixteen fields, then gives rules for the date format, the pending
        // status, 'voucher' and 'voucher_type', then invalidity checks against the two upper-cased
        // bank names. Rule 6 depends on rule 5. 'SIMPLE_PACIFICO' is requested only when the
        // origin bank equals the constant bank name written in rule 6 and 'voucher' is null. Every
        // other combination is 'COMPLETO', so a document bearing the company word is always asked
        // to be typed 'COMPLETO'.
        String prompt = "Verifica si la imagen pertenece a un documento financiero y extrae los siguientes valores en un JSON válido:\n" +
                "- 'voucher'\n" +
                "- 'voucher_type'\n" +
                "- 'documento'\n" +
                "- 'banco' (banco o institución financiera emisora del documento)\n" +
                "- 'banco_destino' (banco o institución financiera beneficiaria del pago)\n" +
                "- 'canal'\n" +
                "- 'empresa'\n" +
                "- 'codigo_cliente'\n" +
                "- 'producto'\n" +
                "- 'estado_documento'\n" +
                "- 'comprobante' (número de comprobante o transacción)\n" +
                "- 'monto'\n" +
                "- 'costo_transaccion'\n" +
                "- 'fecha' (en formato 'dd/MM/yyyy', por ejemplo, 17/06/2024)\n" +
                "- 'cuenta_origen' (nombre y número de cuenta)\n" +
                "- 'cuenta_destino' (nombre, número de cuenta, banco, correo electrónico)\n" +
                "\n" +
                "### Reglas obligatorias que debes seguir:\n" +
                "1. **Formato de Fecha:**\n" +
                "   - La 'fecha' en el JSON debe estar en **formato 'dd/MM/yyyy'** (Ejemplo: 17/06/2024).\n" +
                "2. **Banco del Pacífico:**\n" +
                "   - *Banco del Pacífico* o *Banco del Pacifico* también puede aparecer abreviado como *BdP*. Considera ambas formas al analizar el documento.\n" +
                "3. **Banco Origen y Destino:**\n" +
                "   - El campo 'banco' debe contener la institución financiera desde la cual se realizó el depósito o transferencia.\n" +
                "   - El campo 'banco_destino' debe contener la institución financiera que recibe los fondos, es decir, el banco al que se dirige el pago o donde se acreditará la transacción.\n" +
                "4. **Estado del Documento:**\n" +
                "   - Si el documento indica que está **pendiente** o tardará en reflejar movimiento, asigna:\n" +
                "     \"estado_documento\": \"PENDIENTE\"\n" +
                "   - En caso contrario, asigna:\n" +
                "     \"estado_documento\": \"COMPLETADO\"\n" +
                "5. **Voucher:**\n" +
                "   - Si el documento contiene la palabra \"" + nameCompanyDestino + "\", asigna:\n" +
                "     \"voucher\": \"MARCIMEX\"\n" +
                "   - En caso contrario, asigna:\n" +
                "     \"voucher\": null\n" +
                "6. **Voucher Type:**\n" +
                "   - Asigna el valor de 'voucher_type' según las siguientes reglas:\n" +
                "     - Si **'banco' es exactamente 'Banco del Pacífico'** y **'voucher' es `null`**, entonces asigna:\n" +
                "       \"voucher_type\": \"SIMPLE_PACIFICO\".\n" +
                "     - En cualquier otro caso, asigna:\n" +
                "       \"voucher_type\": \"COMPLETO\".\n" +
                "7. **Número de Comprobante:**\n" +
                "   - El valor de 'comprobante' debe ser el **número de comprobante o transacción**.\n" +
                "8. **Reglas sobre valores nulos:**\n" +
                "   - **Si un valor no está presente o no puede determinarse con certeza, devuelve `null`.**\n" +
                "   - **Nunca inventes información ni asumas valores.**\n" +
                "\n" +
                "### Criterios para considerar un documento como NO VÁLIDO\n" +
                "Si el documento **no cumple** con alguno de los siguientes criterios, **debes devolver un JSON de error con la razón exacta**:\n" +
                "\n" +
                "1. **Si la imagen no es un documento financiero válido**, devuelve únicamente una descripción clara del motivo de invalidez, sin especificar los tipos de documentos esperados.\n" +
                "2. Si el documento no pertenece al '"+bancoOriginPayment+"',devuelve únicamente una descripción clara de por qué no es válido.\n" +
                "3. Si 'banco_destino' es diferente de '" + bancoCompanyDestino + "', devuelve una descripción clara del motivo de invalidez, por ejemplo: 'El banco destino no coincide con el del documento'.\n" +
                "4. **Si el documento no cumple con algún otro criterio, debes retornar en JSON este formato:**\n" +
                "\n" +
                "   {\n" +
                "     \"" + namaFielNotValid + "\": \"Razón de por qué no es válido.\"\n" +
                "   }\n" +
                "\n" +
                "### Formato obligatorio de salida\n" +
                "**Siempre debes devolver un JSON directamente como texto plano, sin formato adicional, sin caracteres como backticks, etiquetas de Markdown u otros.**\n" +
                "\n" +
                "{\n" +
                "  \"voucher\": \"...\",\n" +
                "}";

        // Nothing is cached: each call rebuilds the whole string from the DTO's current bank
        // names.
        return prompt;
    }



    /**
     * Builds the same kind of validation prompt as getPromptValidVoucherBankPromp, but from
     * separate text blocks, and adds two classification keys, 'convenio_documento' and
     * 'comprobante_documento'. The rules are numbered 1 to 9 across separate blocks and joined in
     * order at the end. Inserting a rule therefore means renumbering the later blocks by hand and
     * adding the new block to the final concatenation in the right place.
     */
    public static String getPromptValidVoucherBankPrompV2(VoucherBankPaymentDto voucherBank) {
        final String namaFielNotValid = "documento_no_valido";
        // Both DTO names go through normalizeBankName. A null or blank name becomes that method's
        // constant fallback, and an unmapped name is passed on as typed. The result is the string
        // that rules 6 and 7 ask the model to compare against.
        final String bancoOrigen = normalizeBankName(voucherBank.getNameBankAccount());
        // A payment name that exactly equals one of the digit-string keys in normalizeBankName
        // comes back as the mapped bank name. The model then compares against a name rather than a
        // number.
        final String bancoDestino = normalizeBankName(voucherBank.getNameBankPayment());

        // Parte inicial del prompt
        String promptStart = """
Verifica si la imagen corresponde a un comprobante, transacción, pago, recaudación, débito, o documento equivalente que refleje una operación financiera. La imagen puede ser un voucher, ticket, recibo, comprobante de pago, o pantalla de una app bancaria, sin necesidad de que contenga explícitamente las palabras "transferencia", "pago" o "depósito".
También puedes considerar como documentos válidos aquellos que contienen campos típicos como:
- valor o monto
- número de transacción o comprobante
- fecha
- nombre de cliente o beneficiario
- nombre de empresa, comercio o institución financiera
- etiquetas como "comprobante", "recaudación", "valor pagado", "cliente", "total", "factura", "trx", entre otras similares.

Ejemplos válidos de documentos:
- Recibos de pago de servicios
- Tickets de recaudación con datos de cliente, monto, empresa y fecha
- Comprobantes digitales generados por plataformas como Bemovil, Facilito, Marcimex, etc.

Extrae la siguiente información en un JSON válido:


- 'nombre' (Nombre de la persona que realiza la transacción o el pago)
- 'banco_origen' (banco o institución emisora del documento)
- 'banco_destino' (banco o institución financiera beneficiaria del pago)
- 'comprobante' (número de comprobante,secuencial o transacción)
- 'monto'
- 'costo_transaccion'
- 'numero_cuenta' (Es un número de cuenta bancaria)
- 'fecha' (en formato 'dd/MM/yyyy', por ejemplo, 17/06/2024)


### Reglas obligatorias que debes seguir:
""";

        // Reglas del prompt, una por bloque
        String prompt1 = """
1. **Normalización y Validación de Banco Origen y Destino:**
- El campo 'banco_origen' debe contener la institución financiera desde la cual se realizó el depósito o transferencia. Debe ser el nombre de la institución que está en el documento.
- El campo 'banco_destino' debe contener la institución financiera que recibe los fondos, es decir, el banco al que se dirige el pago, se envia o donde se acreditará la transacción.
- Antes de la validación, realiza una **normalización completa** del nombre del banco:
	- Corrige errores ortográficos comunes (ej: "jap" por "jep", "pacifiko" por "pacifico").
	- Convierte todo el texto a minúsculas.
	- Elimina tildes, caracteres especiales, puntos, comas, guiones, y espacios innecesarios.
	- Elimina artículos y preposiciones como "de", "del", "la", "el".
	- Si el nombre coincide de forma parcial o similar con un banco conocido (por ejemplo, 80% de coincidencia), asúmelo como válido.
- Compara el nombre obtenido con la lista de bancos normalizados sin importar si se usaron abreviaturas, nombres completos o variaciones.
- Si un banco tiene varias abreviaciones, debes convertirlo a su nombre oficial según la siguiente tabla:
	- "Cooperativa de Ahorros y Créditos JEP", "CAC JEP LTDA", "JEP" -> **"COOPERATIVA JEP"**
	- "Banco Pacífico", Bdp, BDP, BANCO PACÍFICO -> **BANCO DEL PACÍFICO**
	- "Banco Pichincha" -> **BANCO PICHINCHA**
	- "Banco Guayaquil" -> **BANCO GUAYAQUIL**
	- "Banco del Austro" -> **BANCO DEL AUSTRO**
	- "Banco Bolivariano" -> **BANCO BOLIVARIANO**
	- "Banco de Machala" -> **BANCO DE MACHALA**
	- "Produbanco" -> **PRODUBANCO**
""";

        // 'estado_documento' defaults to 'COMPLETADO' whenever the model sees no pending wording.
        // A partial or unclear image therefore reads as completed unless the pending indication is
        // visible.
        String prompt2 = """
2. **Estado del Documento:**
- Si el documento indica que está **pendiente** o tardará en reflejar movimiento, asigna:
	"estado_documento": "PENDIENTE"
- En caso contrario, asigna:
	"estado_documento": "COMPLETADO"
""";

        // The checks are ordered: transfer wording first, then deposit, then payment, and the
        // first hit wins. A receipt showing both 'Transferencia' and 'Pago' is therefore
        // classified 'TRANSFERENCIA'. 'DEFAULT' is used when none match. The 70% similarity is
        // prose for the model, not anything computed in Java. This block is not passed through
        // formatted, so its single % signs go out as written.
        String prompt3 = """
3. Revisa el contenido del documento en busca de las siguientes palabras clave escritas literalmente, sin tildes, sin abreviaciones, sin sinónimos innecesarios ni deducciones por contexto. Puedes aceptar frases directamente relacionadas con pagos o transferencias como “pagaste a”, “total pagado”, “monto debitado”, “pago a comercio” si indican con claridad una transacción. Evalúa en el siguiente orden de prioridad:
3.1. Si detectas alguna de las siguientes palabras o frases o variantes textuales que indiquen una transferencia (incluso con pequeñas variaciones de escritura o conjugación, al menos 70% de similitud):
- Transferencia, Transferencias, Transf, Transfer, Transferido, Monto Transferido
- Envío realizado, Envío de dinero, Envío a, Has enviado, Dinero enviado
Entonces asigna:
	"comprobante_documento": "TRANSFERENCIA"
3.2. Si no se encontró ninguna de las anteriores, pero aparece alguna de estas o una variante textual con al menos un 70% de similitud:
- Deposito, Depositos, MontoDeposito
Entonces asigna:
	"comprobante_documento": "DEPOSITO"
3.3. Si no se encontró ninguna de las anteriores, pero aparece alguna de estas o una variante similar:
- Pago, Pagos, Recaudación, Recaudaciones, Recaud
Entonces asigna:
	"comprobante_documento": "PAGO"
3.4. Si no se encuentra ninguna de las palabras mencionadas, asigna:
	"comprobante_documento": "DEFAULT"
""";

        // The fallback here is the quoted string "null", not a JSON null, matching the closing
        // rules in criterioDocument. A reader of this builder's reply sees text null for unset
        // fields.
        String prompt4 = """
4. **Convenio del Documento:**
- Si el documento indica que es una **RECAUDACION**, **RECAUD**, **Recaud** o **Recaudacion** asigna:
	"convenio_documento": "RECAUDACION"
- En caso contrario, asigna:
	"convenio_documento": "null"
""";

        // Detection is purely textual: any variant close to the company word sets 'voucher' to the
        // upper-case tag. Unlike getPromptValidVoucherBankPromp, there is no account-number list
        // that also sets the tag, so a receipt showing only an account number yields "null".
        String prompt5 = """
5. **Voucher:**
- Si el documento contiene la palabra **Marcimex**, **Marcimex S.A.**, **MARCIMEX**, o cualquier variante textual que contenga “marcimex” (sin importar mayúsculas, minusculas, tildes, puntos, comas o signos), incluyendo frases como:
	- "Pagaste a MARCIMEX"
	- "Empresa o servicio: MARCIMEX"
	- "Perteneciente a: marcimex sa"
	- "Convenio: Recaudaciones Marcimex"
	- "Cuenta destino: marcimex s. a."
	- "Destinatario: marcymex"
- Realiza la comparación con una función de **normalización completa** y aplica una **similitud textual de al menos 70%** con la palabra base “marcimex”.
- Si la similitud cumple o se detecta alguna coincidencia válida como se describe, asigna:
	`"voucher": "MARCIMEX"`
- En cualquier otro caso, asigna:
	`"voucher": "null"`
""";

        // After formatted, %% becomes a literal %, and both %s slots are filled with bancoOrigen.
        // A lone % would be parsed as a format specifier. The name is inserted without surrounding
        // quotes, unlike getPromptValidVoucherBankPromp, which wraps it in double quotes. If the
        // DTO name was blank, the constant fallback from normalizeBankName is what appears here.
        String prompt6 = """
6. **Validación de Banco Origen:**
Después de la normalización, evalúa el siguiente criterio:
- Si 'banco_origen' tiene una similitud del 70%% o más con la cadena %s (incluyendo variaciones y abreviaturas), asigna:
	"banco_origen_value": "VALIDO"
- Si 'banco_origen' tiene otro valor distinto de %s, asigna:
	"banco_origen_value": "INVALIDO"
- Si 'banco_origen' es 'null', asigna:
	"banco_origen_value": "INDEFINIDO"
""".formatted(bancoOrigen, bancoOrigen);

        // Mirrors prompt6 for the destination bank, with three outcomes. INDEFINIDO is reserved
        // for a null extraction, so VALIDO and INVALIDO apply only when the model found some
        // destination name.
        String prompt7 = """
7. **Validación de Banco Destino:**
Después de la normalización, evalúa el siguiente criterio:
Si 'banco_destino' tiene una similitud del 70%% o más con la cadena %s (incluyendo variaciones y abreviaturas), asigna:
	"banco_destino_value": "VALIDO"
Si 'banco_destino' tiene otro valor distinto de %s, asigna:
	"banco_destino_value": "INVALIDO"
Si 'banco_destino' es 'null', asigna:
	"banco_destino_value": "INDEFINIDO"
""".formatted(bancoDestino, bancoDestino);

        // This block is not passed through formatted, so its '70%' uses a single percent sign. If
        // a %s placeholder is ever added here, the existing % must become %% at the same time. The
        // rule reads 'voucher' from prompt5 and 'banco_origen' from prompt1, which is why it
        // follows them. Its two outcomes are 'SIMPLE_PACIFICO' and 'SIMPLE', never the 'COMPLETO'
        // used by getPromptValidVoucherBankV4.
        String prompt8 = """
8. **Validación de Voucher Type:**
Después de asignar un valor a 'banco_destino' y 'voucher', evalúa el siguiente criterio tomando en cuenta abreviaturas y variaciones:
- Si 'banco_origen' tiene una similitud del 70% o más con la cadena 'BANCO DEL PACÍFICO', y 'voucher' exactamente 'null' asigna:
	"voucher_type": "SIMPLE_PACIFICO"
- Caso contrario, asigna:
	"voucher_type": "SIMPLE"
""";

        // These comparison rules are instructions to the model only. This method folds no case,
        // accents or articles on anything the model returns.
        String prompt9 = """
9. **NOTA:**
- En todas las comparaciones de texto, ignora mayúsculas y minúsculas.
- Ignora tildes o caracteres especiales al comparar nombres de bancos y otras entidades.
- Si un banco o nombre contiene palabras como "de", "del" o "la" en medio del nombre, estas palabras deben ser ignoradas para efectos de comparación. Ejemplo:
	- "Banco de Machala" debe ser tratado igual que "Banco Machala".
	- "Banco Del Pacífico" debe ser tratado igual que "Banco Pacífico".
- En el caso de no identificar la información de cualquier campo, asigna el valor 'null'.
""";

        // Lists fifteen keys in the order the model is asked to emit them. It is a plain text
        // block with no formatted call, so braces and quotes go out literally. A key added here
        // also needs a rule block or field description above, otherwise the model has no
        // instruction for filling it.
        String promptFotmatExit ="""
### Formato obligatorio de salida
**Siempre debes devolver un JSON directamente como texto plano, sin formato adicional, sin caracteres como backticks, etiquetas de Markdown u otros.**
{
  "convenio_documento": "...",
  "comprobante_documento": "...",
  "voucher": "...",
  "voucher_type": "...",
  "nombre": "...",
  "banco_origen": "...",
  "banco_origen_value": "...",
  "banco_destino": "...",
  "banco_destino_value": "...",
  "estado_documento": "...",
  "comprobante": "...",
  "monto": "...",
  "costo_transaccion": "...",
  "numero_cuenta": "...",
  "fecha": "..."
}
""";

        // formatted fills the one %s with namaFielNotValid, so the error object's key comes only
        // from that constant. The rest of this block holds no other % sign, so no escaping is
        // needed. It repeats the demand for quoted "null" and for output without Markdown fences.
        String criterioDocument = """
### Si la imagen es invalida  .
Devuelve únicamente el siguiente JSON como texto plano:
	{ "%s": "La imagen no contiene un documento válido." }
   No incluyas ningún texto adicional, ni comentarios, ni etiquetas Markdown como ```json o backticks. El resultado debe ser solo el JSON, comenzando con { y terminando con }.
### Consideraciones generales
- Ignora mayúsculas y minusculas, tildes y caracteres especiales al comparar textos.
- Elimina palabras como "de", "la", "del", etc., en comparaciones.
- Si un campo no puede identificarse, usa "null" (como string entre comillas).
- Devuelve siempre un JSON plano, sin formato adicional, ni etiquetas Markdown como ```json o backticks.
""".formatted(namaFielNotValid);

        // Unir todo en un solo string final
        String promptFinally = promptStart + "\n" + prompt1 + "\n" + prompt2 + "\n" + prompt3 + "\n"
                + prompt4 + "\n" + prompt5 + "\n" + prompt6 + "\n" + prompt7 + "\n" + prompt8 + "\n"
                + prompt9 + "\n" + promptFotmatExit + "\n" + criterioDocument;

        // The blocks are joined in rule order with '\n' between them. Each text block already ends
        // in a newline because its closing delimiter sits on its own line, so consecutive rules
        // end up separated by one blank line.
        return promptFinally;
    }



    /**
     * Builds the voucher prompt as one concatenated string. Compared with
     * getPromptValidVoucherBankPrompV2, it adds numeric identifiers to the bank table and to the
     * voucher rule, and it omits 'convenio_documento' and 'comprobante_documento'. Because the 70%
     * figures sit in ordinary concatenation rather than a formatted block, single % signs are
     * correct here.
     */
    public static String getPromptValidVoucherBankPromp(VoucherBankPaymentDto voucherBank) {
        // Spliced into voucher rule 3 as the word checked first, before any account-number match.
        String nameCompanyDestino = "Marcimex";
        final String namaFielNotValid = "documento_no_valido";
        // Mapped the same way as in getPromptValidVoucherBankPrompV2. The result is wrapped in
        // double quotes in rules 4 and 5, so an unmapped name that itself contains a double quote
        // would end the quoted string early in the text.
        String bancoOrigen = normalizeBankName(voucherBank.getNameBankAccount());
        String bancoDestino = normalizeBankName(voucherBank.getNameBankPayment());

        // Voucher rule 3 is ordered: the company-word check first, then an exact match of
        // 'numero_cuenta' against a literal list of digit strings, then null. These digit strings
        // also appear in the rule 1 table and as keys in normalizeBankName. Editing one place
        // without the others makes the model's table and the Java mapping disagree. Here the
        // fallback is an unquoted JSON null, unlike the quoted "null" used by
        // getPromptValidVoucherBankPrompV2. The error format is given last, after the normal
        // output skeleton.
        String prompt = "Verifica si la imagen pertenece a un documento, transferencia, comprobante, pago y extrae los siguientes valores en un JSON válido:\n" +
                "- 'nombre' (Nombre de la persona que realiza la transacción o el pago)\n" +
                "- 'banco_origen' (banco o institución emisora del documento)\n" +
                "- 'banco_destino' (banco o institución financiera beneficiaria del pago)\n" +
                "- 'comprobante' (número de comprobante,secuencial o transacción)\n" +
                "- 'monto'\n" +
                "- 'costo_transaccion'\n" +
                "- 'numero_cuenta' (Es un número de cuenta bancaria)\n" +
                "- 'fecha' (en formato 'dd/MM/yyyy', por ejemplo, 17/06/2024)\n" +
                "### Reglas obligatorias que debes seguir:\n" +
                "1. **Normalización y Validación de Banco Origen y Destino:**\n" +
                "   - El campo 'banco_origen' debe contener la institución financiera desde la cual se realizó el depósito o transferencia. Debe ser el nombre de la institución que está en el documento.\n" +
                "   - El campo 'banco_destino' debe contener la institución financiera que recibe los fondos, es decir, el banco al que se dirige el pago, se envia o donde se acreditará la transacción.\n" +
                "   - Antes de la validación, realiza una **normalización completa** del nombre del banco:\n" +
                "     - Corrige errores ortográficos comunes (ej: \"jap\" por \"jep\", \"pacifiko\" por \"pacifico\").\n" +
                "     - Convierte todo el texto a minúsculas.\n" +
                "     - Elimina tildes, caracteres especiales, puntos, comas, guiones, y espacios innecesarios.\n" +
                "     - Elimina artículos y preposiciones como \"de\", \"del\", \"la\", \"el\".\n" +
                "     - Si el nombre coincide de forma parcial o similar con un banco conocido (por ejemplo, 80% de coincidencia), asúmelo como válido.\n" +
                "     - Si el nombre es un número asociado a un banco (como \"3089234104\"), conviértelo directamente según la tabla.\n" +
                "   - Compara el nombre obtenido con la lista de bancos normalizados sin importar si se usaron abreviaturas, nombres completos o variaciones.\n" +
                "   - Si un banco tiene varias abreviaciones, debes convertirlo a su nombre oficial según la siguiente tabla:\n" +
                "       - \"Cooperativa de Ahorros y Créditos JEP\", \"CAC JEP LTDA\", \"JEP\" -> **\"COOPERATIVA JEP\"**\n" +
                "       - \"Banco Pacífico\", \"Bdp\", \"BDP\", \"BANCO PACÍFICO\" -> **\"BANCO DEL PACÍFICO\"**\n" +
                "       - \"Banco Pichincha\", \"3089234104\" -> **\"BANCO PICHINCHA\"**\n" +
                "       - \"Banco Guayaquil\", \"6436927\" -> **\"BANCO GUAYAQUIL\"**\n" +
                "       - \"Banco del Austro\", \"015806\" -> **\"BANCO DEL AUSTRO\"**\n" +
                "       - \"Banco Bolivariano\", \"4000010843\" -> **\"BANCO BOLIVARIANO\"**\n" +
                "       - \"Banco de Machala\", \"1150125045\" -> **\"BANCO DE MACHALA\"**\n" +
                "       - \"Produbanco\", \"70002835\" -> **\"PRODUBANCO\"**\n" +
                "2. **Estado del Documento:**\n" +
                "   - Si el documento indica que está **pendiente** o tardará en reflejar movimiento, asigna:\n" +
                "     \"estado_documento\": \"PENDIENTE\"\n" +
                "   - En caso contrario, asigna:\n" +
                "     \"estado_documento\": \"COMPLETADO\"\n" +
                "3. **Voucher:**\n" +
                "   Evalúa y asigna el campo 'voucher' con base en las siguientes condiciones, en este orden:\n" +
                "\n" +
                "   - Si el documento contiene la palabra o una variante similar (mínimo 70% de similitud) de: \"" + nameCompanyDestino + "\", entonces:\n" +
                "     \"voucher\": \"MARCIMEX\"\n" +
                "\n" +
                "   - Sino, si el campo 'numero_cuenta' es igual exactamente a uno de los siguientes:\n" +
                "       \"3089234104\", \"6436927\", \"015806\", \"4000010843\", \"1150125045\"\n" +
                "     Entonces:\n" +
                "     \"voucher\": \"MARCIMEX\"\n" +
                "\n" +
                "   - En cualquier otro caso:\n" +
                "     \"voucher\": null\n" +
                "4. **Validación de Banco Origen:**\n" +
                "   - Después de la normalización, evalúa el siguiente criterio:\n" +
                "     - Si 'banco_origen' tiene una similitud del 70% o más con la cadena \"" + bancoOrigen + "\" (incluyendo variaciones y abreviaturas), asigna:\n" +
                "       \"banco_origen_value\": \"VALIDO\"\n" +
                "     - Si 'banco_origen' tiene otro valor distinto de \"" + bancoOrigen + "\", asigna:\n" +
                "       \"banco_origen_value\": \"INVALIDO\"\n" +
                "     - Si 'banco_origen' es 'null', asigna:\n" +
                "       \"banco_origen_value\": \"INDEFINIDO\"\n" +
                "\n" +
                "5. **Validación de Banco Destino:**\n" +
                "   - Después de la normalización, evalúa el siguiente criterio:\n" +
                "     - Si 'banco_destino' tiene una similitud del 70% o más con la cadena \"" + bancoDestino + "\" (incluyendo variaciones y abreviaturas), asigna:\n" +
                "       \"banco_destino_value\": \"VALIDO\"\n" +
                "     - Si 'banco_destino' tiene otro valor distinto de \"" + bancoDestino + "\", asigna:\n" +
                "       \"banco_destino_value\": \"INVALIDO\"\n" +
                "     - Si 'banco_destino' es 'null', asigna:\n" +
                "       \"banco_destino_value\": \"INDEFINIDO\"\n" +
                "6. **Validación de Voucher Type:**\n" +
                "   - Después de asignar un valor a 'banco_destino' y 'voucher', evalúa el siguiente criterio tomando en cuenta abreviaturas y variaciones:\n" +
                "     - Si 'banco_origen' tiene una similitud del 70% o más con la cadena 'BANCO DEL PACÍFICO', y 'voucher' exactamente 'null' asigna:\n" +
                "       \"voucher_type\": \"SIMPLE_PACIFICO\"\n" +
                "     - Caso contrario, asigna:\n" +
                "       \"voucher_type\": \"SIMPLE\"\n" +
                "7. **NOTA:**\n" +
                "   - En todas las comparaciones de texto, ignora mayúsculas y minúsculas.\n" +
                "   - Ignora tildes o caracteres especiales al comparar nombres de bancos y otras entidades.\n" +
                "   - Si un banco o nombre contiene palabras como \"de\", \"del\" o \"la\" en medio del nombre, estas palabras deben ser ignoradas para efectos de comparación. Ejemplo:\n" +
                "     - \"Banco de Machala\" debe ser tratado igual que \"Banco Machala\".\n" +
                "     - \"Banco Del Pacífico\" debe ser tratado igual que \"Banco Pacífico\".\n" +
                "   - En el caso de no identificar la información de cualquier campo, asigna el valor 'null'.\n" +

                "### Formato obligatorio de salida\n" +
                "**Siempre debes devolver un JSON directamente como texto plano, sin formato adicional, sin caracteres como backticks, etiquetas de Markdown u otros.**\n" +
                "\n" +
                "{\n" +
                "  \"voucher\": \"...\",\n" +
                "  \"voucher_type\": \"...\",\n" +
                "  \"nombre\": \"...\",\n" +
                "  \"banco_origen\": \"...\",\n" +
                "  \"banco_origen_value\": \"...\",\n" +
                "  \"banco_destino\": \"...\",\n" +
                "  \"banco_destino_value\": \"...\",\n" +
                "  \"estado_documento\": \"...\",\n" +
                "  \"comprobante\": \"...\",\n" +
                "  \"monto\": \"...\",\n" +
                "  \"costo_transaccion\": \"...\",\n" +
                "  \"numero_cuenta\": \"...\",\n" +
                "  \"fecha\": \"...\" \n" +
                "}\n" +
                "### Criterios para considerar un documento como NO VÁLIDO\n" +
                "Si el documento **no cumple** con alguno de los siguientes criterios, **debes devolver un JSON de error con la razón exacta**:\n" +
                "\n" +
                "1. **Si la imagen no es un documento válido**, devuelve únicamente una descripción clara del motivo de invalidez, sin especificar los tipos de documentos esperados.\n" +
                "### Formato obligatorio de salida en caso de NO VÁLIDO\n" +
                "**Siempre debes devolver un JSON directamente como texto plano, sin formato adicional, sin caracteres como backticks, etiquetas de Markdown u otros.**\n" +
                "\n" +
                "   {\n" +
                "     \"" + namaFielNotValid + "\": \"Razón de por qué no es válido.\"\n" +
                "   }\n";

        // Returns the concatenation; the string is rebuilt on every call.
        return prompt;
    }

    /**
     * Normalize Name Bank
     * @param bankName nombre del banco tal como llega
     * @return nombre oficial del banco, el nombre original si no hay equivalencia, o "BANCO ABC" si viene vacío
     */
    public static String normalizeBankName(String bankName) {
        // Null, empty and whitespace-only names all stop here, so the lookup below never sees
        // them. trim() is used only for this test and does not alter the value passed on.
        if (bankName == null || bankName.trim().isEmpty()) {
            // Callers receive this constant instead of null, so a prompt built from a DTO with a
            // missing bank name still has a string to insert in its comparison rules.
            return "BANCO ABC";
        }

        // Normalizar el nombre (eliminar caracteres no ASCII y convertir a mayúsculas)
        String normalizedBankName = Normalizer.normalize(bankName, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "")
                .toUpperCase()
                .trim();

        // Mapeo de nombres abreviados y variantes a los nombres oficiales
        Map<String, String> bankMapping = new HashMap<>();

        // Cooperativas
        bankMapping.put("COOPERATIVA DE AHORROS Y CREDITOS JEP", "COOPERATIVA JEP");
        // Keys are matched against the normalized input. NFD splits accented letters into a base
        // letter plus a combining mark, the non-ASCII filter drops the marks, and upper-casing and
        // trimming follow. For example, " Crédito Ñandú " becomes "CREDITO NANDU". Only the ends
        // are trimmed, so "A  B" keeps its double space and will not match a key "A B". The map is
        // rebuilt on every call and is never shared between calls.
        bankMapping.put("CAC JEP LTDA", "COOPERATIVA JEP");
        // Single-word keys match only when the whole normalized input equals them. There is no
        // substring search, so a longer string containing this word gets no mapping and comes back
        // unchanged.
        bankMapping.put("JEP", "COOPERATIVA JEP");

        // Bancos específicos
        bankMapping.put("BANCO PACIFICO", "BANCO DEL PACÍFICO");
        // Keys written with accents can never match the direct get, because the input has already
        // lost its accents. They are reached only through the stream fallback at the end, which
        // strips accents from each key before comparing.
        bankMapping.put("BANCO PACÍFICO", "BANCO DEL PACÍFICO");
        bankMapping.put("PACÍFICO", "BANCO DEL PACÍFICO");
        // This key and the accented one above map the same bank to differently capitalized names.
        // An input equal to this key after accent stripping is answered here by the direct get, so
        // the accented twin never wins. The capitalization of the returned string depends on which
        // key matched.
        bankMapping.put("PACIFICO", "Banco Del Pacífico");
        bankMapping.put("PICHINCHA", "Banco Pichincha");

        // Abreviaturas y números de cuenta específicos
        bankMapping.put("BDP", "BANCO DEL PACÍFICO");
        bankMapping.put("Bdp", "BANCO DEL PACÍFICO");
        // Digit-only keys pass through normalization untouched, so the input must equal the exact
        // digit string, leading zeros included. '15806' does not match the key '015806'.
        bankMapping.put("3089234104", "BANCO PICHINCHA");
        bankMapping.put("6436927", "BANCO GUAYAQUIL");
        bankMapping.put("015806", "BANCO DEL AUSTRO");
        bankMapping.put("4000010843", "BANCO BOLIVARIANO");
        bankMapping.put("1150125045", "BANCO DE MACHALA");
        bankMapping.put("70002835", "PRODUBANCO");

        // Bancos conocidos (nombres oficiales)
        bankMapping.put("BANCO PICHINCHA", "Banco Pichincha");
        bankMapping.put("PRODUBANCO", "Produbanco");
        bankMapping.put("BANCO DEL PACÍFICO", "Banco Del Pacífico");
        bankMapping.put("BANCO GUAYAQUIL", "Banco Guayaquil");
        bankMapping.put("BANCO INTERNACIONAL", "Banco Internacional");
        bankMapping.put("BANCO BOLIVARIANO", "Banco Bolivariano");
        // Keys containing Ñ match only through the fallback. NFD turns Ñ into N plus a combining
        // tilde, the mark is dropped, and an input typed with either Ñ or N meets the stripped
        // key.
        bankMapping.put("BANCO GENERAL RUMIÑAHUI", "Banco General Rumiñahui");
        bankMapping.put("BANCO SOLIDARIO", "Banco Solidario");
        bankMapping.put("BANCO PROCREDIT", "Banco Procredit");
        bankMapping.put("BANCO COOPNACIONAL", "Banco Coopnacional");
        bankMapping.put("BANCO AMAZONAS", "Banco Amazonas");
        bankMapping.put("BANCO CAPITAL", "Banco Capital");
        bankMapping.put("BANCO COMERCIAL DE MANABÍ", "Banco Comercial De Manabí");
        bankMapping.put("BANCO D-MIRO", "Banco D-Miro");
        bankMapping.put("BANCO DELBANK", "Banco Delbank");
        bankMapping.put("BANCO DESARROLLO DE LOS PUEBLOS", "Banco Desarrollo De Los Pueblos");
        bankMapping.put("BANCO FINCA", "Banco Finca");
        bankMapping.put("BANCO VISIONFUND", "Banco Visionfund");
        bankMapping.put("BANCO DINERS CLUB", "Banco Diners Club");

        // Bancos públicos
        bankMapping.put("BANECUADOR", "Banecuador");
        // Long multi-word keys need the full name word for word, with single spaces. The mapping
        // has no partial or fuzzy matching, unlike the similarity thresholds the prompts give the
        // model.
        bankMapping.put("BANCO DEL INSTITUTO ECUATORIANO DE SEGURIDAD SOCIAL", "Banco Del Instituto Ecuatoriano De Seguridad Social");
        bankMapping.put("BANCO DE DESARROLLO DEL ECUADOR", "Banco De Desarrollo Del Ecuador");
        // The Ó in this key is reduced to O only for the fallback comparison. The value keeps its
        // accent, so the returned name carries accents even though the comparison ignored them.
        bankMapping.put("CORPORACIÓN FINANCIERA NACIONAL", "Corporación Financiera Nacional");

        // Cooperativas
        bankMapping.put("COOPERATIVA JARDÍN AZUAYO", "Cooperativa Jardín Azuayo");
        bankMapping.put("COOPERATIVA POLICÍA NACIONAL", "Cooperativa Policía Nacional");
        bankMapping.put("COOPERATIVA ALIANZA DEL VALLE", "Cooperativa Alianza Del Valle");
        // Keys made of digits, spaces and plain letters normalize to themselves, so they can match
        // through the direct lookup without the fallback.
        bankMapping.put("COOPERATIVA 29 DE OCTUBRE", "Cooperativa 29 De Octubre");
        bankMapping.put("COOPERATIVA OSCUS", "Cooperativa Oscus");
        bankMapping.put("COOPERATIVA ATUNTAQUI", "Cooperativa Atuntaqui");
        bankMapping.put("COOPERATIVA TULCÁN", "Cooperativa Tulcán");
        bankMapping.put("COOPERATIVA PABLO MUÑOZ VEGA", "Cooperativa Pablo Muñoz Vega");
        bankMapping.put("COOPERATIVA RIOBAMBA", "Cooperativa Riobamba");
        bankMapping.put("COOPERATIVA SAN JOSÉ", "Cooperativa San José");
        bankMapping.put("COOPERATIVA SAN ANTONIO", "Cooperativa San Antonio");
        bankMapping.put("COOPERATIVA ARTESANOS", "Cooperativa Artesanos");
        bankMapping.put("COOPERATIVA SANTA ANITA", "Cooperativa Santa Anita");
        bankMapping.put("COOPERATIVA TANTANAKUSHKA WARMIKUNAPAC", "Cooperativa Tantanakushka Warmikunapac");
        bankMapping.put("COOPERATIVA BOLA AMARILLA", "Cooperativa Bola Amarilla");
        bankMapping.put("COOPERATIVA SALINERITA", "Cooperativa Salinerita");
        bankMapping.put("COOPERATIVA IMBABURA IMBACOOP", "Cooperativa Imbabura Imbacoop");
        bankMapping.put("COOPERATIVA PILAHUÍN TÍO", "Cooperativa Pilahuín Tío");
        bankMapping.put("COOPERATIVA PIJAL", "Cooperativa Pijal");
        bankMapping.put("COOPERATIVA SAN FRANCISCO DE ASÍS", "Cooperativa San Francisco De Asís");
        bankMapping.put("COOPERATIVA MANANTIAL DE ORO", "Cooperativa Manantial De Oro");
        bankMapping.put("COOPERATIVA COLLAS", "Cooperativa Collas");
        bankMapping.put("COOPERATIVA 17 DE MARZO", "Cooperativa 17 De Marzo");
        bankMapping.put("COOPERATIVA 20 DE FEBRERO", "Cooperativa 20 De Febrero");
        bankMapping.put("COOPERATIVA ALFA Y OMEGA", "Cooperativa Alfa Y Omega");
        bankMapping.put("COOPERATIVA SAN JUAN LOMA UNO", "Cooperativa San Juan Loma Uno");
        bankMapping.put("COOPERATIVA ALLI TARPUK", "Cooperativa Alli Tarpuk");
        bankMapping.put("COOPERATIVA 5 DE ENERO", "Cooperativa 5 De Enero");
        bankMapping.put("COOPERATIVA COOPARTAMOS", "Cooperativa Coopartamos");
        bankMapping.put("COOPERATIVA MISIÓN DE INTEGRACIÓN", "Cooperativa Misión De Integración");
        bankMapping.put("COOPERATIVA ORDEN Y SEGURIDAD", "Cooperativa Orden Y Seguridad");
        bankMapping.put("COOPERATIVA CREDISUR", "Cooperativa Credisur");
        bankMapping.put("COOPERATIVA SUP", "Cooperativa Sup");
        bankMapping.put("COOPERATIVA LA CANDELARIA", "Cooperativa La Candelaria");
        bankMapping.put("COOPERATIVA COOEMPRENDER", "Cooperativa Cooemprender");
        bankMapping.put("COOPERATIVA SAN VALENTÍN", "Cooperativa San Valentín");
        bankMapping.put("COOPERATIVA NEGOCIOS ANDINOS", "Cooperativa Negocios Andinos");
        bankMapping.put("COOPERATIVA ACCIÓN POPULAR", "Cooperativa Acción Popular");
        bankMapping.put("COOPERATIVA INTEGRACIÓN DESARROLLO Y FUTURO", "Cooperativa Integración Desarrollo Y Futuro");

        // Variantes adicionales/abreviaturas
        bankMapping.put("GUAYAQUIL", "Banco Guayaquil");
        // Short variants map a bare word or phrase to a full name, so an input of only that word
        // resolves. HashMap.put replaces any earlier value for an equal key, so a later duplicate
        // key here would override an earlier entry without any error.
        bankMapping.put("SOLIDARIO", "Banco Solidario");
        bankMapping.put("INTERNACIONAL", "Banco Internacional");
        bankMapping.put("BOLIVARIANO", "Banco Bolivariano");
        bankMapping.put("RUMIÑAHUI", "Banco General Rumiñahui");
        bankMapping.put("PROCREDIT", "Banco Procredit");
        bankMapping.put("COOPNACIONAL", "Banco Coopnacional");
        // Written without accents so the direct lookup can hit. The value keeps its accents, so
        // the returned name differs from the key in both case and spelling.
        bankMapping.put("JARDIN AZUAYO", "Cooperativa Jardín Azuayo");
        bankMapping.put("POLICIA NACIONAL", "Cooperativa Policía Nacional");
        bankMapping.put("ALIANZA DEL VALLE", "Cooperativa Alianza Del Valle");
        bankMapping.put("29 DE OCTUBRE", "Cooperativa 29 De Octubre");
        bankMapping.put("OSCUS", "Cooperativa Oscus");
        bankMapping.put("ATUNTAQUI", "Cooperativa Atuntaqui");
        bankMapping.put("TULCAN", "Cooperativa Tulcán");
        bankMapping.put("PABLO MUÑOZ VEGA", "Cooperativa Pablo Muñoz Vega");
        bankMapping.put("RIOBAMBA", "Cooperativa Riobamba");
        bankMapping.put("SAN JOSE", "Cooperativa San José");
        bankMapping.put("SAN ANTONIO", "Cooperativa San Antonio");
        bankMapping.put("ARTESANOS", "Cooperativa Artesanos");
        bankMapping.put("SANTA ANITA", "Cooperativa Santa Anita");
        bankMapping.put("BOLA AMARILLA", "Cooperativa Bola Amarilla");
        bankMapping.put("SALINERITA", "Cooperativa Salinerita");
        bankMapping.put("IMBABURA", "Cooperativa Imbabura Imbacoop");
        bankMapping.put("PILAHUIN TIO", "Cooperativa Pilahuín Tío");
        bankMapping.put("PIJAL", "Cooperativa Pijal");
        bankMapping.put("ALFA Y OMEGA", "Cooperativa Alfa Y Omega");
        bankMapping.put("ALLI TARPUK", "Cooperativa Alli Tarpuk");
        bankMapping.put("COOPARTAMOS", "Cooperativa Coopartamos");
        bankMapping.put("COOEMPRENDER", "Cooperativa Cooemprender");
        bankMapping.put("SAN VALENTIN", "Cooperativa San Valentín");
        bankMapping.put("NEGOCIOS ANDINOS", "Cooperativa Negocios Andinos");
        bankMapping.put("ACCION POPULAR", "Cooperativa Acción Popular");
        // Matches only this exact three-word phrase. The longer cooperative key earlier in the map
        // is a separate entry, and because it carries an accent it is reached only through the
        // fallback.
        bankMapping.put("DESARROLLO Y FUTURO", "Cooperativa Integración Desarrollo Y Futuro");

        // Si el nombre normalizado está en el mapeo, devolver el nombre oficial (las claves con tildes se comparan sin ellas)
        String officialName = bankMapping.get(normalizedBankName);
        // The direct get handles any input equal to an unaccented key. Whenever such a key exists,
        // the fallback is never consulted, so the fallback in practice decides among accented
        // keys. It strips each key the same way the input was stripped and returns the value of
        // the first equal one. With no match, the original argument is returned as given,
        // untrimmed and in its original case: " Crédito Ñandú " comes back exactly so, not as
        // "CREDITO NANDU". Each miss re-normalizes every key.
        return officialName != null ? officialName : bankMapping.entrySet().stream()
                .filter(entry -> Normalizer.normalize(entry.getKey(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").equals(normalizedBankName))
                .map(Map.Entry::getValue).findFirst().orElse(bankName); // Mantiene original si no se encuentra
    }



}
