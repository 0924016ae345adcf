/*
 * Nests a conversation header and its message list in one body; each item repeats the header's
 * idPlatform, platform and nick alongside the message, type, rol and mode.
 */
package ec.tws2.back.lhia.marcimex.models.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body sent to the meta backend (POST /history-conversation/migrate-conversation).
 * The Java field names are the JSON names.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HistoryConversationRequest {

    private HistoryConversation conversation;
    private List<HistoryConversationItem> items;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HistoryConversation {
        private String idPlatform;
        private String platform;
        private String nick;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HistoryConversationItem {
        private String idPlatform;
        private String platform;
        private String nick;
        private String message;
        private String type;
        /**
         * Serialised under the name rol exactly, since there is no JsonProperty rename.
         */
        private String rol;
        private String messageTypeMode;
        private String createdAt;
    }
}
