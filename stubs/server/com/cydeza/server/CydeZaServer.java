/*
 * The replacement of the CydeZa server, used for runs and tests. The real server cannot be had;
 * this one answers the app's requests from the data in stubs/server/data.json.
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The frame of the replacement server: routing, JSON in and out, token to account, and the data.
 * <p>
 * Requests are POST /api/&lt;Name&gt; with a JSON body; the reply is JSON. Each area of the app
 * has its own class that registers its requests here with {@link #route} (and plain pages with
 * {@link #page}); {@link #start} calls each area's register(). GET /images/product.png is the one
 * placeholder picture that the data's image paths name. The state is a copy of the data
 * file, with one top-level section per kind of data, plus the tokens issued at login. Requests are
 * handled one at a time on the server's thread, so areas read and change the state freely.
 */
public final class CydeZaServer {

    public static final int PORT = 8765;
    static final String DATA_FILE = "stubs/server/data.json";
    static final String IMAGE_FILE = "stubs/server/product.png";

    /** Answers one api request. */
    public interface Route {
        JsonObject answer(Call call);
    }

    /** Makes one plain HTML page. */
    public interface Page {
        String html(Call call);
    }

    /** One request: what it carries, the account its token maps to, and the reply's HTTP status. */
    public static final class Call {
        public final JsonObject body;
        public final Map<String, String> query;
        /** The account of the request's token, or null. */
        public final JsonObject account;
        /** This server's address as the app reached it, e.g. "http://localhost:8765/". */
        public final String base;
        public int status = 200;

        Call(JsonObject body, Map<String, String> query, JsonObject account, String base) {
            this.body = body;
            this.query = query;
            this.account = account;
            this.base = base;
        }

        /** Sets the HTTP status and gives {"Status":0,"SystemError":message} to return. */
        public JsonObject fail(int httpStatus, String message) {
            status = httpStatus;
            JsonObject reply = new JsonObject();
            reply.addProperty("Status", 0);
            reply.addProperty("SystemError", message);
            return reply;
        }
    }

    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, Boolean> needsAccount = new HashMap<>();
    private static final Map<String, Page> pages = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static JsonObject data;
    private static boolean running;
    private static HttpServer server;

    private CydeZaServer() {
    }

    /** Registers api/name. A route that needsAccount answers 401 to a request without a valid token. */
    public static void route(String name, boolean needsAccount, Route route) {
        routes.put(name, route);
        CydeZaServer.needsAccount.put(name, needsAccount);
    }

    public static void page(String path, Page page) {
        pages.put(path, page);
    }

    /** The state: the data file's sections as changed by requests since the last reset. */
    public static JsonObject data() {
        return data;
    }

    /** A success reply: {"Status":1}. */
    public static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 1);
        return reply;
    }

    /** A success reply with the rows under Data.key. */
    public static JsonObject ok(String key, JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add(key, rows);
        JsonObject reply = ok();
        reply.add("Data", data);
        return reply;
    }

    /** Issues a new token for the account (keyed by its AccountID). */
    public static String issueToken(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("AccountID").getAsString());
        return token;
    }

    /**
     * Starts the server on this machine; does nothing when it already runs (here, or started
     * elsewhere in this JVM or by another process on the port).
     */
    public static synchronized void start() {
        if (running) {
            return;
        }
        SessionRequests.register();
        SearchRequests.register();
        ContentRequests.register();
        ShoppingListRequests.register();
        ProfileRequests.register();
        AccountRequests.register();
        ProductRequests.register();
        load();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", CydeZaServer::handle);
            server.start();
        } catch (BindException e) {
            server = null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        running = true;
    }

    /** Stops the server if this code started it. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        running = false;
    }

    /** Puts the running server back to the data file's contents and forgets every token. */
    public static void reset() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + "/reset").openConnection();
            connection.setRequestMethod("POST");
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("reset answered " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        start();
    }

    private static void load() {
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
    }

    private static JsonObject accountOf(String authorization) {
        if (authorization == null) {
            return null;
        }
        String accountId = tokens.get(authorization.substring(authorization.lastIndexOf(' ') + 1));
        for (JsonElement account : data.getAsJsonArray("Accounts")) {
            if (account.getAsJsonObject().get("AccountID").getAsString().equals(accountId)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/images/product.png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(IMAGE_FILE)));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int at = pair.indexOf('=');
                query.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                        at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        String text = read(exchange.getRequestBody());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Call call = new Call(new JsonObject(), query, accountOf(exchange.getRequestHeaders().getFirst("Authorization")), base);
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            if (!text.trim().isEmpty()) {
                call = new Call(new JsonParser().parse(text).getAsJsonObject(), query, call.account, base);
            }
            if (path.equals("/reset")) {
                load();
                reply = "{}";
            } else if (path.startsWith("/api/")) {
                String name = path.substring("/api/".length());
                Route route = routes.get(name);
                if (route == null) {
                    reply = call.fail(404, "Unknown request " + name).toString();
                } else if (needsAccount.get(name) && call.account == null) {
                    reply = call.fail(401, "Authorization has been denied for this request.").toString();
                } else {
                    reply = route.answer(call).toString();
                }
            } else if (pages.containsKey(path)) {
                type = "text/html; charset=utf-8";
                reply = pages.get(path).html(call);
            } else {
                reply = call.fail(404, "Unknown path " + path).toString();
            }
        } catch (RuntimeException e) {
            reply = call.fail(500, e.toString()).toString();
        }
        send(exchange, call.status, type, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
