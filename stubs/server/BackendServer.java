// Stand-in for the app's backend servers (not reachable here): a small HTTP server on 127.0.0.1 that keeps its state in
// memory and answers the endpoints the app's jobs call. Each area registers its endpoints from its own class (see start()).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    /** The setting that points the app's base URLs at this server. */
    public static final String PROPERTY = "clgg.server";
    public static final Gson GSON = new Gson();

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public String method, path, body;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();

        public String param(String name) {
            String value = query.get(name);
            if (value == null && body != null && body.trim().startsWith("{")) {
                JsonElement e = json().get(name);
                value = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (value == null && body != null && body.contains("=") && !body.trim().startsWith("{")) {
                value = decode(body).get(name);
            }
            return value;
        }

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private static BackendServer instance;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    public String baseUrl;

    /** Starts the server once per JVM, registers every area's endpoints and sets {@link #PROPERTY}. */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        BackendServer server = new BackendServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.http.createContext("/", server::serve);
        server.http.start();
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        System.setProperty(PROPERTY, server.baseUrl);
        instance = server;
        // each area's endpoints: one line per class, e.g. AccountApi.register(server);
        AppApi.register(server);
        HomeApi.register(server);
        AccountApi.register(server);
        VehicleApi.register(server);
        EpApi.register(server);
        TransmitApi.register(server);
        EtcApi.register(server);
        PayApi.register(server);

        return server;
    }

    public static BackendServer get() {
        return start();
    }

    /** Registers a handler for a path below the server's root, e.g. "clgg/user/sLogin"; "x/*" takes every path below x/. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) request.query.putAll(decode(rawQuery));
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Handler handler = routes.get(request.path);
        for (String p = request.path; handler == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            handler = routes.get(p + "/*");
        }
        int status = 200;
        String out;
        try {
            if (handler == null) {
                status = 404;
                out = "{\"success\":false,\"msg\":\"no such endpoint\"}";
            } else {
                Object result = handler.handle(request);
                out = result instanceof String ? (String) result : GSON.toJson(result);
            }
        } catch (Exception e) {
            status = 500;
            out = "{\"success\":false,\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", out.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A JSON field as text, "" when absent or null. */
    static String s(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e != null && !e.isJsonNull() ? e.getAsString() : "";
    }

    /** A JSON field as a number, 0 when absent, null or empty. */
    static int i(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e != null && !e.isJsonNull() && !e.getAsString().isEmpty() ? e.getAsInt() : 0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Validity of a card or OBU issued today: ten years (startTime, endTime as yyyyMMdd). */
    static JsonObject period() {
        Calendar c = Calendar.getInstance();
        JsonObject body = new JsonObject();
        body.addProperty("startTime", new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
        c.add(Calendar.YEAR, 10);
        body.addProperty("endTime", new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
        return body;
    }

    /** The issuer's MAC over a device command and its random: the first four bytes of the MD5, in hex. */
    static String mac(String data) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8))).substring(0, 8);
    }

    /** The vehicle as an OBU's vehicle file holds it: GB2312 plate (12 bytes, zero-padded), colour (2 bytes), type (1 byte). */
    static String obuVehicleData(JsonObject vehicle) {
        String plate = hex(s(vehicle, "vehPlate").getBytes(Charset.forName("GB2312")));
        return (plate + "0".repeat(24)).substring(0, 24) + String.format("%04X%02X", i(vehicle, "vehColor"), i(vehicle, "type"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
