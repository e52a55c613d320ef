// Stands in for Google Drive: the v3 files/about/permissions API and resumable upload on
// www.googleapis.com, the sign-in page on accounts.google.com and the token endpoint on
// oauth2.googleapis.com, all served on one loopback port from files kept in memory.
package com.zenrivio.standin.googledrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrivio.standin.cloud.CloudStandIn;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleDriveServer extends CloudStandIn {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern IN_PARENTS = Pattern.compile("'([^']+)' in parents");
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static class Session {
        String name;
        String parent;
        long length;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    @Override
    public String[] hosts() {
        return new String[]{"www.googleapis.com", "accounts.google.com", "oauth2.googleapis.com"};
    }

    private String id(String id) {
        return "root".equals(id) ? store.rootId : id;
    }

    @Override
    protected void handle(Call call) {
        String p = call.path;
        if (p.equals("/o/oauth2/v2/auth")) {
            call.redirect(oauth.redirectFor(call.query));
            return;
        }
        if (p.equals("/token")) {
            token(call);
            return;
        }
        if (!authorized(call)) {
            return;
        }
        if (p.equals("/drive/v3/about")) {
            call.json(200, "{\"user\":{\"emailAddress\":" + esc(email) + ",\"displayName\":" + esc(displayName)
                    + "},\"storageQuota\":{\"limit\":\"" + store.quota + "\",\"usage\":\"" + store.used() + "\"}}");
        } else if (p.equals("/drive/v3/files") && call.method.equals("GET")) {
            list(call);
        } else if (p.equals("/drive/v3/files") && call.method.equals("POST")) {
            JsonObject req = call.jsonBody();
            String parent = id(req.getAsJsonArray("parents").get(0).getAsString());
            if (!FOLDER.equals(str(req, "mimeType"))) {
                call.json(400, "{\"error\":\"only folders are created without content\"}");
                return;
            }
            Store.Node n = store.folder(parent, str(req, "name"));
            if (n == null) {
                notFound(call);
                return;
            }
            call.json(200, "{\"id\":" + esc(n.id) + "}");
        } else if (p.equals("/upload/drive/v3/files") && call.query.containsKey("upload_id")) {
            chunk(call);
        } else if (p.equals("/upload/drive/v3/files") && "resumable".equals(call.query.get("uploadType"))) {
            JsonObject req = call.jsonBody();
            Session s = new Session();
            s.name = str(req, "name");
            JsonArray parents = req.getAsJsonArray("parents");
            s.parent = id(parents == null ? "root" : parents.get(0).getAsString());
            String len = call.header("X-Upload-Content-Length");
            s.length = len == null ? -1 : Long.parseLong(len);
            if (store.get(s.parent) == null) {
                notFound(call);
                return;
            }
            String uploadId = UUID.randomUUID().toString();
            sessions.put(uploadId, s);
            call.header("location", base() + "/upload/drive/v3/files?uploadType=resumable&fields=id&upload_id=" + uploadId);
            call.json(200, "{}");
        } else if (p.startsWith("/drive/v3/files/")) {
            file(call, p.substring("/drive/v3/files/".length()));
        } else {
            notFound(call);
        }
    }

    private void list(Call call) {
        Matcher m = IN_PARENTS.matcher(call.query.getOrDefault("q", ""));
        if (!m.find()) {
            call.json(400, "{\"error\":\"q must name a parent\"}");
            return;
        }
        String parent = id(m.group(1));
        if (store.get(parent) == null) {
            notFound(call);
            return;
        }
        List<Store.Node> all = store.children(parent);
        int size = Integer.parseInt(call.query.getOrDefault("pageSize", "100"));
        int from = Integer.parseInt(call.query.getOrDefault("pageToken", "0"));
        StringBuilder sb = new StringBuilder("{\"kind\":\"drive#fileList\",\"files\":[");
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            if (i > from) {
                sb.append(',');
            }
            sb.append(meta(all.get(i)));
        }
        sb.append(']');
        if (from + size < all.size()) {
            sb.append(",\"nextPageToken\":\"").append(from + size).append('"');
        }
        call.json(200, sb.append('}').toString());
    }

    private void file(Call call, String rest) {
        String[] parts = rest.split("/");
        Store.Node n = store.get(id(parts[0]));
        if (n == null) {
            notFound(call);
            return;
        }
        if (parts.length > 1 && parts[1].equals("permissions") && call.method.equals("POST")) {
            JsonObject req = call.jsonBody();
            n.sharedLink = "https://drive.google.com/file/d/" + n.id + "/view?usp=sharing";
            call.json(200, "{\"kind\":\"drive#permission\",\"id\":\"anyoneWithLink\",\"type\":" + esc(str(req, "type"))
                    + ",\"role\":" + esc(str(req, "role")) + "}");
            return;
        }
        switch (call.method) {
            case "GET":
                if ("media".equals(call.query.get("alt"))) {
                    call.content(n.data);
                } else {
                    call.json(200, meta(n));
                }
                break;
            case "PATCH":
                String add = call.query.get("addParents");
                if (add != null) {
                    String remove = call.query.get("removeParents");
                    if (remove != null && !id(remove).equals(n.parent)) {
                        call.json(400, "{\"error\":\"removeParents is not a parent\"}");
                        return;
                    }
                    if (!store.move(n.id, id(add))) {
                        notFound(call);
                        return;
                    }
                }
                JsonObject req = call.body.length == 0 ? new JsonObject() : call.jsonBody();
                if (req.has("name")) {
                    store.rename(n.id, str(req, "name"));
                }
                call.json(200, meta(n));
                break;
            case "DELETE":
                store.delete(n.id);
                call.bytes(204, new byte[0]);
                break;
            default:
                call.json(405, "{}");
        }
    }

    private void chunk(Call call) {
        Session s = sessions.get(call.query.get("upload_id"));
        if (s == null) {
            notFound(call);
            return;
        }
        String range = call.header("Content-Range");
        Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matcher(range == null ? "" : range);
        if (!m.matches() || Long.parseLong(m.group(1)) != s.data.size()) {
            call.json(400, "{\"error\":\"chunk out of order\"}");
            return;
        }
        s.data.write(call.body, 0, call.body.length);
        long total = m.group(3).equals("*") ? s.length : Long.parseLong(m.group(3));
        if (s.data.size() < total) {
            call.header("Range", "bytes=0-" + (s.data.size() - 1));
            call.bytes(308, new byte[0]);
            return;
        }
        sessions.remove(call.query.get("upload_id"));
        Store.Node n = store.file(s.parent, s.name, s.data.toByteArray());
        call.json(200, "{\"id\":" + esc(n.id) + "}");
    }

    private String meta(Store.Node n) {
        String mime = n.folder ? FOLDER : n.mimeType != null ? n.mimeType : "application/octet-stream";
        StringBuilder sb = new StringBuilder("{\"kind\":\"drive#file\",\"id\":").append(esc(n.id))
                .append(",\"name\":").append(esc(n.name))
                .append(",\"mimeType\":").append(esc(mime))
                .append(",\"parents\":[").append(esc(n.parent == null || n.parent.equals(store.rootId) ? "root" : n.parent)).append(']')
                .append(",\"createdTime\":").append(esc(iso(n.created)))
                .append(",\"modifiedTime\":").append(esc(iso(n.modified)));
        if (!n.folder) {
            sb.append(",\"size\":\"").append(n.data.length).append('"');
        }
        if (n.sharedLink != null) {
            sb.append(",\"webViewLink\":").append(esc(n.sharedLink));
        }
        return sb.append('}').toString();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void notFound(Call call) {
        call.json(404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
    }
}
