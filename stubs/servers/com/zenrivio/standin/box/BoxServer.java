// Stands in for Box: the Content API 2.0 on api.box.com (users/me, folders, files, items,
// shared links, content download), uploads on upload.box.com (multipart in one piece and upload
// sessions in parts) and OAuth 2 on account.box.com, api.box.com and www.box.com, served on one
// loopback port from files kept in memory.
package com.zenrivio.standin.box;

import com.google.gson.JsonObject;
import com.zenrivio.standin.cloud.CloudStandIn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoxServer extends CloudStandIn {
    public int partSize = 8 * 1024 * 1024;
    private final Map<String, Upload> sessions = new ConcurrentHashMap<>();

    private static class Upload {
        String folder;
        String name;
        long size;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public BoxServer() {
        oauth.pkce = false;
    }

    @Override
    public String[] hosts() {
        return new String[]{"api.box.com", "upload.box.com", "account.box.com", "www.box.com"};
    }

    @Override
    protected void handle(Call call) {
        String p = call.path;
        if (p.equals("/api/oauth2/authorize")) {
            call.redirect(oauth.redirectFor(call.query));
            return;
        }
        if (p.equals("/oauth2/token") || p.equals("/api/oauth2/token")) {
            token(call);
            return;
        }
        if (!authorized(call)) {
            return;
        }
        if (p.equals("/2.0/users/me")) {
            call.json(200, "{\"type\":\"user\",\"id\":\"1\",\"name\":" + esc(displayName) + ",\"login\":" + esc(email)
                    + ",\"space_amount\":" + store.quota + ",\"space_used\":" + store.used() + "}");
        } else if (p.equals("/2.0/folders") && call.method.equals("POST")) {
            JsonObject req = call.jsonBody();
            String parent = req.getAsJsonObject("parent").get("id").getAsString();
            String name = req.get("name").getAsString();
            if (store.get(parent) == null) {
                notFound(call);
            } else if (store.child(parent, name) != null) {
                call.json(409, "{\"type\":\"error\",\"status\":409,\"code\":\"item_name_in_use\"}");
            } else {
                call.json(201, item(store.folder(parent, name)));
            }
        } else if (p.equals("/api/2.0/files/content") && call.method.equals("POST")) {
            uploadForm(call);
        } else if (p.equals("/api/2.0/files/upload_sessions") && call.method.equals("POST")) {
            JsonObject req = call.jsonBody();
            Upload u = new Upload();
            u.folder = req.get("folder_id").getAsString();
            u.name = req.get("file_name").getAsString();
            u.size = req.get("file_size").getAsLong();
            if (store.get(u.folder) == null) {
                notFound(call);
                return;
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, u);
            String endpoint = base() + "/api/2.0/files/upload_sessions/" + id;
            call.json(201, "{\"type\":\"upload_session\",\"id\":" + esc(id) + ",\"part_size\":" + partSize
                    + ",\"total_parts\":" + ((u.size + partSize - 1) / partSize) + ",\"session_expires_at\":"
                    + esc(iso(System.currentTimeMillis() + 86400_000L)) + ",\"session_endpoints\":{\"upload_part\":"
                    + esc(endpoint) + ",\"commit\":" + esc(endpoint + "/commit") + "}}");
        } else if (p.startsWith("/api/2.0/files/upload_sessions/")) {
            session(call, p.substring("/api/2.0/files/upload_sessions/".length()));
        } else if (p.startsWith("/2.0/folders/") || p.startsWith("/2.0/files/")) {
            String[] parts = p.split("/");
            boolean folder = parts[2].equals("folders");
            Store.Node n = store.get(parts[3]);
            if (n == null || n.folder != folder) {
                notFound(call);
            } else if (parts.length > 4 && parts[4].equals("items")) {
                items(call, n);
            } else if (parts.length > 4 && parts[4].equals("content")) {
                call.content(n.data);
            } else {
                item(call, n);
            }
        } else {
            notFound(call);
        }
    }

    private void items(Call call, Store.Node folder) {
        List<Store.Node> all = store.children(folder.id);
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "100"));
        String off = call.query.get("offset");
        int offset = off == null || off.isEmpty() || off.equals("null") ? 0 : Integer.parseInt(off);
        StringBuilder sb = new StringBuilder("{\"total_count\":").append(all.size()).append(",\"entries\":[");
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            sb.append(i > offset ? "," : "").append(item(all.get(i)));
        }
        call.json(200, sb.append("],\"offset\":").append(offset).append(",\"limit\":").append(limit).append('}').toString());
    }

    private void item(Call call, Store.Node n) {
        switch (call.method) {
            case "GET":
                call.json(200, item(n));
                break;
            case "PUT":
                JsonObject req = call.jsonBody();
                if (req.has("shared_link")) {
                    n.sharedLink = "https://app.box.com/s/" + n.id + "share";
                }
                if (req.has("parent")) {
                    String to = req.getAsJsonObject("parent").get("id").getAsString();
                    if (!store.move(n.id, to)) {
                        notFound(call);
                        return;
                    }
                }
                if (req.has("name")) {
                    String name = req.get("name").getAsString();
                    Store.Node same = store.child(n.parent, name);
                    if (same != null && same != n) {
                        call.json(409, "{\"type\":\"error\",\"status\":409,\"code\":\"item_name_in_use\"}");
                        return;
                    }
                    store.rename(n.id, name);
                }
                call.json(200, item(n));
                break;
            case "DELETE":
                if (n.folder && !store.children(n.id).isEmpty() && !"true".equals(call.query.get("recursive"))) {
                    call.json(400, "{\"type\":\"error\",\"status\":400,\"code\":\"folder_not_empty\"}");
                    return;
                }
                store.delete(n.id);
                call.bytes(204, new byte[0]);
                break;
            default:
                call.json(405, "{}");
        }
    }

    private void uploadForm(Call call) {
        String type = String.valueOf(call.header("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) {
            call.json(400, "{\"type\":\"error\",\"status\":400,\"code\":\"bad_request\"}");
            return;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String attributes = null;
        byte[] file = null;
        int pos = indexOf(call.body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(call.body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(call.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(call.body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(call.body, headEnd + 4, next - 2);
            if (head.contains("name=\"attributes\"")) {
                attributes = new String(content, StandardCharsets.UTF_8);
            } else if (head.contains("name=\"file\"")) {
                file = content;
            }
            pos = next;
        }
        if (attributes == null || file == null) {
            call.json(400, "{\"type\":\"error\",\"status\":400,\"code\":\"bad_request\"}");
            return;
        }
        JsonObject attr = com.google.gson.JsonParser.parseString(attributes).getAsJsonObject();
        String folder = attr.getAsJsonObject("parent").get("id").getAsString();
        String name = attr.get("name").getAsString();
        if (store.get(folder) == null) {
            notFound(call);
        } else if (store.child(folder, name) != null) {
            call.json(409, "{\"type\":\"error\",\"status\":409,\"code\":\"item_name_in_use\"}");
        } else {
            call.json(201, "{\"total_count\":1,\"entries\":[" + item(store.file(folder, name, file)) + "]}");
        }
    }

    private void session(Call call, String rest) {
        boolean commit = rest.endsWith("/commit");
        String id = commit ? rest.substring(0, rest.length() - "/commit".length()) : rest;
        Upload u = sessions.get(id);
        if (u == null) {
            notFound(call);
            return;
        }
        if (commit) {
            if (u.data.size() != u.size) {
                call.json(412, "{\"type\":\"error\",\"status\":412,\"code\":\"missing_parts\"}");
                return;
            }
            if (!("sha=" + sha1(u.data.toByteArray())).equals(call.header("Digest"))) {
                call.json(400, "{\"type\":\"error\",\"status\":400,\"code\":\"bad_digest\"}");
                return;
            }
            sessions.remove(id);
            call.json(201, "{\"total_count\":1,\"entries\":[" + item(store.file(u.folder, u.name, u.data.toByteArray())) + "]}");
            return;
        }
        Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(call.header("Content-Range")));
        if (!m.matches() || Long.parseLong(m.group(1)) != u.data.size()) {
            call.json(416, "{\"type\":\"error\",\"status\":416,\"code\":\"range_not_satisfiable\"}");
            return;
        }
        long offset = u.data.size();
        u.data.write(call.body, 0, call.body.length);
        call.json(200, "{\"part\":{\"part_id\":" + esc(Long.toHexString(offset)) + ",\"offset\":" + offset + ",\"size\":"
                + call.body.length + ",\"sha1\":" + esc(sha1(call.body)) + "}}");
    }

    private static String sha1(byte[] data) {
        try {
            return java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String item(Store.Node n) {
        StringBuilder sb = new StringBuilder("{\"type\":\"").append(n.folder ? "folder" : "file").append('"')
                .append(",\"id\":").append(esc(n.id))
                .append(",\"name\":").append(esc(n.name))
                .append(",\"size\":").append(n.folder ? subtreeSize(n) : n.data.length)
                .append(",\"created_at\":").append(esc(iso(n.created)))
                .append(",\"modified_at\":").append(esc(iso(n.modified)));
        if (n.parent != null) {
            sb.append(",\"parent\":{\"type\":\"folder\",\"id\":").append(esc(n.parent)).append('}');
        }
        sb.append(",\"shared_link\":").append(n.sharedLink == null ? "null"
                : "{\"url\":" + esc(n.sharedLink) + ",\"access\":\"open\"}");
        return sb.append('}').toString();
    }

    private long subtreeSize(Store.Node n) {
        long size = n.data.length;
        for (Store.Node c : store.children(n.id)) {
            size += subtreeSize(c);
        }
        return size;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void notFound(Call call) {
        call.json(404, "{\"type\":\"error\",\"status\":404,\"code\":\"not_found\"}");
    }
}
