// Stands in for the version check service (view.checkversion.CheckVersion, host app-service.example):
// POST /api/version/check with platform, version and lang (a form) answers the newest release
// published for that platform when it is newer than the caller's version, else 204.
package com.zenrivio.standin.version;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.zenrivio.standin.StandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VersionServer extends StandIn {
    public static final String HOST = "app-service.example";

    private static class Release {
        final String platform;
        final String version;
        final Map<String, String> notes;
        final String url;

        Release(String platform, String version, Map<String, String> notes, String url) {
            this.platform = platform;
            this.version = version;
            this.notes = notes;
            this.url = url;
        }
    }

    private final List<Release> releases = new ArrayList<>();
    /** The checks received: "platform version lang". */
    public final List<String> checks = new CopyOnWriteArrayList<>();

    public String startForApp() throws IOException {
        return startFor(HOST);
    }

    /** Publishes a release; notes maps a language code to what it changes ("en" is the fallback). */
    public synchronized void publish(String platform, String version, Map<String, String> notes, String url) {
        releases.add(new Release(platform, version, notes, url));
    }

    /** Withdraws every published release. */
    public synchronized void withdrawAll() {
        releases.clear();
    }

    /** Compares dotted version names numerically: 3.10.0 is newer than 3.9.2. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path) throws IOException {
        if (!(method.equals("POST") && path.equals("/api/version/check"))) {
            error(ex, 404, "not found", null, null);
            return;
        }
        Map<String, String> form = form(new String(bytes(ex), StandardCharsets.UTF_8));
        String platform = form.get("platform");
        String version = form.get("version");
        String lang = form.get("lang");
        checks.add(platform + " " + version + " " + lang);
        if (platform == null || version == null || version.isEmpty()) {
            error(ex, 422, "platform and version are required", "version", "required");
            return;
        }
        Release newest = null;
        for (Release r : releases) {
            if (r.platform.equals(platform) && (newest == null || compare(r.version, newest.version) > 0)) {
                newest = r;
            }
        }
        if (newest == null || compare(newest.version, version) <= 0) {
            send(ex, 204, new byte[0], "application/json");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("version", newest.version);
        String note = newest.notes.get(lang);
        o.addProperty("content", note != null ? note : newest.notes.get("en"));
        o.addProperty("url", newest.url);
        send(ex, 200, o.toString());
    }
}
