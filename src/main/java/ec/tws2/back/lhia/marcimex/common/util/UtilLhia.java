package ec.tws2.back.lhia.marcimex.common.util;

import ec.tws2.back.lhia.marcimex.models.data.ConversacionUsuario;
import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;
import ec.tws2.back.lhia.marcimex.models.data.RespuestaVector;

import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

public class UtilLhia {

  private Logger log = Logger.getLogger(UtilLhia.class.getName());

  /***
   * Metodo para mostrar por consola
   * @param lstConversation : lista de dialogo entre el usuario y el asistente
   */
  public void mostrarLista(List<ConversacionUsuario> lstConversation) {
    log.info("------------------------------------------------------------------------");
    for (int i = 0; i < lstConversation.size(); i++) {
      log.info("rol:" + lstConversation.get(i).getRole());
      log.info("mensaje:" + lstConversation.get(i).getContent());
      log.info("------------------------------------------------------------------------");
    }
    log.info("------------------------------------------------------------------------");
  }

  /**
   * Metodo para obtener la ultima respuesta del Bot
   * @param lstConversation : lista de dialogo entre el usuario y el asistente
   * @return : devuelve la ultima respuesta del bot
   */
  public String obtenerUltimaRespuesta(List<ConversacionUsuario> lstConversation) {
    var resp = "";
    // Walks backwards so the most recent assistant turn wins. Returns "" when the list is empty or
    // holds no "assistant" role; a null role throws.
    for (int i = lstConversation.size() - 1; i >= 0; i--) {
      if (lstConversation.get(i).getRole().equals("assistant")) {
        resp = lstConversation.get(i).getContent();
        break;
      }
    }
    return resp;
  }

  /***
   * Metodo para obtener convertir json a string para obtener el array
   * @param response : respuesta de la api
   */
  public String parseEmbedding(String response) {
    JSONObject jsonObject = new JSONObject(response);
    JSONArray jsonArray = jsonObject.getJSONArray("embedding");
    StringBuilder stringBuilder = new StringBuilder();
    // Joins the values with commas and no trailing comma, e.g. [0.1, -0.2] gives "0.1,-0.2", which
    // is the format cosineSimilarity splits on.
    for (int i = 0; i < jsonArray.length(); i++) {
      stringBuilder.append(jsonArray.getDouble(i));
      if (i != jsonArray.length() - 1) {
        stringBuilder.append(",");
      }
    }
    return stringBuilder.toString();
  }

  /***
   * Metodo para obtener la matema de la similitud del coseno
   * @param embedding1 : vector1
   * @param embedding2 : vector2
   */
  public double cosineSimilarity(String embedding1, String embedding2) {
    // Both strings must be comma-separated numbers; any other token makes parseDouble throw
    // NumberFormatException.
    double[] arr1 = Stream.of(embedding1.split(",")).mapToDouble(Double::parseDouble).toArray();
    double[] arr2 = Stream.of(embedding2.split(",")).mapToDouble(Double::parseDouble).toArray();
    double dotProduct = 0.0;
    double norm1 = 0.0;
    double norm2 = 0.0;
    // Iteration follows arr1's length, so arr2 must have at least as many entries or the index
    // goes out of bounds; extra arr2 entries are ignored.
    for (int i = 0; i < arr1.length; i++) {
      dotProduct += arr1[i] * arr2[i];
      norm1 += Math.pow(arr1[i], 2);
      norm2 += Math.pow(arr2[i], 2);
    }
    // A zero vector would make the denominator 0, so it scores 0.0 instead of NaN. Example: "1,0"
    // with "1,0" gives 1.0 and "1,0" with "0,1" gives 0.0.
    if (norm1 == 0 || norm2 == 0) {
      return 0.0;
    } else {
      return dotProduct / (Math.sqrt(norm1) * Math.sqrt(norm2));
    }
  }

  /**
   * Metodo para obtener la fecha y hora actual
   */
  public Date fechaEcuador() {
    // Obtener la fecha y hora actuales
    LocalDateTime fechaHoraEcuador = LocalDateTime.now();
    // Convertir LocalDateTime a Date
    return Date.from(fechaHoraEcuador.atZone(ZoneId.systemDefault()).toInstant());
  }

