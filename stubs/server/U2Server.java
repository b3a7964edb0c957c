/*
 * Stand-in for the SDK's own server (sign-in, billing and content service), which cannot be had here.
 * One small program on the JDK's HTTP server, listening on 127.0.0.1. It speaks the wire format the
 * client expects: a gzip body holding Encrypt.encrypt(json) is answered the same way; GET queries and
 * form posts are answered with plain JSON; no Content-Encoding header. State is kept in memory.
 * Run: java server.U2Server [port]   (default port 8765); the SDK is pointed at it with the system
 * property u2sdk.base=http://127.0.0.1:<port>.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.Encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class U2Server {
    public static final int DEFAULT_PORT = 8765;

    /** One request as the handlers see it: the JSON body, or the form/query fields as a JSON object. */
    public static class Call {
        public final String path;
        public final JsonObject in;
        /** The raw body and its Content-Type, for uploads (multipart) that in cannot hold. */
        public byte[] body = new byte[0];
        public String type = "";

        Call(String path, JsonObject in) {
            this.path = path;
            this.in = in;
        }

        public String str(String key) {
            return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
        }
    }

    public interface Endpoint {
        /** @return the reply: JSON text, or a page for the page addresses */
        String answer(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    /** What API_INIT hands out; a test or the host may change it. */
    public final Map<String, Object> initData = new ConcurrentHashMap<>();
    /** The accounts: username -> its fields (password, phone, ...), shared by every area's endpoints. */
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** The address of every request taken, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** While true the server takes requests and drops them without an answer. */
    public volatile boolean silent;

    private U2Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "u2-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        initData.put("accountLimits", 5);
        initData.put("ip_area", 1);
        initData.put("open_translation", 0);
        initData.put("pay_page_type", "native");
        initData.put("pay_page_url", "");
        route(U2Constants.API_INIT, this::init);
        AccountApi.install(this);
        SessionApi.install(this);
        PayApi.install(this);
        PanelApi.install(this);
        ContentApi.install(this);
        FeatureApi.install(this);
    }

    public static U2Server start(int port) throws IOException {
        U2Server server = new U2Server(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        U2Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("U2 server stand-in on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers the address of one U2Constants URL; returns the endpoint it replaces, for a test to put back. */
    public Endpoint route(String url, Endpoint endpoint) {
        return routes.put(URI.create(url).getPath(), endpoint);
    }

    private String init(Call call) {
        JsonObject reply = new JsonObject();
        if (call.str("gid").isEmpty() || call.str("appid").isEmpty()) {
            reply.addProperty("state", "err");
            reply.addProperty("msg", "缺少游戏参数");
            return reply.toString();
        }
        reply.addProperty("state", "ok");
        reply.addProperty("msg", "");
        reply.add("data", new Gson().toJsonTree(initData));
        return reply.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            calls.add(uri.getPath());
            if (silent) {
                return;
            }
            Endpoint endpoint = routes.get(uri.getPath());
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "no such address".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            boolean sealed = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
            JsonObject in;
            if (sealed) {
                in = JsonParser.parseString(Encrypt.decrypt(new String(gunzip(body), StandardCharsets.UTF_8))).getAsJsonObject();
            } else if ("POST".equals(exchange.getRequestMethod())) {
                in = fields(new String(body, StandardCharsets.UTF_8));
            } else {
                in = fields(uri.getRawQuery());
            }
            Call call = new Call(uri.getPath(), in);
            call.body = body;
            call.type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String reply = endpoint.answer(call);
            if (sealed) {
                send(exchange, 200, "text/html", gzip(Encrypt.encrypt(reply).getBytes(StandardCharsets.UTF_8)));
            } else {
                String type = reply.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
                send(exchange, 200, type, reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Form or query fields; the client does not always URL-encode them, so bad escapes stay as they are. */
    private static JsonObject fields(String text) {
        JsonObject in = new JsonObject();
        if (text == null || text.isEmpty()) {
            return in;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                in.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return in;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }
}
