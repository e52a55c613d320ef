// Stands in for the connection relay (https://api.app.example/api/wifi) that hands a phone's
// connection info, posted under the token of a desktop's or browser's QR code, to that desktop.
package com.zenrivio.standin.relay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /api/wifi with the phone's WifiConnectionData JSON stores it under its "token"; GET
 * /api/wifi?token=T gives the desktop what was stored under T (404 until the phone posted).
 */
public class RelayServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> byToken = new ConcurrentHashMap<>();

    /**
     * Starts one relay per JVM and points the app at it (the setting must be made before the app
     * reads UrlConfig); later calls give the running relay's address.
     */
    public static synchronized String startOnce() throws IOException {
        String base = System.getProperty("anytrans.server.api.app.example");
        if (base == null) {
            base = new RelayServer().base();
            System.setProperty("anytrans.server.api.app.example", base);
        }
        return base;
    }

    public RelayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/wifi", this::wifi);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void wifi(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject data;
            try {
                data = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                answer(exchange, 400, "{\"code\":400}");
                return;
            }
            if (!data.has("token") || data.get("token").isJsonNull()) {
                answer(exchange, 400, "{\"code\":400}");
                return;
            }
            byToken.put(data.get("token").getAsString(), body);
            answer(exchange, 200, "{\"code\":200}");
        } else {
            String token = null;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("token=")) {
                        token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                    }
                }
            }
            String stored = token == null ? null : byToken.get(token);
            if (stored == null) {
                answer(exchange, 404, "{\"code\":404}");
            } else {
                answer(exchange, 200, stored);
            }
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
