// Stands in for Dropbox: the API v2 RPC endpoints on api.dropboxapi.com (users, files,
// sharing), the content endpoints on content.dropboxapi.com (download, upload, upload sessions)
// and OAuth 2 on www.dropbox.com and api.dropbox.com, served on one loopback port from files
// kept in memory and addressed by path.
package com.zenrivio.standin.dropbox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.standin.cloud.CloudStandIn;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DropboxServer extends CloudStandIn {
    private final Map<String, ByteArrayOutputStream> sessions = new ConcurrentHashMap<>();

    @Override
    public String[] hosts() {
        return new String[]{"api.dropboxapi.com", "content.dropboxapi.com", "www.dropbox.com", "api.dropbox.com"};
    }

    @Override
    protected void handle(Call call) {
        String p = call.path;
        if (p.equals("/oauth2/authorize")) {
            call.redirect(oauth.redirectFor(call.query));
            return;
        }
        if (p.equals("/oauth2/token")) {
            token(call);
            return;
        }
        if (!authorized(call)) {
            return;
        }
        String argText = call.header("Dropbox-API-Arg");
        JsonObject arg = argText != null ? JsonParser.parseString(argText).getAsJsonObject()
                : call.body.length > 0 && p.startsWith("/2/") && !p.startsWith("/2/files/upload") ? call.jsonBody() : new JsonObject();
        switch (p) {
            case "/2/users/get_current_account":
                call.json(200, "{\"account_id\":\"dbid:1\",\"email\":" + esc(email) + ",\"name\":{\"display_name\":"
                        + esc(displayName) + "}}");
                break;
            case "/2/users/get_space_usage":
                call.json(200, "{\"used\":" + store.used() + ",\"allocation\":{\".tag\":\"individual\",\"allocated\":"
                        + store.quota + "}}");
                break;
            case "/2/files/list_folder":
                Store.Node folder = store.byPath(str(arg, "path"));
                if (folder == null || !folder.folder) {
                    conflict(call, "path/not_found/");
                    return;
                }
                int limit = arg.has("limit") ? arg.get("limit").getAsInt() : 2000;
                page(call, folder.id, 0, limit);
                break;
            case "/2/files/list_folder/continue":
                String[] cursor = str(arg, "cursor").split(":");
                if (store.get(cursor[0]) == null) {
                    conflict(call, "reset/");
                    return;
                }
                page(call, cursor[0], Integer.parseInt(cursor[1]), Integer.parseInt(cursor[2]));
                break;
            case "/2/files/get_metadata": {
                Store.Node n = store.byPath(str(arg, "path"));
                if (n == null || n.id.equals(store.rootId)) {
                    conflict(call, "path/not_found/");
                } else {
                    call.json(200, meta(n));
                }
                break;
            }
            case "/2/files/create_folder_v2": {
                String path = str(arg, "path");
                Store.Node parent = store.byPath(parentOf(path));
                if (parent == null) {
                    conflict(call, "path/not_found/");
                } else if (store.child(parent.id, nameOf(path)) != null) {
                    conflict(call, "path/conflict/folder/");
                } else {
                    call.json(200, "{\"metadata\":" + meta(store.folder(parent.id, nameOf(path))) + "}");
                }
                break;
            }
            case "/2/files/move_v2": {
                Store.Node n = store.byPath(str(arg, "from_path"));
                String to = str(arg, "to_path");
                Store.Node parent = store.byPath(parentOf(to));
                if (n == null || parent == null) {
                    conflict(call, "from_lookup/not_found/");
                } else if (store.child(parent.id, nameOf(to)) != null) {
                    conflict(call, "to/conflict/");
                } else if (!store.move(n.id, parent.id)) {
                    conflict(call, "cant_move_folder_into_itself/");
                } else {
                    store.rename(n.id, nameOf(to));
                    call.json(200, "{\"metadata\":" + meta(n) + "}");
                }
                break;
            }
            case "/2/files/delete_v2": {
                Store.Node n = store.byPath(str(arg, "path"));
                if (n == null || n.id.equals(store.rootId)) {
                    conflict(call, "path_lookup/not_found/");
                } else {
                    String json = meta(n);
                    store.delete(n.id);
                    call.json(200, "{\"metadata\":" + json + "}");
                }
                break;
            }
            case "/2/sharing/create_shared_link_with_settings": {
                Store.Node n = store.byPath(str(arg, "path"));
                if (n == null) {
                    conflict(call, "path/not_found/");
                } else if (n.sharedLink != null) {
                    call.json(409, "{\"error_summary\":\"shared_link_already_exists/\",\"error\":{\".tag\":\"shared_link_already_exists\","
                            + "\"shared_link_already_exists\":{\"metadata\":" + link(n) + "}}}");
                } else {
                    n.sharedLink = "https://www.dropbox.com/s/" + n.id + "/" + n.name + "?dl=0";
                    call.json(200, link(n));
                }
                break;
            }
            case "/2/sharing/list_shared_links": {
                Store.Node n = store.byPath(str(arg, "path"));
                call.json(200, "{\"links\":[" + (n != null && n.sharedLink != null ? link(n) : "") + "],\"has_more\":false}");
                break;
            }
            case "/2/files/download": {
                Store.Node n = store.byPath(str(arg, "path"));
                if (n == null || n.folder) {
                    conflict(call, "path/not_found/");
                } else {
                    call.header("Dropbox-API-Result", meta(n));
                    call.content(n.data);
                }
                break;
            }
            case "/2/files/upload":
                if (uploadError != 0) {
                    call.json(uploadError, "{\"error_summary\":\"upload failed\"}");
                    break;
                }
                commit(call, str(arg, "path"), call.body, arg.has("autorename") && arg.get("autorename").getAsBoolean());
                break;
            case "/2/files/upload_session/start": {
                String id = UUID.randomUUID().toString();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(call.body, 0, call.body.length);
                sessions.put(id, data);
                call.json(200, "{\"session_id\":" + esc(id) + "}");
                break;
            }
            case "/2/files/upload_session/append_v2":
            case "/2/files/upload_session/finish": {
                JsonObject c = arg.getAsJsonObject("cursor");
                ByteArrayOutputStream data = sessions.get(str(c, "session_id"));
                if (data == null) {
                    conflict(call, "lookup_failed/not_found/");
                    return;
                }
                if (c.get("offset").getAsLong() != data.size()) {
                    call.json(409, "{\"error_summary\":\"lookup_failed/incorrect_offset/\",\"error\":{\".tag\":\"lookup_failed\","
                            + "\"lookup_failed\":{\".tag\":\"incorrect_offset\",\"correct_offset\":" + data.size() + "}}}");
                    return;
                }
                data.write(call.body, 0, call.body.length);
                if (p.endsWith("append_v2")) {
                    call.json(200, "null");
                } else {
                    sessions.remove(str(c, "session_id"));
                    JsonObject commit = arg.getAsJsonObject("commit");
                    commit(call, str(commit, "path"), data.toByteArray(),
                            commit.has("autorename") && commit.get("autorename").getAsBoolean());
                }
                break;
            }
            default:
                call.json(404, "{\"error_summary\":\"not_found\"}");
        }
    }

    private void commit(Call call, String path, byte[] data, boolean autorename) {
        Store.Node parent = store.byPath(parentOf(path));
        if (parent == null) {
            conflict(call, "path/not_found/");
            return;
        }
        String name = nameOf(path);
        String base = name;
        for (int i = 1; store.child(parent.id, name) != null; i++) {
            if (!autorename) {
                conflict(call, "path/conflict/file/");
                return;
            }
            int dot = base.lastIndexOf('.');
            name = dot > 0 ? base.substring(0, dot) + " (" + i + ")" + base.substring(dot) : base + " (" + i + ")";
        }
        call.json(200, meta(store.file(parent.id, name, data)));
    }

    private void page(Call call, String folder, int from, int limit) {
        List<Store.Node> all = store.children(folder);
        StringBuilder sb = new StringBuilder("{\"entries\":[");
        for (int i = from; i < Math.min(all.size(), from + limit); i++) {
            sb.append(i > from ? "," : "").append(meta(all.get(i)));
        }
        boolean more = from + limit < all.size();
        sb.append("],\"cursor\":").append(esc(folder + ":" + Math.min(all.size(), from + limit) + ":" + limit))
                .append(",\"has_more\":").append(more).append('}');
        call.json(200, sb.toString());
    }

    private String meta(Store.Node n) {
        StringBuilder sb = new StringBuilder("{\".tag\":\"").append(n.folder ? "folder" : "file").append('"')
                .append(",\"name\":").append(esc(n.name))
                .append(",\"id\":").append(esc("id:" + n.id))
                .append(",\"path_lower\":").append(esc(store.path(n).toLowerCase()))
                .append(",\"path_display\":").append(esc(store.path(n)));
        if (!n.folder) {
            sb.append(",\"server_modified\":").append(esc(iso(n.modified)))
                    .append(",\"client_modified\":").append(esc(iso(n.modified)))
                    .append(",\"size\":").append(n.data.length);
        }
        return sb.append('}').toString();
    }

    private String link(Store.Node n) {
        return "{\".tag\":\"" + (n.folder ? "folder" : "file") + "\",\"url\":" + esc(n.sharedLink) + ",\"name\":" + esc(n.name)
                + ",\"path_lower\":" + esc(store.path(n).toLowerCase()) + "}";
    }

    private void conflict(Call call, String summary) {
        call.json(409, "{\"error_summary\":" + esc(summary) + ",\"error\":{\".tag\":" + esc(summary.split("/")[0]) + "}}");
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
