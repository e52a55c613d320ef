// Stands in for nothing outside: the common base of the loopback stand-ins of the servers the app
// calls (an HTTP server on 127.0.0.1 with a free port, JSON in and out).
package com.zenrivio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StandIn {
    protected static final Gson GSON = new Gson();
    private HttpServer server;

    /** Answers one request; a route it does not know gets 404. */
    protected abstract void handle(HttpExchange exchange, String method, String path) throws IOException;

    /** Starts on 127.0.0.1 with a free port and returns the base address, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath());
            } catch (RuntimeException e) {
                send(exchange, 500, "{\"message\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return base();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts it and points the app's address of host at it (the ServerBase setting). */
    public String startFor(String... hosts) throws IOException {
        String base = start();
        for (String host : hosts) {
            System.setProperty("anytrans.server." + host, base);
        }
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    protected static byte[] bytes(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    protected static JsonObject json(HttpExchange exchange) throws IOException {
        String text = new String(bytes(exchange), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    protected static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    protected static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    protected static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return auth.substring(7).trim();
    }

    protected static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    protected static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    protected static void error(HttpExchange exchange, int code, String message, String field, String detail) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        if (field != null) {
            JsonObject errors = new JsonObject();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(detail);
            errors.add(field, list);
            body.add("errors", errors);
        }
        send(exchange, code, body.toString());
    }
}
