/*
 * Stands in for four services that receive what the app sends. Kind: replacements (they keep what
 * arrives, in memory, and answer from it); each has a GET so a run can read what arrived.
 *
 * Meta backend (`meta.backend.url`, ConversationApiClient):
 *   POST /history-conversation/migrate-conversation  {conversation, items}  -> {status:"OK", received:n}
 *   GET  /history-conversation/migrate-conversation  -> the bodies received, oldest first (JSON array)
 *
 * Conversation state (`meta.marci.update-state-path`, MetaMarciApiClient):
 *   POST /whatsapp/state/updateStateConversation  {conversationId, callbackId, nick, initialMessage, event, tipo}
 *   GET  /whatsapp/state/updateStateConversation  -> the bodies received
 *
 * Advisor chat service (`chat.service.url`, MarcimexRepositoryImpl.obtenerConversacionAsesor):
 *   POST /chat/messages  {roomId, origin, text | url, createdAt?}  (or an array of them) -> the stored
 *        message(s). origin defaults to "User" (the app shows it as "Usuario"; any other origin, e.g.
 *        "Asesor", is shown as is); createdAt defaults to now and must be yyyy-MM-dd'T'HH:mm:ss.SSSSSS.
 *   POST /chat/getConversation  {roomId}  (ParametroConversacionAsesor) -> the room's messages
 *        [{createdAt, origin, text, url}] (ConversacionAsesor[]) oldest first; unknown room -> [].
 *
 * Email API (`endpoint.admin.email_api`, EmailRepositoryImpl):
 *   POST /email/send  (Authorization: Bearer <token from the sign-in stand-in>, else 401)
 *        {destinatarios, contentisHtml, asunto, contenido, codigoEmail, archivos:[{fileName, fileBase64}]}
 *        (EmailVoucher) -> {status:"OK", id:n}; a mail without recipients or subject is a 400.
 *   GET  /email/send  -> the mails received: [{id, receivedAt, sentBy, destinatarios, asunto, codigoEmail,
 *        contentisHtml, contenido, archivos:[{fileName, size, fileBase64}]}]
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.jwt.JWTClaimsSet;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Recorders {

    private static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

    private static final List<JsonNode> MIGRATED = new ArrayList<>();
    private static final List<JsonNode> STATES = new ArrayList<>();
    private static final Map<String, List<Map<String, Object>>> ROOMS = new LinkedHashMap<>();
    private static final List<JsonNode> MAILS = new ArrayList<>();

    private Recorders() {
    }

    static void register() {
        recorder("/history-conversation/migrate-conversation", MIGRATED);
        recorder("/whatsapp/state/updateStateConversation", STATES);
        StubServer.route("POST", "/chat/messages", Recorders::postChat);
        StubServer.route("POST", "/chat/getConversation", Recorders::getConversation);
        StubServer.route("POST", "/email/send", Recorders::sendMail);
        StubServer.route("GET", "/email/send", r -> {
            synchronized (MAILS) {
                r.json(200, List.copyOf(MAILS));
            }
        });
    }

    /** POST records the JSON body; GET answers all bodies received. */
    private static void recorder(String path, List<JsonNode> store) {
        StubServer.route("POST", path, r -> {
            JsonNode body = r.json();
            int n;
            synchronized (store) {
                store.add(body);
                n = store.size();
            }
            r.json(200, Map.of("status", "OK", "received", n));
        });
        StubServer.route("GET", path, r -> {
            synchronized (store) {
                r.json(200, List.copyOf(store));
            }
        });
    }

    // ---------------------------------------------------------------- advisor chat

    private static void postChat(StubServer.Req r) throws Exception {
        JsonNode body = r.json();
        List<JsonNode> messages = new ArrayList<>();
        if (body.isArray()) {
            body.forEach(messages::add);
        } else {
            messages.add(body);
        }
        List<Map<String, Object>> stored = new ArrayList<>();
        for (JsonNode m : messages) {
            String room = StubServer.text(m, "roomId", "").trim();
            String text = StubServer.text(m, "text", null);
            String url = StubServer.text(m, "url", null);
            if (room.isEmpty() || (text == null && url == null)) {
                throw new StubServer.BadRequest("a chat message needs roomId and text or url");
            }
            String createdAt = StubServer.text(m, "createdAt", null);
            if (createdAt == null) {
                createdAt = LocalDateTime.now().format(CHAT_TIME);
            } else {
                try {
                    LocalDateTime.parse(createdAt, CHAT_TIME);
                } catch (DateTimeParseException e) {
                    throw new StubServer.BadRequest("createdAt must be yyyy-MM-dd'T'HH:mm:ss.SSSSSS, got " + createdAt);
                }
            }
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("createdAt", createdAt);
            msg.put("origin", StubServer.text(m, "origin", "User"));
            msg.put("text", text);
            msg.put("url", url);
            stored.add(Map.of("roomId", room, "message", msg));
        }
        synchronized (ROOMS) {
            for (Map<String, Object> s : stored) {
                @SuppressWarnings("unchecked")
                Map<String, Object> msg = (Map<String, Object>) s.get("message");
                ROOMS.computeIfAbsent((String) s.get("roomId"), k -> new ArrayList<>()).add(msg);
            }
        }
        r.json(200, body.isArray() ? stored : stored.get(0));
    }

    private static void getConversation(StubServer.Req r) throws Exception {
        String room = StubServer.text(r.json(), "roomId", "").trim();
        List<Map<String, Object>> out;
        synchronized (ROOMS) {
            out = new ArrayList<>(ROOMS.getOrDefault(room, List.of()));
        }
        out.sort((a, b) -> ((String) a.get("createdAt")).compareTo((String) b.get("createdAt")));
        r.json(200, out);
    }

    // ---------------------------------------------------------------- email

    private static void sendMail(StubServer.Req r) throws Exception {
        JWTClaimsSet claims = SignIn.verify(r.bearer());
        if (claims == null) {
            r.json(401, Map.of("error", "invalid_token", "error_description",
                    "a Bearer token from " + SignIn.issuer() + " is required"));
            return;
        }
        JsonNode mail = r.json();
        if (!mail.path("destinatarios").isArray() || mail.path("destinatarios").isEmpty()
                || StubServer.text(mail, "asunto", "").isBlank()) {
            throw new StubServer.BadRequest("a mail needs destinatarios (non-empty array) and asunto");
        }
        ObjectNode rec = StubServer.JSON.createObjectNode();
        rec.put("id", 0);
        rec.put("receivedAt", Instant.now().toString());
        rec.put("sentBy", claims.getClaim("preferred_username") == null ? claims.getSubject()
                : String.valueOf(claims.getClaim("preferred_username")));
        rec.set("destinatarios", mail.get("destinatarios"));
        rec.set("asunto", mail.get("asunto"));
        rec.set("codigoEmail", mail.get("codigoEmail"));
        rec.set("contentisHtml", mail.get("contentisHtml"));
        rec.set("contenido", mail.get("contenido"));
        ArrayNode files = rec.putArray("archivos");
        for (JsonNode f : mail.path("archivos")) {
            ObjectNode file = files.addObject();
            String b64 = StubServer.text(f, "fileBase64", "");
            file.set("fileName", f.get("fileName"));
            int size;
            try {
                size = Base64.getMimeDecoder().decode(b64).length;
            } catch (IllegalArgumentException e) {
                size = -1;
            }
            file.put("size", size);
            file.put("fileBase64", b64);
        }
        int id;
        synchronized (MAILS) {
            id = MAILS.size() + 1;
            rec.put("id", id);
            MAILS.add(rec);
        }
        r.json(200, Map.of("status", "OK", "id", id));
    }
}
