// Stands in for the media search and download service (model.airmedia.AirMediaModel, host
// video.example): POST /api/search {keyword,limit} finds the pages whose title holds the keyword,
// POST /api/download {webpageUrl} gives a page's title and its video files, and GET /files/NAME
// serves a file's bytes.
package com.zenrivio.standin.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.zenrivio.standin.StandIn;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MediaServer extends StandIn {
    public static final String HOST = "video.example";

    private static class Page {
        final String title;
        final Map<String, byte[]> videos = new LinkedHashMap<>();

        Page(String title) {
            this.title = title;
        }
    }

    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    public String startForApp() throws IOException {
        return startFor(HOST);
    }

    /** Adds a page with one video file; returns the page's address. */
    public synchronized String addVideo(String title, String fileName, byte[] content) {
        String pageUrl = base() + "/watch/" + (pages.size() + 1);
        Page page = new Page(title);
        page.videos.put(fileName, content);
        pages.put(pageUrl, page);
        files.put(fileName, content);
        return pageUrl;
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path) throws IOException {
        if (method.equals("GET") && path.startsWith("/files/")) {
            byte[] data = files.get(path.substring("/files/".length()));
            if (data == null) {
                error(ex, 404, "not found", null, null);
            } else {
                send(ex, 200, data, "video/mp4");
            }
            return;
        }
        if (method.equals("POST") && path.equals("/api/search")) {
            JsonObject body = json(ex);
            String keyword = str(body, "keyword");
            int limit = body.has("limit") ? body.get("limit").getAsInt() : 0;
            if (keyword == null || keyword.trim().isEmpty()) {
                error(ex, 422, "keyword is required", "keyword", "required");
                return;
            }
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Page> e : pages.entrySet()) {
                if (limit > 0 && items.size() >= limit) {
                    break;
                }
                if (e.getValue().title.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("webpageUrl", e.getKey());
                    item.addProperty("title", e.getValue().title);
                    items.add(item);
                }
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            send(ex, 200, o.toString());
            return;
        }
        if (method.equals("POST") && path.equals("/api/download")) {
            Page page = pages.get(str(json(ex), "webpageUrl"));
            if (page == null) {
                error(ex, 404, "unknown page", "webpageUrl", "unknown page");
                return;
            }
            JsonArray video = new JsonArray();
            for (Map.Entry<String, byte[]> v : page.videos.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("url", base() + "/files/" + v.getKey());
                item.addProperty("size", v.getValue().length);
                video.add(item);
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", page.title);
            o.add("video", video);
            send(ex, 200, o.toString());
            return;
        }
        error(ex, 404, "not found", null, null);
    }
}
