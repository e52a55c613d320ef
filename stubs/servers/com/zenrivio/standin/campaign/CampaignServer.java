// Stands in for the school campaign service (market.schoolmarket.SchoolMarketLogin and
// SchoolMarketing, share.SchoolMarketShareFile; hosts account.vendor.example, app.vendor.example and
// share.example): device accounts, login tokens, file upload and public shares, joining the campaign
// with a share, the ranking and the campaign status.
package com.zenrivio.standin.campaign;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.zenrivio.standin.StandIn;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CampaignServer extends StandIn {
    public static final String[] HOSTS = {"account.vendor.example", "app.vendor.example", "share.example"};

    private static class User {
        String uid;
        String email;
        String password;
    }

    private static class StoredFile {
        String id;
        String name;
        String hash;
        User owner;
        byte[] data;
    }

    private static class Share {
        String id;
        StoredFile file;
        int stars;
        int views;
    }

    private static class Entry {
        User user;
        Share share;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final List<Entry> entries = new ArrayList<>();
    private boolean open = true;
    private int next = 1;

    public String startForApp() throws IOException {
        return startFor(HOSTS);
    }

    /** Opens or closes the campaign (its status). */
    public synchronized void setOpen(boolean open) {
        this.open = open;
    }

    /** Someone gives a star to the share (the ranking orders by stars). */
    public synchronized void star(String shareId, int count) {
        Share s = shares.get(shareId);
        if (s != null) {
            s.stars += count;
        }
    }

    /** Another user joins with an image of their own; returns the share's id. */
    public synchronized String joinAs(String email, String fileName, byte[] data) {
        User u = new User();
        u.uid = String.valueOf(next++);
        u.email = email;
        users.put(email, u);
        StoredFile f = new StoredFile();
        f.id = "f" + next++;
        f.name = fileName;
        f.owner = u;
        f.data = data;
        files.put(f.id, f);
        Share s = new Share();
        s.id = "s" + next++;
        s.file = f;
        shares.put(s.id, s);
        Entry e = new Entry();
        e.user = u;
        e.share = s;
        entries.add(e);
        return s.id;
    }

    public synchronized boolean hasJoined(String email) {
        return entry(email) != null;
    }

    public synchronized int userCount() {
        return users.size();
    }

    private Entry entry(String email) {
        for (Entry e : entries) {
            if (e.user.email.equals(email)) {
                return e;
            }
        }
        return null;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject shareJson(Share s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("url", base() + "/s/" + s.id);
        o.addProperty("start", s.stars);
        o.addProperty("view", s.views);
        o.addProperty("is_public", true);
        JsonObject thumb = new JsonObject();
        thumb.addProperty("large", base() + "/files/" + s.file.id);
        thumb.addProperty("middle", base() + "/files/" + s.file.id);
        JsonObject file = new JsonObject();
        file.add("thumbnail", thumb);
        o.add("file", file);
        return o;
    }

    private List<Entry> ranked() {
        List<Entry> list = new ArrayList<>(entries);
        list.sort((a, b) -> Integer.compare(b.share.stars, a.share.stars));
        return list;
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path) throws IOException {
        if (method.equals("POST") && path.equals("/auth/register")) {
            JsonObject b = json(ex);
            String email = str(b, "email");
            String pw = str(b, "password");
            if (email == null || !email.contains("@") || pw == null || pw.isEmpty() || !pw.equals(str(b, "password_confirmation"))) {
                error(ex, 422, "The given data was invalid.", "email", "invalid");
                return;
            }
            if (users.containsKey(email)) {
                error(ex, 422, "The email has already been taken.", "email", "taken");
                return;
            }
            User u = new User();
            u.uid = String.valueOf(next++);
            u.email = email;
            u.password = pw;
            users.put(email, u);
            send(ex, 200, "{}");
            return;
        }
        if (method.equals("POST") && path.equals("/api/auth/login")) {
            JsonObject b = json(ex);
            User u = users.get(str(b, "email"));
            if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
                error(ex, 422, "These credentials do not match our records.", "email", "wrong");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, u);
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.uid);
            o.addProperty("email", u.email);
            o.addProperty("is_active", true);
            o.addProperty("token", token);
            send(ex, 200, o.toString());
            return;
        }
        if (method.equals("GET") && path.equals("/api/promotion001/status")) {
            JsonObject o = new JsonObject();
            o.addProperty("open", open);
            o.addProperty("entries", entries.size());
            send(ex, 200, o.toString());
            return;
        }
        if (method.equals("GET") && path.startsWith("/files/")) {
            StoredFile f = files.get(path.substring(7));
            if (f == null || f.data == null) {
                error(ex, 404, "not found", null, null);
            } else {
                send(ex, 200, f.data, "image/jpeg");
            }
            return;
        }
        if (method.equals("PUT") && path.startsWith("/upload/")) {
            StoredFile f = files.get(path.substring(8));
            byte[] data = bytes(ex);
            if (f == null || f.data != null) {
                error(ex, 404, "unknown upload", null, null);
                return;
            }
            if (f.hash != null && !f.hash.equalsIgnoreCase(sha1(data))) {
                error(ex, 422, "hash mismatch", "file", "hash mismatch");
                return;
            }
            f.data = data;
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("name", f.name);
            send(ex, 200, o.toString());
            return;
        }
        User me = tokens.get(bearer(ex));
        if (me == null) {
            error(ex, 401, "Unauthenticated.", "auth", "Unauthenticated.");
            return;
        }
        switch (method + " " + path) {
            case "POST /api/file": {
                JsonObject b = json(ex);
                StoredFile f = new StoredFile();
                f.id = "f" + next++;
                f.name = str(b, "name");
                f.hash = str(b, "hash");
                f.owner = me;
                files.put(f.id, f);
                JsonObject o = new JsonObject();
                o.addProperty("upload_url", base() + "/upload/" + f.id);
                send(ex, 200, o.toString());
                return;
            }
            case "POST /api/share": {
                StoredFile f = files.get(str(json(ex), "file_id"));
                if (f == null || f.owner != me || f.data == null) {
                    error(ex, 422, "unknown file", "file_id", "unknown file");
                    return;
                }
                Share s = new Share();
                s.id = "s" + next++;
                s.file = f;
                shares.put(s.id, s);
                send(ex, 200, shareJson(s).toString());
                return;
            }
            case "GET /api/promotion001": {
                Entry e = entry(me.email);
                if (e == null) {
                    error(ex, 404, "not joined", null, null);
                    return;
                }
                e.share.views++;
                JsonObject o = new JsonObject();
                o.addProperty("ranking", String.valueOf(ranked().indexOf(e) + 1));
                o.add("share", shareJson(e.share));
                send(ex, 200, o.toString());
                return;
            }
            case "POST /api/promotion001": {
                JsonObject b = json(ex);
                Share s = shares.get(str(b, "share_id"));
                if (!open) {
                    error(ex, 403, "The campaign is closed.", null, null);
                    return;
                }
                if (s == null || s.file.owner != me) {
                    error(ex, 422, "unknown share", "share_id", "unknown share");
                    return;
                }
                if (entry(me.email) != null) {
                    error(ex, 422, "already joined", "email", "already joined");
                    return;
                }
                Entry e = new Entry();
                e.user = me;
                e.share = s;
                entries.add(e);
                send(ex, 200, "{}");
                return;
            }
            case "GET /api/promotion001/top": {
                JsonArray list = new JsonArray();
                int rank = 1;
                for (Entry e : ranked()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ranking", String.valueOf(rank++));
                    o.add("share", shareJson(e.share));
                    list.add(o);
                }
                send(ex, 200, list.toString());
                return;
            }
            default:
                error(ex, 404, "not found", null, null);
        }
    }
}
