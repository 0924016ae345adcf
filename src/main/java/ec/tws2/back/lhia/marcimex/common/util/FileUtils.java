package ec.tws2.back.lhia.marcimex.common.util;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/**
 * Utilidades de archivos: id de adjunto de Meta dentro de una URL y codificación base64.
 */
public final class FileUtils {

  private static final String PARAM_MID = "mid";

  private FileUtils() {
  }

  /**
   * Obtiene el id del adjunto de Meta ({@code mid}) de una URL, p. ej.
   * {@code https://lookaside.fbsbx.com/whatsapp_business/attachments/?mid=123&ext=...}.
   * Si la URL no lleva el parámetro {@code mid}, se toma el segmento que sigue a {@code /mid/}
   * o, en su defecto, el último segmento numérico de la ruta (p. ej. {@code .../v19.0/123}).
   *
   * @param url URL del archivo
   * @return el id, o vacío si la URL no contiene uno
   */
  public static Optional<String> getMidOfPath(String url) {
    if (url == null || url.isBlank()) {
      return Optional.empty();
    }
    URI uri;
    try {
      uri = URI.create(url.trim());
    } catch (IllegalArgumentException e) {
      return Optional.empty();
    }

    String query = uri.getRawQuery();
    if (query != null) {
      for (String pair : query.split("&")) {
        int idx = pair.indexOf('=');
        String key = idx >= 0 ? pair.substring(0, idx) : pair;
        if (PARAM_MID.equals(key) && idx >= 0) {
          String value = URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8).trim();
          if (!value.isEmpty()) {
            return Optional.of(value);
          }
        }
      }
    }

    String path = uri.getPath();
    if (path != null) {
      String[] segments = path.split("/");
      for (int i = 0; i < segments.length - 1; i++) {
        if (PARAM_MID.equals(segments[i]) && !segments[i + 1].isBlank()) {
          return Optional.of(segments[i + 1]);
        }
      }
      for (int i = segments.length - 1; i >= 0; i--) {
        if (!segments[i].isEmpty()) {
          return segments[i].matches("\\d+") ? Optional.of(segments[i]) : Optional.empty();
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Codifica bytes en base64.
   *
   * @param content bytes del archivo
   * @return texto base64
   */
  public static String toBase64String(byte[] content) {
    return Base64.getEncoder().encodeToString(content);
  }
}
