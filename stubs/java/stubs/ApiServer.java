/*
 * Stand-in for the game's API server, for tests and the example only; not the real server and not
 * part of the library's jar. A small HTTP server on loopback (127.0.0.1, a free port) that answers
 * the paths the SDK calls, in the shapes its parsers read, with data taken from the request or from
 * games.json beside it. Point the SDK at it with the system property sdk.server.root = root().
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** Answers one call with a JSON body (status 200). */
    public interface Handler {
        String handle(Call call) throws IOException;
    }

    /** Answers one exchange, given the Call that dispatch made of that exchange alone. */
    private interface Route {
        void handle(HttpExchange exchange, Call call) throws IOException;
    }

    /** One request as the server saw it: method, path, query and form parameters, headers. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Headers headers;

        Call(String method, String path, Map<String, String> params, Headers headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final JsonObject data;
    private int nextUid = 1000;

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("games.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        reset();
    }

    /** Puts every route back to its own answer, undoing what a test replaced. */
    public void reset() {
        routes.clear();
        DeviceRoutes.add(this);
        DialogRoutes.add(this);
        PayRoutes.add(this);
        LotteryRoutes.add(this);
        PushRoutes.add(this);
        AdRoutes.add(this);
    }

    /** Starts a server on 127.0.0.1 with every route registered. */
    public static ApiServer start() throws IOException {
        ApiServer apiServer = new ApiServer();
        apiServer.server.start();
        return apiServer;
    }

    /** "http://127.0.0.1:PORT", the value for sdk.server.root. */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data file games.json: games and prizes the answers are made from. */
    public JsonObject data() {
        return data;
    }

    /** The games of games.json, their file paths made into URLs on this server. */
    public JsonArray games() {
        JsonArray games = data.getAsJsonArray("games").deepCopy();
        for (JsonElement game : games) {
            JsonObject object = game.getAsJsonObject();
            for (String key : new String[] {"icon", "image", "downloadUrl"}) {
                object.addProperty(key, root() + object.get(key).getAsString());
            }
        }
        return games;
    }

    /** Every call received so far, oldest first. */
    public List<Call> calls() {
        return calls;
    }

    /** The last call to a path, or null. */
    public Call lastCall(String path) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(path)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public synchronized String newUid() {
        return String.valueOf(nextUid++);
    }

    /** Sets (or replaces) the JSON answer of a path. */
    public void route(String path, Handler handler) {
        routes.put(path, (exchange, call) -> send(exchange, "application/json; charset=utf-8",
                handler.handle(call).getBytes(StandardCharsets.UTF_8)));
    }

    /** Sets (or replaces) a path that writes its own answer (files, status codes). */
    public void rawRoute(String path, HttpHandler handler) {
        routes.put(path, (exchange, call) -> handler.handle(exchange));
    }

    /** Answers status 200 with the body as the given Content-Type. */
    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new ConcurrentHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            Call call = new Call(exchange.getRequestMethod(), path, params, exchange.getRequestHeaders());
            calls.add(call);
            Route route = routes.get(path);
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                route.handle(exchange, call);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** {"code":0,"msg":"","data":data}, the shape CommonJsonTransaction reads. */
    public static String ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.add("data", GSON.toJsonTree(data));
        return reply.toString();
    }

    /** {"code":code,"msg":msg}, an error in the shape CommonJsonTransaction reads. */
    public static String fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply.toString();
    }
}
