/*
 * A stand-in for the app's backend, which can't be had. An HTTP server on 127.0.0.1 that the app
 * reaches when the system property "solnevel.backend.url" points at it (HttpClientProvider sends
 * every request there, the original host in X-Forwarded-Host). Its data starts from seed.json
 * beside this file and lives in memory: collections named in the seed's "routes" get the generic
 * rules below; the endpoints that need more register a Handler (see UserPortal, Inbox; a Handler
 * key ending in "/*" serves every path below it).
 *
 * Generic rules for a route PATH serving a collection:
 *   GET PATH (offset, limit; any other query parameter filters on the field of that name; the
 *   route's "ignore" list and names starting with "_" are left out) with X-Total-Count,
 *   GET PATH/ID, POST PATH (new id), PATCH or PUT PATH/ID (merge), DELETE PATH/ID and
 *   POST PATH/ID/delete. A route needs a valid token unless it says "public": true.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class BackendServer {

    /** The setting HttpClientProvider reads. */
    public static final String SETTING = "solnevel.backend.url";
    public static final String SEED = "stubs/backend/seed.json";

    public interface Handler {
        Reply handle(Call call);
    }

    /** One request: host + path as key, query, JSON body, and the signed-in user (if any). */
    public static final class Call {
        public final String method;
        public final String key;
        public final Map<String, String> query;
        public final JsonNode body;
        public final String token;
        public ObjectNode user;
        /** The body as sent; a body that is not JSON (an uploaded photo) leaves "body" empty. */
        public byte[] bytes;

        Call(String method, String key, Map<String, String> query, JsonNode body, String token) {
            this.method = method;
            this.key = key;
            this.query = query;
            this.body = body;
            this.token = token;
        }
    }

    public static final class Reply {
        final int status;
        final JsonNode body;
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Session {
        final ObjectNode user;
        final long expiresAt;

        Session(ObjectNode user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private static BackendServer current;
    private static String currentUrl;

    final ObjectMapper json = new ObjectMapper();
    final ObjectNode seed;
    private final ObjectNode collections;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> needsToken = new HashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, ObjectNode> refreshTokens = new HashMap<>();

    public BackendServer(File seedFile) throws IOException {
        seed = (ObjectNode) json.readTree(seedFile);
        collections = (ObjectNode) seed.get("collections");
        UserPortal.register(this);
        Reviews.register(this);
        Posting.register(this);
        Listings.register(this);
        Inbox.register(this);
        Ads.register(this);
        Analysis.register(this);
        Profile.register(this);
        Home.register(this);
        UserCenter.register(this);
        Points.register(this);
    }

    /**
     * Starts the stand-in once for this class loader (Robolectric gives test classes of other
     * configurations loaders of their own), seeded from SEED, and points SETTING at it. Returns
     * its base URL.
     */
    public static synchronized String start() throws IOException {
        if (current == null) {
            current = new BackendServer(new File(SEED));
            currentUrl = current.listen(0);
        }
        System.setProperty(SETTING, currentUrl);
        return currentUrl;
    }

    /** The stand-in start() runs, for tests to read what it now holds. */
    public static BackendServer current() {
        return current;
    }

    /** Runs the stand-in on its own: [seed file] [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(new File(args.length > 0 ? args[0] : SEED));
        System.out.println("Backend stand-in at " + backend.listen(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }

    public String listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Registers a special endpoint, e.g. handle("POST", "user.portal.example/api/v4.5/login", false, h).
     * A "*" in the key stands for one path segment, and a key ending in "/*" serves every path below
     * it (the handler reads the path from call.key); the longest key that matches is taken. A
     * handler that answers null leaves the request to the routes.
     */
    public void handle(String method, String key, boolean needsToken, Handler handler) {
        handlers.put(method + " " + key, handler);
        this.needsToken.put(method + " " + key, needsToken);
    }

    public ArrayNode collection(String name) {
        if (!collections.has(name)) {
            collections.putArray(name);
        }
        return (ArrayNode) collections.get(name);
    }

    /** The first item whose field reads as that value; null when none does. */
    static ObjectNode find(Iterable<? extends JsonNode> items, String field, String value) {
        for (JsonNode item : items) {
            if (item.path(field).asText().equals(value)) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    /** The path segment at that index of call.key (0 is the host). */
    static String segment(Call call, int index) {
        return call.key.split("/")[index];
    }

    /** One more than the largest value of the field among the items (1 when there are none). */
    static long nextId(Iterable<? extends JsonNode> items, String field) {
        long id = 0;
        for (JsonNode item : items) {
            id = Math.max(id, item.path(field).asLong());
        }
        return id + 1;
    }

    /** Removes that item (this very node) from the items. */
    static void remove(ArrayNode items, JsonNode item) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == item) {
                items.remove(i);
            }
        }
    }

    /** The page of the items that the call's offset and limit ask for (by default all). */
    static ArrayNode page(Call call, Iterable<? extends JsonNode> items) {
        return page(call, items, item -> item);
    }

    /** That page, each of its items as the view shows it (only the page's items are shown). */
    static ArrayNode page(Call call, Iterable<? extends JsonNode> items, Function<JsonNode, JsonNode> view) {
        List<JsonNode> all = new ArrayList<>();
        items.forEach(all::add);
        int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(call.query.getOrDefault("limit", String.valueOf(all.size())));
        ArrayNode page = JsonNodeFactory.instance.arrayNode();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(view.apply(all.get(i)));
        }
        return page;
    }

    /** A reply of that page of the items, with their number in X-Total-Count. */
    static Reply counted(JsonNode page, List<? extends JsonNode> items) {
        Reply reply = new Reply(200, page);
        reply.headers.put("X-Total-Count", String.valueOf(items.size()));
        return reply;
    }

    public static Reply error(int status, String field, Object value) {
        ObjectNode body = JsonNodeFactory.instance.objectNode();
        body.putPOJO(field, value);
        return new Reply(status, body);
    }

    /** A new token pair for the user, as the app's Token: {token, refresh_token, user}. */
    public ObjectNode issueToken(ObjectNode user) {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.put(token, new Session(user, System.currentTimeMillis() + seed.path("token_ttl_seconds").asLong(3600) * 1000));
        refreshTokens.put(refreshToken, user);
        ObjectNode reply = json.createObjectNode();
        reply.put("token", token);
        reply.put("refresh_token", refreshToken);
        reply.set("user", publicUser(user));
        return reply;
    }

    /** Ends the refresh token and returns its user; null when it is unknown. */
    public ObjectNode takeRefreshToken(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.remove(refreshToken);
    }

    public void revoke(String token) {
        tokens.remove(token);
    }

    public ObjectNode publicUser(ObjectNode user) {
        ObjectNode copy = user.deepCopy();
        copy.remove("password");
        UserCenter.addDerivedFields(this, copy);
        return copy;
    }

    private ObjectNode userOf(String token) {
        Session session = token == null ? null : tokens.get(token);
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return session.user;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                // a repeated parameter (names=a&names=b) keeps its values as one list: "a,b"
                query.merge(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)),
                        (first, next) -> first + "," + next);
            }
            JsonNode body;
            byte[] bytes;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                bytes = in.readAllBytes();
                if (type != null && !type.contains("json")) {
                    // a file upload: what it is and how big (its bytes are in call.bytes)
                    body = json.createObjectNode().put("content_type", type).put("size", bytes.length);
                } else {
                    body = bytes.length == 0 ? json.createObjectNode() : json.readTree(bytes);
                }
            }
            Call call = new Call(exchange.getRequestMethod(), host + exchange.getRequestURI().getPath(), query, body,
                    exchange.getRequestHeaders().getFirst("Authorization"));
            call.bytes = bytes;
            synchronized (this) {
                reply = dispatch(call);
            }
        } catch (RuntimeException e) {
            reply = error(400, "message", String.valueOf(e.getMessage()));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = json.writeValueAsBytes(reply.body);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Reply dispatch(Call call) {
        call.user = userOf(call.token);
        String handlerKey = call.method + " " + call.key;
        if (!handlers.containsKey(handlerKey)) {
            String best = null;
            for (String key : handlers.keySet()) {
                String pattern = key.replace(".", "\\.").replaceAll("/\\*$", "/.+").replace("*", "[^/]+");
                if (key.contains("*") && handlerKey.matches(pattern) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
            handlerKey = best == null ? handlerKey : best;
        }
        if (handlers.containsKey(handlerKey)) {
            if (needsToken.get(handlerKey) && call.user == null) {
                return error(401, "message", "missing, unknown or expired token");
            }
            Reply reply = handlers.get(handlerKey).handle(call);
            if (reply != null) {
                return reply;
            }
        }
        for (JsonNode route : seed.path("routes")) {
            String path = route.get("path").asText();
            if (!call.key.equals(path) && !call.key.startsWith(path + "/")) {
                continue;
            }
            if (!route.path("public").asBoolean() && call.user == null) {
                return error(401, "message", "missing, unknown or expired token");
            }
            String[] rest = call.key.substring(path.length()).split("/");
            return collectionRule(call, route, collection(route.get("collection").asText()), rest);
        }
        return error(404, "message", "no such endpoint: " + call.method + " " + call.key);
    }

    /** rest is "" (the collection), "", ID (an item) or "", ID, "delete". */
    private Reply collectionRule(Call call, JsonNode route, ArrayNode items, String[] rest) {
        if (rest.length <= 1) {
            if ("GET".equals(call.method)) {
                return list(call, route, items);
            }
            if ("POST".equals(call.method)) {
                ObjectNode item = ((ObjectNode) call.body).deepCopy();
                item.put("id", nextId(items, "id"));
                items.add(item);
                return new Reply(201, item);
            }
            return error(405, "message", call.method + " not allowed");
        }
        int index = indexOf(items, rest[1]);
        if (index < 0) {
            return error(404, "message", "no item " + rest[1]);
        }
        boolean deleteForm = rest.length == 3 && "delete".equals(rest[2]) && !"GET".equals(call.method);
        if ("DELETE".equals(call.method) && rest.length == 2 || deleteForm) {
            items.remove(index);
            return new Reply(204, null);
        }
        if (rest.length > 2) {
            return error(404, "message", "no such endpoint: " + call.key);
        }
        ObjectNode item = (ObjectNode) items.get(index);
        if ("PATCH".equals(call.method) || "PUT".equals(call.method)) {
            JsonNode id = item.get("id");
            item.setAll((ObjectNode) call.body);
            item.set("id", id);
        } else if (!"GET".equals(call.method)) {
            return error(405, "message", call.method + " not allowed");
        }
        return new Reply(200, item);
    }

    private Reply list(Call call, JsonNode route, ArrayNode items) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode item : items) {
            boolean matches = true;
            for (Map.Entry<String, String> param : call.query.entrySet()) {
                String name = param.getKey();
                if (name.equals("offset") || name.equals("limit") || name.startsWith("_") || contains(route.path("ignore"), name)) {
                    continue;
                }
                matches &= item.has(name) && item.get(name).asText().equals(param.getValue());
            }
            if (matches) {
                found.add(item);
            }
        }
        return counted(page(call, found), found);
    }

    /** Whether one of the values reads as that value. */
    static boolean contains(JsonNode values, String value) {
        for (JsonNode each : values) {
            if (each.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(ArrayNode items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path("id").asText().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
