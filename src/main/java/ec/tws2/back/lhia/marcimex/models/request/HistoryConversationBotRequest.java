/*
 * Flat Lombok data holder for one conversation message; every field, including createdAt, is a
 * String, so callers must format dates themselves.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HistoryConversationBotRequest {
    private String idPlatform;
    private String platform;
    private String nick;
    private String type;
    private String message;
    private String urlFile;
    private String createdAt;
}
