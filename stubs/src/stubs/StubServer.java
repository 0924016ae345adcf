/*
 * The outside services of the Marcimex sales-bot back end, served on localhost (default port 8089)
 * for a machine with no outside network. This file is the entry point and the shared plumbing
 * (HTTP server, routing, JSON helpers); each service lives in its own file and says at its top
 * what it stands in for:
 *   SignIn.java   - Keycloak sign-in (token + JWK set)                        plain stand-in
 *   OpenAi.java   - OpenAI chat completions (echo / PNG tEXt vision)          plain stand-in
 *   Catalog.java  - the product catalog file stubs/catalog.json + word search (shared data)
 *   Lhia.java     - LHIA V3 API and the product vector search (Milvus)       replacements
 *   Vtex.java     - VTEX pricing loadstone, catalog search, checkout, OMS    replacements
 *   Storage.java  - file storage (replacement) and WhatsApp/Meta Graph media (plain stand-in)
 *   Recorders.java- Meta backend, conversation state, advisor chat, email API (replacements)
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.StubServer -Dexec.classpathScope=test
 * (port from args[0], default 8089, e.g. -Dexec.args=8090; catalog from -Dstubs.catalog, default stubs/catalog.json
 * relative to the working directory). Tests call StubServer.start(8089) once per JVM.
 * GET /__stubs lists every route. All state is in memory.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public static final ObjectMapper JSON = new ObjectMapper();
    static final String JSON_TYPE = "application/json; charset=utf-8";

    private static HttpServer server;
    private static int port;
    private static final List<Route> ROUTES = new ArrayList<>();

    private StubServer() {
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (server != null) {
            System.out.println("[stubs] serving on " + base() + " (GET " + base() + "/__stubs lists the routes)");
        }
    }

    /**
     * Starts the stubs on the port, once per JVM. If the port is already served by another
     * StubServer (e.g. one started with the README command), it just returns.
     */
    public static synchronized void start(int wantedPort) {
        if (server != null) {
            return;
        }
        port = wantedPort;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 64);
        } catch (BindException e) {
            if (isStubServerAt(wantedPort)) {
                System.out.println("[stubs] port " + wantedPort + " is already served by a StubServer; using it");
                return;
            }
            throw new IllegalStateException("port " + wantedPort + " is taken by something that is not a StubServer", e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open port " + wantedPort, e);
        }
        try {
            ROUTES.clear();
            route("GET", "/__stubs(?:/health)?", StubServer::index);
            Catalog.load(System.getProperty("stubs.catalog", "stubs/catalog.json"));
            SignIn.register();
            OpenAi.register();
            Lhia.register();
            Vtex.register();
            Storage.register();
            Recorders.register();
        } catch (Exception e) {
            s.stop(0);
            throw e instanceof RuntimeException re ? re : new IllegalStateException(e);
        }
        s.createContext("/", StubServer::dispatch);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubs-http");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    /** http://localhost:port, the address every URL the stubs hand out starts with. */
    public static String base() {
        return "http://localhost:" + port;
    }

    private static boolean isStubServerAt(int p) {
        try {
            HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + p + "/__stubs/health"))
                    .timeout(Duration.ofSeconds(3)).build(), HttpResponse.BodyHandlers.ofString());
            return r.statusCode() == 200 && r.body().contains("\"stubs\"");
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- routing

    @FunctionalInterface
    interface Handler {
        void handle(Req r) throws Exception;
    }

    private record Route(String method, Pattern pattern, String regex, Handler handler) {
    }

    /** Registers a handler for a method and a path regex (groups are read with r.group(n)). */
    static void route(String method, String pathRegex, Handler handler) {
        ROUTES.add(new Route(method, Pattern.compile(pathRegex), pathRegex, handler));
    }

    private static void index(Req r) throws IOException {
        ObjectNode out = JSON.createObjectNode();
        out.put("service", "stubs");
        out.put("base", base());
        ArrayNode routes = out.putArray("routes");
        for (Route route : ROUTES) {
            routes.add(route.method() + " " + route.regex());
        }
        r.json(200, out);
    }

    private static void dispatch(HttpExchange ex) {
        Req r = new Req(ex);
        try {
            boolean pathKnown = false;
            for (Route route : ROUTES) {
                Matcher m = route.pattern().matcher(r.path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (route.method().equals(r.method) || ("HEAD".equals(r.method) && "GET".equals(route.method()))) {
                    r.matcher = m;
                    route.handler().handle(r);
                    if (!r.answered) {
                        r.error(500, "the stub gave no answer");
                    }
                    return;
                }
            }
            if (pathKnown) {
                r.error(405, "method " + r.method + " not served on " + r.path);
            } else {
                r.error(404, "no stub serves " + r.method + " " + r.path);
            }
        } catch (BadRequest e) {
            r.error(400, e.getMessage());
        } catch (IOException e) {
            if (r.answered) {
                System.out.println("[stubs] " + r.method + " " + r.path + ": the client went away (" + e.getMessage() + ")");
            } else {
                e.printStackTrace();
                r.error(500, e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.error(500, e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** Thrown by handlers for a malformed request: answered 400 with its message. */
    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    // ---------------------------------------------------------------- request / response

    /** One exchange: the parsed request and the reply helpers. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        Matcher matcher;
        private byte[] body;
        boolean answered;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            this.path = ex.getRequestURI().getRawPath();
            this.query = parseForm(ex.getRequestURI().getRawQuery());
        }

        String group(int n) {
            return URLDecoder.decode(matcher.group(n), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The bearer token of the Authorization header, or null. */
        String bearer() {
            String h = header("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return null;
            }
            String t = h.substring(7).trim();
            return t.isEmpty() ? null : t;
        }

        byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** The body as JSON; an empty body is an empty object; malformed JSON is a 400. */
        JsonNode json() throws IOException {
            byte[] b = body();
            if (b.length == 0) {
                return JSON.createObjectNode();
            }
            try {
                return JSON.readTree(b);
            } catch (IOException e) {
                throw new BadRequest("body is not JSON: " + e.getMessage());
            }
        }

        /** The body as an application/x-www-form-urlencoded form. */
        Map<String, String> form() throws IOException {
            return parseForm(bodyText());
        }

        void json(int status, Object value) throws IOException {
            send(status, JSON_TYPE, JSON.writeValueAsBytes(value));
        }

        void send(int status, String contentType, byte[] bytes) throws IOException {
            if (answered) {
                return;
            }
            answered = true;
            if (contentType != null) {
                ex.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean noBody = "HEAD".equals(method) || status == 204;
            ex.sendResponseHeaders(status, noBody ? -1 : (bytes.length == 0 ? -1 : bytes.length));
            if (!noBody && bytes.length > 0) {
                ex.getResponseBody().write(bytes);
            }
            System.out.println("[stubs] " + method + " " + ex.getRequestURI() + " -> " + status);
        }

        void error(int status, String message) {
            try {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("status", status);
                e.put("error", message);
                json(status, e);
            } catch (IOException ignored) {
                // client went away
            }
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(k, v);
        }
        return out;
    }

    // ---------------------------------------------------------------- shared helpers

    static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    /** Text of a JSON field, or the fallback when missing/null. */
    static String text(JsonNode node, String field, String fallback) {
        JsonNode v = node == null ? null : node.get(field);
        return v == null || v.isNull() ? fallback : v.asText();
    }

    /** A relative catalog path ("/img/1.png") made absolute on this server; absolute URLs unchanged. */
    static String absolute(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty() || pathOrUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return pathOrUrl;
        }
        return base() + (pathOrUrl.startsWith("/") ? "" : "/") + pathOrUrl;
    }
}
