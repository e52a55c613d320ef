// Stands in for pCloud: the HTTP JSON API on api.pcloud.com (userinfo, listfolder, createfolder,
// rename/move, delete, getfilelink, getfilepublink, uploadfile), the download host named in
// getfilelink's answer (c123.pcloud.com) and OAuth 2 on my.pcloud.com, served on one loopback
// port from files kept in memory.
package com.zenrivio.standin.pcloud;

import com.zenrivio.standin.cloud.CloudStandIn;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PcloudServer extends CloudStandIn {
    public static final String DOWNLOAD_HOST = "c123.pcloud.com";
    private final Map<String, String> links = new ConcurrentHashMap<>();

    public PcloudServer() {
        oauth.pkce = false;
    }

    @Override
    public String[] hosts() {
        return new String[]{"api.pcloud.com", "my.pcloud.com", DOWNLOAD_HOST};
    }

    @Override
    protected void handle(Call call) {
        String p = call.path;
        Map<String, String> q = call.query;
        if (p.equals("/oauth2/authorize")) {
            call.redirect(oauth.redirectFor(q));
            return;
        }
        if (p.equals("/oauth2_token")) {
            Map<String, String> form = call.form();
            form.putAll(q);
            String[] t = oauth.token(form);
            call.json(200, t == null ? "{\"result\":2012,\"error\":\"Invalid 'code' provided.\"}"
                    : "{\"result\":0,\"access_token\":" + esc(t[0]) + ",\"refresh_token\":" + esc(t[1])
                    + ",\"token_type\":\"bearer\",\"uid\":1}");
            return;
        }
        if (p.startsWith("/dl/")) {
            Store.Node n = store.get(links.get(p.split("/")[2]));
            if (n == null) {
                call.json(404, "{\"result\":2009}");
            } else {
                call.content(n.data);
            }
            return;
        }
        if (!authorized(call)) {
            return;
        }
        switch (p) {
            case "/userinfo":
                call.json(200, "{\"result\":0,\"email\":" + esc(email) + ",\"quota\":" + store.quota + ",\"usedquota\":"
                        + store.used() + ",\"freequota\":" + (store.quota - store.used()) + "}");
                break;
            case "/listfolder": {
                Store.Node f = folder(q.get("folderid"));
                if (f == null) {
                    error(call, 2005, "Directory does not exist.");
                    return;
                }
                StringBuilder sb = new StringBuilder("{\"result\":0,\"metadata\":");
                String self = meta(f);
                sb.append(self, 0, self.length() - 1).append(",\"contents\":[");
                boolean first = true;
                for (Store.Node c : store.children(f.id)) {
                    sb.append(first ? "" : ",").append(meta(c));
                    first = false;
                }
                call.json(200, sb.append("]}}").toString());
                break;
            }
            case "/createfolder": {
                Store.Node f = folder(q.get("folderid"));
                String name = q.get("name");
                if (f == null) {
                    error(call, 2005, "Directory does not exist.");
                } else if (store.child(f.id, name) != null) {
                    error(call, 2004, "File or folder alredy exists.");
                } else {
                    call.json(200, "{\"result\":0,\"metadata\":" + meta(store.folder(f.id, name)) + "}");
                }
                break;
            }
            case "/renamefolder":
            case "/renamefile": {
                boolean isFolder = p.equals("/renamefolder");
                Store.Node n = isFolder ? folder(q.get("folderid")) : file(q.get("fileid"));
                if (n == null) {
                    error(call, isFolder ? 2005 : 2009, "Not found.");
                    return;
                }
                if (q.containsKey("tofolderid") && !store.move(n.id, q.get("tofolderid"))) {
                    error(call, 2005, "Directory does not exist.");
                    return;
                }
                if (q.containsKey("toname")) {
                    Store.Node same = store.child(n.parent, q.get("toname"));
                    if (same != null && same != n) {
                        error(call, 2004, "File or folder alredy exists.");
                        return;
                    }
                    store.rename(n.id, q.get("toname"));
                }
                call.json(200, "{\"result\":0,\"metadata\":" + meta(n) + "}");
                break;
            }
            case "/deletefolderrecursive": {
                Store.Node n = folder(q.get("folderid"));
                if (n == null || n.id.equals(store.rootId)) {
                    error(call, 2005, "Directory does not exist.");
                    return;
                }
                int[] counts = new int[2];
                count(n, counts);
                store.delete(n.id);
                call.json(200, "{\"result\":0,\"deletedfiles\":" + counts[0] + ",\"deletedfolders\":" + counts[1] + "}");
                break;
            }
            case "/deletefile": {
                Store.Node n = file(q.get("fileid"));
                if (n == null) {
                    error(call, 2009, "File not found.");
                    return;
                }
                String json = meta(n);
                store.delete(n.id);
                call.json(200, "{\"result\":0,\"metadata\":" + json.replace("}", ",\"isdeleted\":true}") + "}");
                break;
            }
            case "/getfilelink": {
                Store.Node n = file(q.get("fileid"));
                if (n == null) {
                    error(call, 2009, "File not found.");
                    return;
                }
                String key = UUID.randomUUID().toString().replace("-", "");
                links.put(key, n.id);
                call.json(200, "{\"result\":0,\"path\":" + esc("/dl/" + key + "/" + n.name) + ",\"hosts\":["
                        + esc(DOWNLOAD_HOST) + "],\"expires\":" + esc(rfc1123(System.currentTimeMillis() + 3600_000L)) + "}");
                break;
            }
            case "/getfilepublink": {
                Store.Node n = file(q.get("fileid"));
                if (n == null) {
                    error(call, 2009, "File not found.");
                    return;
                }
                if (n.sharedLink == null) {
                    n.sharedLink = "https://u.pcloud.link/publink/show?code=XZ" + n.id;
                }
                call.json(200, "{\"result\":0,\"code\":\"XZ" + n.id + "\",\"link\":" + esc(n.sharedLink) + "}");
                break;
            }
            case "/uploadfile":
                upload(call);
                break;
            default:
                error(call, 1000, "Unknown method.");
        }
    }

    private void upload(Call call) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(call.header("Content-Type")));
        if (!m.find()) {
            error(call, 1000, "No boundary.");
            return;
        }
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1);
        String folderId = call.query.get("folderid");
        String fileName = null;
        byte[] data = null;
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            if (head.contains("name=\"folderid\"")) {
                folderId = content.trim();
            } else if (head.contains("name=\"file\"")) {
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                fileName = fn.find() ? new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "file";
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        Store.Node f = folder(folderId);
        if (f == null || data == null) {
            error(call, 2005, "Directory does not exist.");
            return;
        }
        String name = fileName;
        for (int i = 1; store.child(f.id, name) != null && "1".equals(call.query.get("renameifexists")); i++) {
            int dot = fileName.lastIndexOf('.');
            name = dot > 0 ? fileName.substring(0, dot) + " (" + i + ")" + fileName.substring(dot) : fileName + " (" + i + ")";
        }
        Store.Node same = store.child(f.id, name);
        if (same != null) {
            same.data = data;
            same.modified = System.currentTimeMillis();
        } else {
            same = store.file(f.id, name, data);
        }
        call.json(200, "{\"result\":0,\"fileids\":[" + same.id + "],\"metadata\":[" + meta(same) + "]}");
    }

    private Store.Node folder(String id) {
        Store.Node n = store.get(id);
        return n != null && n.folder ? n : null;
    }

    private Store.Node file(String id) {
        Store.Node n = store.get(id);
        return n != null && !n.folder ? n : null;
    }

    private void count(Store.Node n, int[] counts) {
        counts[n.folder ? 1 : 0]++;
        for (Store.Node c : store.children(n.id)) {
            count(c, counts);
        }
    }

    private String meta(Store.Node n) {
        StringBuilder sb = new StringBuilder("{\"id\":").append(esc((n.folder ? "d" : "f") + n.id))
                .append(",\"name\":").append(esc(n.id.equals(store.rootId) ? "/" : n.name))
                .append(",\"isfolder\":").append(n.folder)
                .append(",\"created\":").append(esc(rfc1123(n.created)))
                .append(",\"modified\":").append(esc(rfc1123(n.modified)));
        if (n.parent != null) {
            sb.append(",\"parentfolderid\":").append(n.parent);
        }
        if (n.folder) {
            sb.append(",\"folderid\":").append(n.id);
        } else {
            sb.append(",\"fileid\":").append(n.id).append(",\"size\":").append(n.data.length);
        }
        return sb.append('}').toString();
    }

    private static String rfc1123(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private void error(Call call, int result, String message) {
        call.json(200, "{\"result\":" + result + ",\"error\":" + esc(message) + "}");
    }
}
