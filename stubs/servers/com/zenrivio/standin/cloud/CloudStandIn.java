// Stands in for the common ground of the cloud drive services (Google Drive, OneDrive, Dropbox, Box,
// pCloud, iCloud Drive): a loopback HTTP server on 127.0.0.1, a file tree kept in memory and the
// OAuth codes and tokens that each service's stand-in serves from.
package com.zenrivio.standin.cloud;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CloudStandIn {
    private NanoHTTPD server;
    public final Store store = new Store();
    public final OAuth oauth = new OAuth();
    public String email = "tester@example.com";
    public String displayName = "Tester";
    /** Every request line seen, "METHOD path?query", for a test to read. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    /** When not 0, the status a stand-in's upload answers with, storing nothing (as when the service fails); iCloud's upload URL and Dropbox's one-request upload read it. */
    public volatile int uploadError;

    /** The hosts of the real service that this stand-in answers for. */
    public abstract String[] hosts();

    protected abstract void handle(Call call) throws IOException;

    public CloudStandIn start() throws IOException {
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                Call call;
                try {
                    call = new Call(session);
                } catch (IOException e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
                }
                requests.add(call.method + " " + call.path + (call.rawQuery == null ? "" : "?" + call.rawQuery));
                try {
                    handle(call);
                } catch (Exception e) {
                    e.printStackTrace();
                    call.headers.clear();
                    call.json(500, "{\"error\":" + esc(e.toString()) + "}");
                }
                return call.response();
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Answers the token endpoint (form post): a code or a refresh token for new tokens. */
    protected void token(Call call) {
        String type = call.header("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            call.json(400, "{\"error\":\"invalid_request\",\"error_description\":\"form body expected\"}");
            return;
        }
        String[] t = oauth.token(call.form());
        if (t == null && "refresh_token".equals(call.form().get("grant_type"))) {
            call.json(401, "{\"error\":\"invalid_grant\"}");
        } else if (t == null) {
            call.json(400, "{\"error\":\"invalid_grant\"}");
        } else {
            call.json(200, oauth.tokenJson(t));
        }
    }

    /** False, with a 401 reply sent, when the bearer token is missing, expired or revoked. */
    protected boolean authorized(Call call) {
        if (oauth.valid(call.bearer())) {
            return true;
        }
        call.json(401, "{\"error\":\"invalid_token\"}");
        return false;
    }

    /** The store's id for a folder id, taking the root's names ("root", "/", "", "0"). */
    protected String rid(String id) {
        return id == null || id.isEmpty() || id.equals("root") || id.equals("/") ? store.rootId : id;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getListeningPort();
    }

    /** Points the app's setting of each host of this service at this stand-in. */
    public CloudStandIn pointApp() {
        for (String host : hosts()) {
            System.setProperty("anytrans.server." + host, base());
        }
        return this;
    }

    /** One request and its reply. */
    public static class Call {
        public final String method;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> query;
        public final byte[] body;
        private final Map<String, String> requestHeaders;
        final Map<String, String> headers = new LinkedHashMap<>();
        private int code = 404;
        private byte[] reply = new byte[0];

        Call(NanoHTTPD.IHTTPSession session) throws IOException {
            this.method = session.getMethod().name();
            this.path = session.getUri().replaceAll("/{2,}", "/");
            this.rawQuery = session.getQueryParameterString();
            this.query = parseForm(rawQuery);
            this.requestHeaders = session.getHeaders();
            String length = requestHeaders.get("content-length");
            int n = length == null ? 0 : Integer.parseInt(length.trim());
            byte[] data = new byte[n];
            int off = 0;
            InputStream in = session.getInputStream();
            while (off < n) {
                int r = in.read(data, off, n - off);
                if (r < 0) {
                    break;
                }
                off += r;
            }
            this.body = data;
        }

        NanoHTTPD.Response response() {
            final int status = code;
            NanoHTTPD.Response.IStatus st = new NanoHTTPD.Response.IStatus() {
                public String getDescription() {
                    return status + " " + (status < 300 ? "OK" : status < 400 ? "Redirect" : "Error");
                }

                public int getRequestStatus() {
                    return status;
                }
            };
            String type = headers.remove("Content-Type");
            NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(st, type == null ? "application/octet-stream" : type,
                    new java.io.ByteArrayInputStream(reply), reply.length);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                r.addHeader(e.getKey(), e.getValue());
            }
            return r;
        }

        public String header(String name) {
            return requestHeaders.get(name.toLowerCase(java.util.Locale.ROOT));
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public Map<String, String> form() {
            return parseForm(text());
        }

        public com.google.gson.JsonObject jsonBody() {
            com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(text());
            return e.isJsonObject() ? e.getAsJsonObject() : new com.google.gson.JsonObject();
        }

        public String bearer() {
            String auth = header("Authorization");
            return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7) : null;
        }

        /** Sets a reply header with its name exactly as given. */
        public void header(String name, String value) {
            headers.put(name, value);
        }

        public void json(int code, String json) {
            headers.put("Content-Type", "application/json");
            bytes(code, json.getBytes(StandardCharsets.UTF_8));
        }

        public void bytes(int code, byte[] data) {
            this.code = code;
            this.reply = data;
        }

        /** Sends a file's content, or the part a "Range: bytes=a-b" header asks for (206). */
        public void content(byte[] data) {
            String range = header("Range");
            headers.put("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=")) {
                String[] se = range.substring(6).split("-", -1);
                int start = Integer.parseInt(se[0].trim());
                int end = se.length > 1 && !se[1].trim().isEmpty() ? Integer.parseInt(se[1].trim()) : data.length - 1;
                end = Math.min(end, data.length - 1);
                if (start > end) {
                    headers.put("Content-Range", "bytes */" + data.length);
                    bytes(416, new byte[0]);
                    return;
                }
                headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
                bytes(206, Arrays.copyOfRange(data, start, end + 1));
                return;
            }
            bytes(200, data);
        }

        public void redirect(String location) {
            headers.put("Location", location);
            bytes(302, new byte[0]);
        }
    }

    public static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Files and folders of one account, with a quota. */
    public static class Store {
        public static class Node {
            public String id;
            public String name;
            public boolean folder;
            public String parent;
            public byte[] data = new byte[0];
            public long created = System.currentTimeMillis();
            public long modified = created;
            public String sharedLink;
            public String mimeType;
        }

        public final String rootId;
        public long quota = 15L * 1024 * 1024 * 1024;
        private final Map<String, Node> nodes = new ConcurrentHashMap<>();
        private static final java.util.concurrent.atomic.AtomicLong STORES = new java.util.concurrent.atomic.AtomicLong();
        private long nextId = STORES.incrementAndGet() * 1_000_000L;

        public Store() {
            Node root = new Node();
            root.id = "0";
            root.name = "";
            root.folder = true;
            nodes.put(root.id, root);
            rootId = root.id;
        }

        public synchronized String newId() {
            return String.valueOf(nextId++);
        }

        public Node get(String id) {
            return id == null ? null : nodes.get(id);
        }

        public List<Node> children(String parent) {
            List<Node> list = new ArrayList<>();
            for (Node n : nodes.values()) {
                if (parent.equals(n.parent)) {
                    list.add(n);
                }
            }
            list.sort((a, b) -> Long.compare(Long.parseLong(a.id), Long.parseLong(b.id)));
            return list;
        }

        public Node child(String parent, String name) {
            for (Node n : children(parent)) {
                if (n.name.equals(name)) {
                    return n;
                }
            }
            return null;
        }

        public Node folder(String parent, String name) {
            return add(parent, name, true, null);
        }

        public Node file(String parent, String name, byte[] data) {
            return add(parent, name, false, data);
        }

        private Node add(String parent, String name, boolean folder, byte[] data) {
            if (get(parent) == null || !get(parent).folder) {
                return null;
            }
            Node n = new Node();
            n.id = newId();
            n.name = name;
            n.folder = folder;
            n.parent = parent;
            if (data != null) {
                n.data = data;
            }
            nodes.put(n.id, n);
            return n;
        }

        public boolean rename(String id, String name) {
            Node n = get(id);
            if (n == null || n == get(rootId)) {
                return false;
            }
            n.name = name;
            n.modified = System.currentTimeMillis();
            return true;
        }

        public boolean move(String id, String parent) {
            Node n = get(id);
            Node p = get(parent);
            if (n == null || p == null || !p.folder || n == get(rootId)) {
                return false;
            }
            for (Node up = p; up != null; up = get(up.parent)) {
                if (up == n) {
                    return false;
                }
            }
            n.parent = parent;
            return true;
        }

        public boolean delete(String id) {
            Node n = get(id);
            if (n == null || n == get(rootId)) {
                return false;
            }
            for (Node c : children(id)) {
                delete(c.id);
            }
            nodes.remove(id);
            return true;
        }

        public long used() {
            long used = 0;
            for (Node n : nodes.values()) {
                used += n.data.length;
            }
            return used;
        }

        /** Path from the root, "/a/b"; the root is "". */
        public String path(Node n) {
            if (n == null || n.id.equals(rootId)) {
                return "";
            }
            return path(get(n.parent)) + "/" + n.name;
        }

        public Node byPath(String path) {
            Node n = get(rootId);
            if (path == null) {
                return null;
            }
            for (String part : path.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                n = child(n.id, part);
                if (n == null) {
                    return null;
                }
            }
            return n;
        }
    }

    /** Authorization codes, access tokens and refresh tokens of one service. */
    public static class OAuth {
        private final Map<String, String[]> codes = new ConcurrentHashMap<>();
        private final Map<String, Long> access = new ConcurrentHashMap<>();
        private final Map<String, String> refresh = new ConcurrentHashMap<>();
        public long lifetimeMillis = 3600_000L;
        /** False for services that ignore a PKCE challenge (Box, pCloud). */
        public boolean pkce = true;
        /** True: a refresh replaces the refresh token, as Box does. */
        public volatile boolean rotate;

        /** The sign-in page's answer: a code bound to the client, redirect and PKCE challenge. */
        public String authorize(String clientId, String redirectUri, String codeChallenge) {
            String code = "code-" + UUID.randomUUID();
            codes.put(code, new String[]{clientId, redirectUri, codeChallenge});
            return code;
        }

        public String redirectFor(Map<String, String> q) {
            String code = authorize(q.get("client_id"), q.get("redirect_uri"), q.get("code_challenge"));
            String uri = q.get("redirect_uri");
            StringBuilder sb = new StringBuilder(uri).append(uri.contains("?") ? "&" : "?").append("code=").append(code);
            if (q.get("state") != null) {
                sb.append("&state=").append(java.net.URLEncoder.encode(q.get("state")));
            }
            return sb.toString();
        }

        /** Token endpoint: authorization_code or refresh_token grant; null when refused. */
        public String[] token(Map<String, String> form) {
            if ("refresh_token".equals(form.get("grant_type"))) {
                String rt = form.get("refresh_token");
                if (rt == null || !refresh.containsKey(rt)) {
                    return null;
                }
                String at = newAccess();
                if (rotate) {
                    refresh.remove(rt);
                    rt = "rt-" + UUID.randomUUID();
                }
                refresh.put(rt, at);
                return new String[]{at, rt};
            }
            String[] c = codes.remove(form.get("code") == null ? "" : form.get("code"));
            if (c == null || (c[0] != null && !c[0].equals(form.get("client_id")))
                    || (c[1] != null && form.get("redirect_uri") != null && !c[1].equals(form.get("redirect_uri")))) {
                return null;
            }
            if (pkce && c[2] != null && !c[2].isEmpty()) {
                String verifier = form.get("code_verifier");
                if (verifier == null || !c[2].equals(s256(verifier))) {
                    return null;
                }
            }
            return issue();
        }

        public String[] issue() {
            String at = newAccess();
            String rt = "rt-" + UUID.randomUUID();
            refresh.put(rt, at);
            return new String[]{at, rt};
        }

        private String newAccess() {
            String at = "at-" + UUID.randomUUID();
            access.put(at, System.currentTimeMillis() + lifetimeMillis);
            return at;
        }

        public boolean valid(String accessToken) {
            Long until = accessToken == null ? null : access.get(accessToken);
            return until != null && until > System.currentTimeMillis();
        }

        public void expire(String accessToken) {
            access.put(accessToken, 0L);
        }

        public void revoke(String refreshToken) {
            String at = refresh.remove(refreshToken);
            if (at != null) {
                access.remove(at);
            }
        }

        public String tokenJson(String[] t) {
            return "{\"access_token\":\"" + t[0] + "\",\"refresh_token\":\"" + t[1]
                    + "\",\"token_type\":\"Bearer\",\"expires_in\":" + lifetimeMillis / 1000 + "}";
        }

        private static String s256(String verifier) {
            try {
                byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
                return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(d);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static String esc(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    public static String iso(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }
}