  /**
   * Metodo para eliminar tildes
   * @param texto : texto en string
   */
  public String quitarTildes(String texto) {
    // NFD splits an accented letter into its base letter plus a combining mark. Removing the marks
    // turns "á" into "a" and "ñ" into "n".
    String textoNormalizado = Normalizer.normalize(texto, Normalizer.Form.NFD);
    String textoSinTildes = textoNormalizado.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    // Collapses any run of question marks into one, e.g. "hola???" becomes "hola?".
    return textoSinTildes.replaceAll("\\?+", "?");
  }

  /**
   * Metodo para remover asteriscos y guiones
   * @param input : texto en string
   */
  public String removeAsterisksAndHyphens(String input) {
    // Removes every occurrence, including hyphens inside words and the minus sign of negative
    // numbers.
    return input.replace("*", "").replace("-", "");
  }

  /**
   * Metodo para obtener la respuesta del robot con lista de productos
   * @param question : pregunta del usuario
   * @param secciones : lista de productos vectoriales
   */
  public ResponseRobot getResponseRobotOfListProduct(String question, List<ProductVectorial> secciones) {
    var resultadoBusqueda = new StringBuilder();
    resultadoBusqueda.append("Disponemos de: \n");
    for (ProductVectorial seccion : secciones) {
      resultadoBusqueda.append(seccion.getTitulo()).append("\n")
        .append("Precio: " + seccion.getPrecio()+"\n\n");
    }

    var responseR = new ResponseRobot();
    // With no products, the built "Disponemos de" text is discarded and a fixed message with a new
    // empty list is returned.
    if (secciones.isEmpty()) {
      responseR.setResponse("No disponemos de ese producto por el momento, pero puedes consultar sobre otro que te interese.");
      responseR.setListProductVectorial(new ArrayList<>());
    }else {
      responseR.setResponse(resultadoBusqueda.toString());
      responseR.setListProductVectorial(secciones);
    }

    return responseR;
  }

  /**
   * Metodo para crear una respuesta por defecto
   * @param text : texto en string
   */
  public ResponseRobot createDefaultResponse(String text) {
    var responseR = new ResponseRobot();
    responseR.setResponse(text);
    responseR.setListProductVectorial(new ArrayList<>());
    return responseR;
  }

  public boolean containsAny(String text, String... keywords) {
    // Case-insensitive substring match; returns false when no keywords are passed.
    return Arrays.stream(keywords).anyMatch(keyword -> text.toLowerCase().contains(keyword.toLowerCase()));
  }

  /**
   * Expects the shape choices[0].message.content and takes only the first choice. A missing key or
   * a non-string content throws.
   */
  public String extractTextFromResponse(ResponseEntity<Map<String, Object>> response) {
    JSONObject responseJson = new JSONObject(response.getBody());
    JSONArray embeddingArray = responseJson.getJSONArray("choices");
    JSONObject choiceObj = (JSONObject) embeddingArray.get(0);
    JSONObject messageObj = (JSONObject) choiceObj.get("message");
    return (String) messageObj.get("content");
  }

  /**
   * Prepara el prompt principal:
   * Si la pregunta es vacía → devuelve "usuario: hola".
   * Si no, la convierte a mayúsculas y le quita saltos de línea.
   */
  public String preparePromptPrincipal(String question) {
    // Only an exactly empty question gets the greeting; a question of only spaces is uppercased as
    // is.
    return question.isEmpty()
      ? "usuario: hola"
      : question.toUpperCase().replaceAll("\n", "");
  }

  /**
   * Construye el prompt combinando el contenido vectorial y la pregunta:
   * Si el vector del contenido está vacío → agrega "contexto: no se encontro la informacion".
   * Si tiene información → agrega "contexto: el resultado es ... <contenido>".
   */
  public String buildPromptCompleto(ResponseEntity<RespuestaVector> responseResponseVector,
    String promptPrincipal) {
    // Both the response body and its contenido must be non-null, or this throws
    // NullPointerException.
    String contentVectorial = responseResponseVector.getBody().getContenido();
    String prompt = contentVectorial.isEmpty()
      ? "contexto: no se encontro la informacion\n"
      : "contexto: el resultado de Asistente es el siguiente:\n" + contentVectorial + "\n";

    // Se le añade la pregunta al final
    return prompt.concat("pregunta: " + promptPrincipal);
  }
}
