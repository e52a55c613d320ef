// Stands in for OneDrive: the Microsoft Graph drive API (/v1.0/me, /v1.0/me/drive, items,
// children, createLink, upload sessions) on graph.microsoft.com and the sign-in and token
// endpoints on login.microsoftonline.com, served on one loopback port from files kept in memory.
package com.zenrivio.standin.onedrive;

import com.google.gson.JsonObject;
import com.zenrivio.standin.cloud.CloudStandIn;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneDriveServer extends CloudStandIn {
    private static final String DRIVE = "/v1.0/me/drive";
    private static final Pattern SESSION = Pattern.compile(DRIVE + "/(root|items/([^/:]+)):/(.+):/microsoft\\.graph\\.createUploadSession");
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> sessionData = new ConcurrentHashMap<>();

    @Override
    public String[] hosts() {
        return new String[]{"graph.microsoft.com", "login.microsoftonline.com"};
    }

    @Override
    protected void handle(Call call) {
        String p = call.path;
        if (p.endsWith("/oauth2/v2.0/authorize")) {
            call.redirect(oauth.redirectFor(call.query));
            return;
        }
        if (p.endsWith("/oauth2/v2.0/token")) {
            token(call);
            return;
        }
        if (p.startsWith("/upload/")) {
            chunk(call, p.substring("/upload/".length()));
            return;
        }
        if (p.startsWith("/content/")) {
            Store.Node n = store.get(p.substring("/content/".length()));
            if (n == null) {
                notFound(call);
            } else {
                call.content(n.data);
            }
            return;
        }
        if (!authorized(call)) {
            return;
        }
        Matcher m = SESSION.matcher(p);
        if (m.matches() && call.method.equals("POST")) {
            String parent = m.group(2) == null ? store.rootId : m.group(2);
            if (store.get(parent) == null) {
                notFound(call);
                return;
            }
            String id = UUID.randomUUID().toString();
            sessions.put(id, new String[]{parent, m.group(3)});
            sessionData.put(id, new ByteArrayOutputStream());
            call.json(200, "{\"uploadUrl\":" + esc(base() + "/upload/" + id) + ",\"expirationDateTime\":"
                    + esc(iso(System.currentTimeMillis() + 3600_000L)) + "}");
            return;
        }
        if (p.equals("/v1.0/me")) {
            call.json(200, "{\"displayName\":" + esc(displayName) + ",\"mail\":" + esc(email)
                    + ",\"userPrincipalName\":" + esc(email) + "}");
        } else if (p.equals(DRIVE)) {
            call.json(200, "{\"id\":\"drive1\",\"driveType\":\"personal\",\"owner\":{\"user\":{\"displayName\":" + esc(displayName)
                    + "}},\"quota\":{\"total\":" + store.quota + ",\"used\":" + store.used() + ",\"remaining\":"
                    + (store.quota - store.used()) + "}}");
        } else if (p.equals(DRIVE + "/root/children")) {
            children(call, store.rootId);
        } else if (p.startsWith(DRIVE + "/items/")) {
            String[] parts = p.substring((DRIVE + "/items/").length()).split("/");
            Store.Node n = store.get(rid(parts[0]));
            if (n == null) {
                notFound(call);
            } else if (parts.length > 1 && parts[1].equals("children")) {
                children(call, n.id);
            } else if (parts.length > 1 && parts[1].equals("createLink")) {
                n.sharedLink = "https://1drv.ms/u/s!" + n.id;
                call.json(201, "{\"id\":\"link" + n.id + "\",\"roles\":[\"read\"],\"link\":{\"type\":"
                        + esc(call.jsonBody().get("type").getAsString()) + ",\"webUrl\":" + esc(n.sharedLink) + "}}");
            } else {
                item(call, n);
            }
        } else {
            notFound(call);
        }
    }

    private void children(Call call, String parent) {
        if (call.method.equals("POST")) {
            JsonObject req = call.jsonBody();
            if (!req.has("folder")) {
                call.json(400, "{\"error\":{\"code\":\"invalidRequest\"}}");
                return;
            }
            Store.Node n = store.folder(parent, req.get("name").getAsString());
            call.json(201, item(n));
            return;
        }
        List<Store.Node> all = store.children(parent);
        int top = Integer.parseInt(call.query.getOrDefault("top", "200"));
        int skip = Integer.parseInt(call.query.getOrDefault("$skiptoken", "0"));
        StringBuilder sb = new StringBuilder("{\"value\":[");
        for (int i = skip; i < Math.min(all.size(), skip + top); i++) {
            sb.append(i > skip ? "," : "").append(item(all.get(i)));
        }
        sb.append(']');
        if (skip + top < all.size()) {
            String next = base() + call.path + "?top=" + top + "&expand=thumbnails&$skiptoken=" + (skip + top);
            sb.append(",\"@odata.nextLink\":").append(esc(next));
        }
        call.json(200, sb.append('}').toString());
    }

    private void item(Call call, Store.Node n) {
        switch (call.method) {
            case "GET":
                call.json(200, item(n));
                break;
            case "PATCH":
                JsonObject req = call.jsonBody();
                if (req.has("parentReference")) {
                    String to = rid(req.getAsJsonObject("parentReference").get("id").getAsString());
                    if (!store.move(n.id, to)) {
                        notFound(call);
                        return;
                    }
                }
                if (req.has("name")) {
                    store.rename(n.id, req.get("name").getAsString());
                }
                call.json(200, item(n));
                break;
            case "DELETE":
                store.delete(n.id);
                call.bytes(204, new byte[0]);
                break;
            default:
                call.json(405, "{}");
        }
    }

    private void chunk(Call call, String id) {
        String[] s = sessions.get(id);
        ByteArrayOutputStream data = sessionData.get(id);
        if (s == null) {
            notFound(call);
            return;
        }
        Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(call.header("Content-Range")));
        if (!m.matches() || Long.parseLong(m.group(1)) != data.size()
                || Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != call.body.length) {
            call.json(416, "{\"error\":{\"code\":\"invalidRange\"}}");
            return;
        }
        long total = Long.parseLong(m.group(3));
        if (data.size() + call.body.length < total && call.body.length % (320 * 1024) != 0) {
            call.json(400, "{\"error\":{\"code\":\"invalidRequest\",\"message\":\"Fragments other than the last must be a multiple of 320 KiB\"}}");
            return;
        }
        data.write(call.body, 0, call.body.length);
        if (data.size() < total) {
            call.json(202, "{\"nextExpectedRanges\":[\"" + data.size() + "-\"]}");
            return;
        }
        sessions.remove(id);
        sessionData.remove(id);
        String name = s[1];
        for (int i = 1; store.child(s[0], name) != null; i++) {
            int dot = s[1].lastIndexOf('.');
            name = dot > 0 ? s[1].substring(0, dot) + " " + i + s[1].substring(dot) : s[1] + " " + i;
        }
        Store.Node n = store.file(s[0], name, data.toByteArray());
        call.json(201, item(n));
    }

    private String item(Store.Node n) {
        StringBuilder sb = new StringBuilder("{\"id\":").append(esc(n.id))
                .append(",\"name\":").append(esc(n.name))
                .append(",\"size\":").append(n.data.length)
                .append(",\"createdDateTime\":").append(esc(iso(n.created)))
                .append(",\"lastModifiedDateTime\":").append(esc(iso(n.modified)))
                .append(",\"parentReference\":{\"id\":").append(esc(n.parent == null ? null : n.parent)).append('}');
        if (n.folder) {
            sb.append(",\"folder\":{\"childCount\":").append(store.children(n.id).size()).append('}');
        } else {
            sb.append(",\"file\":{\"mimeType\":\"application/octet-stream\"}")
                    .append(",\"@microsoft.graph.downloadUrl\":").append(esc(base() + "/content/" + n.id));
        }
        return sb.append(",\"thumbnails\":[]}").toString();
    }

    private void notFound(Call call) {
        call.json(404, "{\"error\":{\"code\":\"itemNotFound\",\"message\":\"Item does not exist\"}}");
    }
}
