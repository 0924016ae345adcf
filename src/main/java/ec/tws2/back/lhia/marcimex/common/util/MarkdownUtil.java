/*
 * Builds a Markdown image tag: alt text "tv" and URL "u.png" give ![tv](u.png).
 */
package ec.tws2.back.lhia.marcimex.common.util;

public class MarkdownUtil {

  public static String generateMarkdownImage(String altText, String imageUrl) {
    return String.format("![%s](%s)", altText, imageUrl);
  }
}
