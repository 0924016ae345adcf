/*
 * Stands in for two hosts that keep bytes:
 *
 * 1. The file storage service (`file.backend.url`, FileApiClient). Kind: replacement.
 *   POST /v1/stored-file/save  {base64, contentType, folder}   (FileUploadRequest; a data: prefix on
 *        base64 is dropped) stores the bytes and answers
 *        {payload: {id, path, folder, contentType, size}}  (FileUploadResponse), where path is
 *        <stubs>/files/<id>. contentType may be a MIME type ("image/png") or an extension ("png");
 *        the served type is taken from the bytes' signature when they have a known one.
 *        Missing/invalid base64 -> 400.
 *   GET  /files/{id}            -> the bytes with their content type (404 unknown)
 *   GET  /v1/stored-file        -> what was stored: [{id, path, folder, contentType, size, storedAt}]
 *
 * 2. WhatsApp Cloud API / Meta Graph media (MetaApiClient, WhatsappRepositoryImpl). Kind: plain stand-in.
 *   POST /media                 raw body + Content-Type header -> {"id": "<mid>", "url": "<stubs>/media/<mid>"}
 *                               (how a run puts a customer's photo/voucher "on WhatsApp"; mid is numeric,
 *                               so FileUtils.getMidOfPath finds it in the URL)
 *   GET  /v19.0/{mid}           (Authorization: Bearer <any>) -> {url, mime_type, sha256, file_size, id,
 *                               messaging_product:"whatsapp"}  (MetaAttachmentResponse); 404 unknown
 *   GET  /media/{mid}  (Authorization: Bearer <any>, else 401) -> the bytes
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Storage {

    private record Blob(String id, byte[] bytes, String contentType, String folder, Instant storedAt) {
    }

    private static final Map<String, Blob> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Blob> MEDIA = new ConcurrentHashMap<>();
    private static final List<String> FILE_ORDER = new ArrayList<>();
    private static final AtomicLong NEXT_MID = new AtomicLong(1_000_000_000_000_001L);

    private Storage() {
    }

    static void register() {
        StubServer.route("POST", "/v1/stored-file/save", Storage::save);
        StubServer.route("GET", "/v1/stored-file/?", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (FILE_ORDER) {
                for (String id : FILE_ORDER) {
                    Map<String, Object> m = payload(FILES.get(id));
                    m.put("storedAt", FILES.get(id).storedAt().toString());
                    out.add(m);
                }
            }
            r.json(200, out);
        });
        StubServer.route("GET", "/files/([^/]+)", r -> {
            Blob b = FILES.get(r.group(1));
            if (b == null) {
                r.error(404, "no stored file " + r.group(1));
                return;
            }
            r.send(200, b.contentType(), b.bytes());
        });

        StubServer.route("POST", "/media/?", Storage::postMedia);
        StubServer.route("GET", "/v19\\.0/([^/]+)", Storage::mediaInfo);
        StubServer.route("GET", "/media/([^/]+)", r -> mediaBytes(r, r.group(1)));
    }

    // ---------------------------------------------------------------- file storage

    private static void save(StubServer.Req r) throws Exception {
        JsonNode req = r.json();
        String b64 = StubServer.text(req, "base64", "").trim();
        if (b64.startsWith("data:") && b64.contains(",")) {
            b64 = b64.substring(b64.indexOf(',') + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            throw new StubServer.BadRequest("base64 is not valid base64: " + e.getMessage());
        }
        if (bytes.length == 0) {
            throw new StubServer.BadRequest("base64 is empty");
        }
        String type = contentType(bytes, StubServer.text(req, "contentType", ""));
        String id = UUID.randomUUID() + extension(type);
        Blob blob = new Blob(id, bytes, type, StubServer.text(req, "folder", ""), Instant.now());
        FILES.put(id, blob);
        synchronized (FILE_ORDER) {
            FILE_ORDER.add(id);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("payload", payload(blob));
        out.put("message", "OK");
        r.json(200, out);
    }

    private static Map<String, Object> payload(Blob b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id());
        m.put("path", StubServer.base() + "/files/" + b.id());
        m.put("folder", b.folder());
        m.put("contentType", b.contentType());
        m.put("size", b.bytes().length);
        return m;
    }

    /** The MIME type: from the bytes' signature, else the given MIME type, else from the given extension. */
    static String contentType(byte[] b, String given) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') {
            return "application/pdf";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') {
            return "image/webp";
        }
        String g = given == null ? "" : given.trim().toLowerCase();
        if (g.contains("/")) {
            return g;
        }
        return switch (g.startsWith(".") ? g.substring(1) : g) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "pdf" -> "application/pdf";
            case "webp" -> "image/webp";
            case "txt" -> "text/plain";
            case "ogg", "opus" -> "audio/ogg";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
    }

    private static String extension(String mime) {
        return switch (mime.split(";")[0].trim()) {
            case "image/png" -> ".png";
            case "image/jpeg" -> ".jpg";
            case "application/pdf" -> ".pdf";
            case "image/webp" -> ".webp";
            case "audio/ogg" -> ".ogg";
            case "video/mp4" -> ".mp4";
            case "text/plain" -> ".txt";
            default -> "";
        };
    }

    // ---------------------------------------------------------------- WhatsApp media

    private static void postMedia(StubServer.Req r) throws Exception {
        byte[] bytes = r.body();
        if (bytes.length == 0) {
            throw new StubServer.BadRequest("POST /media takes the file as the raw body");
        }
        String header = r.header("Content-Type");
        String type = contentType(bytes, header == null ? "" : header.split(";")[0]);
        String mid = String.valueOf(NEXT_MID.getAndIncrement());
        MEDIA.put(mid, new Blob(mid, bytes, type, "", Instant.now()));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", mid);
        out.put("url", mediaUrl(mid));
        out.put("mime_type", type);
        r.json(200, out);
    }

    private static String mediaUrl(String mid) {
        return StubServer.base() + "/media/" + mid;
    }

    private static void mediaInfo(StubServer.Req r) throws Exception {
        if (r.bearer() == null) {
            graphError(r, 401, "An access token is required to request this resource.", 104);
            return;
        }
        Blob b = MEDIA.get(r.group(1));
        if (b == null) {
            graphError(r, 404, "Unsupported get request. Object with ID '" + r.group(1) + "' does not exist", 100);
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("url", mediaUrl(b.id()));
        out.put("mime_type", b.contentType());
        out.put("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b.bytes())));
        out.put("file_size", b.bytes().length);
        out.put("id", b.id());
        out.put("messaging_product", "whatsapp");
        r.json(200, out);
    }

    private static void mediaBytes(StubServer.Req r, String mid) throws Exception {
        if (r.bearer() == null) {
            graphError(r, 401, "An access token is required to request this resource.", 104);
            return;
        }
        Blob b = MEDIA.get(mid);
        if (b == null) {
            graphError(r, 404, "No media " + mid, 100);
            return;
        }
        r.send(200, b.contentType(), b.bytes());
    }

    private static void graphError(StubServer.Req r, int status, String message, int code) throws Exception {
        r.json(status, Map.of("error", Map.of("message", message, "type", "OAuthException", "code", code)));
    }
}
