/*
 * Stands in for: OpenAI chat completions (`openai.urlAnswer2`, `openai.urlAnswer4`).
 * Kind: plain stand-in (no model; the answer is computed from the request).
 *
 *   POST /v1/chat/completions   (Authorization: Bearer <any key>, else 401)
 *        {model, messages:[{role, content}], max_tokens}
 *   - text request: the answer is the text of the LAST message (an echo), so the caller's own
 *     branches are driven by what it sent. A content given as parts [{type:"text", text}] is joined.
 *   - a request whose messages hold an image_url part ({type:"image_url", image_url:{url}}, as
 *     ImageDescriptionRepositoryImpl / VoucherHttpUtils send): the image is fetched (a data: URL with
 *     base64, or any http URL, e.g. a /files/<id> of this stub) and the answer is the text the PNG
 *     carries in a tEXt (or uncompressed iTXt) chunk, any keyword, the first one found. An image with
 *     no such text answers the JSON string
 *     {"documento_no_valido": "La imagen no contiene información relacionada con un pago o transferencia"}.
 *     An image that cannot be fetched is a 400 like OpenAI's invalid_image_url.
 *   Answer: {id, object:"chat.completion", created, model, choices:[{index:0, message:{role:"assistant",
 *   content}, finish_reason:"stop"}], usage:{prompt_tokens, completion_tokens, total_tokens}} where
 *   the token counts are word counts (prompt = words of every text in the request).
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class OpenAi {

    static final String NOT_VALID = "La imagen no contiene información relacionada con un pago o transferencia";
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private OpenAi() {
    }

    static void register() {
        StubServer.route("POST", "/v1/chat/completions", OpenAi::completions);
    }

    private static void completions(StubServer.Req r) throws Exception {
        if (r.bearer() == null) {
            r.json(401, Map.of("error", Map.of("message", "You didn't provide an API key.",
                    "type", "invalid_request_error", "code", "invalid_api_key")));
            return;
        }
        JsonNode req = r.json();
        JsonNode messages = req.path("messages");
        if (!messages.isArray() || messages.isEmpty()) {
            r.json(400, Map.of("error", Map.of("message", "'messages' must be a non-empty array",
                    "type", "invalid_request_error", "code", "invalid_request")));
            return;
        }
        int promptWords = 0;
        String imageUrl = null;
        for (JsonNode m : messages) {
            promptWords += words(contentText(m.get("content")));
            String url = imageUrlOf(m.get("content"));
            if (url != null) {
                imageUrl = url;
            }
        }

        String answer;
        if (imageUrl != null) {
            byte[] image;
            try {
                image = fetch(imageUrl);
            } catch (Exception e) {
                r.json(400, Map.of("error", Map.of("message", "Error while downloading " + abbreviate(imageUrl)
                        + ": " + e.getMessage(), "type", "invalid_request_error", "code", "invalid_image_url")));
                return;
            }
            String carried = pngText(image);
            answer = carried != null ? carried
                    : StubServer.JSON.writeValueAsString(Map.of("documento_no_valido", NOT_VALID));
        } else {
            answer = contentText(messages.get(messages.size() - 1).get("content"));
        }

        int completionWords = words(answer);
        ObjectNode out = StubServer.JSON.createObjectNode();
        out.put("id", "chatcmpl-" + UUID.randomUUID().toString().replace("-", ""));
        out.put("object", "chat.completion");
        out.put("created", System.currentTimeMillis() / 1000);
        out.put("model", StubServer.text(req, "model", "gpt-4o-mini"));
        ArrayNode choices = out.putArray("choices");
        ObjectNode choice = choices.addObject();
        choice.put("index", 0);
        ObjectNode msg = choice.putObject("message");
        msg.put("role", "assistant");
        msg.put("content", answer);
        msg.putNull("refusal");
        choice.putNull("logprobs");
        choice.put("finish_reason", "stop");
        ObjectNode usage = out.putObject("usage");
        usage.put("prompt_tokens", promptWords);
        usage.put("completion_tokens", completionWords);
        usage.put("total_tokens", promptWords + completionWords);
        out.put("system_fingerprint", "fp_stubs");
        r.json(200, out);
    }

    /** The text of a message content: a string, or the text parts of a parts array joined by newlines. */
    private static String contentText(JsonNode content) {
        if (content == null || content.isNull()) {
            return "";
        }
        if (content.isTextual()) {
            return content.asText();
        }
        if (content.isArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonNode part : content) {
                if ("text".equals(part.path("type").asText()) || (part.has("text") && !part.has("type"))) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(part.path("text").asText());
                }
            }
            return sb.toString();
        }
        return content.toString();
    }

    private static String imageUrlOf(JsonNode content) {
        if (content == null || !content.isArray()) {
            return null;
        }
        for (JsonNode part : content) {
            JsonNode iu = part.get("image_url");
            if (iu != null) {
                String url = iu.isTextual() ? iu.asText() : iu.path("url").asText("");
                if (!url.isEmpty()) {
                    return url;
                }
            }
        }
        return null;
    }

    private static int words(String s) {
        String t = s == null ? "" : s.trim();
        return t.isEmpty() ? 0 : t.split("\\s+").length;
    }

    private static String abbreviate(String s) {
        return s.length() > 80 ? s.substring(0, 80) + "..." : s;
    }

    private static byte[] fetch(String url) throws Exception {
        if (url.startsWith("data:")) {
            int comma = url.indexOf(',');
            if (comma < 0 || !url.substring(0, comma).endsWith(";base64")) {
                throw new IllegalArgumentException("only base64 data URLs are read");
            }
            return Base64.getMimeDecoder().decode(url.substring(comma + 1));
        }
        HttpResponse<byte[]> resp = StubServer.HTTP.send(HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        if (resp.statusCode() != 200) {
            throw new IllegalStateException("HTTP " + resp.statusCode());
        }
        return resp.body();
    }

    // ---------------------------------------------------------------- PNG text chunks

    /** The text of the first tEXt / uncompressed iTXt chunk of a PNG, or null (no PNG, no text). */
    static String pngText(byte[] png) {
        if (png == null || png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), PNG_SIGNATURE)) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(png);
        b.position(8);
        while (b.remaining() >= 12) {
            int len = b.getInt();
            byte[] type = new byte[4];
            b.get(type);
            String t = new String(type, StandardCharsets.ISO_8859_1);
            if (len < 0 || len > b.remaining() - 4) {
                return null;
            }
            byte[] data = new byte[len];
            b.get(data);
            b.getInt(); // crc
            int nul = indexOf(data, 0);
            if ("tEXt".equals(t) && nul >= 0) {
                String text = decode(Arrays.copyOfRange(data, nul + 1, data.length));
                if (!text.isBlank()) {
                    return text;
                }
            } else if ("iTXt".equals(t) && nul >= 0 && nul + 2 < data.length && data[nul + 1] == 0) {
                int lang = indexOf(data, nul + 3);
                int translated = lang < 0 ? -1 : indexOf(data, lang + 1);
                if (translated >= 0) {
                    String text = new String(data, translated + 1, data.length - translated - 1, StandardCharsets.UTF_8);
                    if (!text.isBlank()) {
                        return text;
                    }
                }
            } else if ("IEND".equals(t)) {
                return null;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /** tEXt is Latin-1 by the spec, but UTF-8 text (e.g. Spanish JSON) is read as UTF-8 when valid. */
    private static String decode(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }
}
