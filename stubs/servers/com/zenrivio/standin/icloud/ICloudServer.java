// Stands in for iCloud Drive: Apple ID sign-in with two-factor (idmsa.apple.com signin and
// trusted-device security code), the account login and storage usage (setup.icloud.com), and the
// drive web services on the partition hosts the app names (p25-drivews, p28-drivews: list,
// create folders, delete; p25-docws: download tokens, upload and document update), all on one
// loopback port, from an Apple ID and files kept in memory.
package com.zenrivio.standin.icloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.standin.cloud.CloudStandIn;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ICloudServer extends CloudStandIn {
    private static final String ROOT = "FOLDER::com.apple.CloudDocs::root";
    public String password = "secret-pass";
    public boolean twoFactor = true;
    /** The code last shown on the account's trusted device. */
    public volatile String deviceCode;
    public final String dsid = "8765432101";
    private final Map<String, String> pendingSessions = new ConcurrentHashMap<>();
    private final Map<String, Boolean> sessionTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> webAuth = new ConcurrentHashMap<>();
    private final Map<String, String> downloads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> receipts = new ConcurrentHashMap<>();
    private final Map<String, String[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public String[] hosts() {
        return new String[]{"idmsa.apple.com", "setup.icloud.com", "p25-drivews.icloud.com", "p28-drivews.icloud.com",
                "p25-docws.icloud.com"};
    }

    @Override
    protected void handle(Call call) {
        String p = call.path;
        switch (p) {
            case "/appleauth/auth/signin":
                signIn(call);
                return;
            case "/appleauth/auth/verify/trusteddevice/securitycode":
                securityCode(call);
                return;
            case "/setup/ws/1/accountLogin": {
                JsonObject req = call.jsonBody();
                String token = req.has("dsWebAuthToken") && !req.get("dsWebAuthToken").isJsonNull()
                        ? req.get("dsWebAuthToken").getAsString() : null;
                if (token == null || sessionTokens.remove(token) == null) {
                    call.json(421, "{\"error\":\"Missing X-APPLE-WEBAUTH-TOKEN cookie\"}");
                    return;
                }
                String cookie = UUID.randomUUID().toString();
                webAuth.put(cookie, true);
                call.header("Set-Cookie", "X-APPLE-WEBAUTH-TOKEN=" + cookie + "; Path=/; HttpOnly");
                call.json(200, "{\"dsInfo\":{\"dsid\":" + esc(dsid) + ",\"aDsID\":" + esc(dsid) + ",\"appleId\":" + esc(email)
                        + ",\"locale\":\"en_US\",\"countryCode\":\"USA\",\"locked\":false},\"webservices\":{\"drivews\":{\"url\":"
                        + "\"https://p25-drivews.icloud.com:443\",\"status\":\"active\"},\"docws\":{\"url\":"
                        + "\"https://p25-docws.icloud.com:443\",\"status\":\"active\"}}}");
                return;
            }
            default:
                break;
        }
        if (p.startsWith("/dl/")) {
            Store.Node n = store.get(downloads.get(p.substring(4)));
            if (n == null) {
                call.json(404, "{\"error\":\"expired\"}");
            } else {
                call.content(n.data);
            }
            return;
        }
        if (p.startsWith("/upload-content/")) {
            String[] u = uploads.get(p.substring("/upload-content/".length()));
            if (u == null) {
                call.json(404, "{\"error\":\"no such upload\"}");
                return;
            }
            if (uploadError != 0) {
                call.json(uploadError, "{\"error\":\"upload failed\"}");
                return;
            }
            String receipt = UUID.randomUUID().toString();
            receipts.put(receipt, call.body);
            String sum = checksum(call.body);
            call.json(200, "{\"singleFile\":{\"referenceChecksum\":" + esc(sum) + ",\"fileChecksum\":" + esc(sum)
                    + ",\"wrappingKey\":\"wk\",\"receipt\":" + esc(receipt) + ",\"size\":" + call.body.length + "}}");
            return;
        }
        if (!signedIn(call)) {
            return;
        }
        switch (p) {
            case "/setup/ws/1/storageUsageInfo":
                call.json(200, "{\"storageUsageInfo\":{\"compStorageInBytes\":0,\"usedStorageInBytes\":" + store.used()
                        + ",\"totalStorageInBytes\":" + store.quota + ",\"commerceStorageInBytes\":0}}");
                break;
            case "/retrieveItemDetailsInFolders": {
                JsonArray req = JsonParser.parseString(call.text()).getAsJsonArray();
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < req.size(); i++) {
                    Store.Node f = node(req.get(i).getAsJsonObject().get("drivewsid").getAsString());
                    if (i > 0) {
                        sb.append(',');
                    }
                    if (f == null || !f.folder) {
                        sb.append("{\"drivewsid\":").append(req.get(i).getAsJsonObject().get("drivewsid")).append(",\"status\":\"NOT_FOUND\"}");
                        continue;
                    }
                    String self = item(f);
                    sb.append(self, 0, self.length() - 1).append(",\"numberOfItems\":").append(store.children(f.id).size())
                            .append(",\"items\":[");
                    boolean first = true;
                    for (Store.Node c : store.children(f.id)) {
                        sb.append(first ? "" : ",").append(item(c));
                        first = false;
                    }
                    sb.append("]}");
                }
                call.json(200, sb.append(']').toString());
                break;
            }
            case "/createFolders": {
                JsonObject req = call.jsonBody();
                Store.Node parent = node(req.get("destinationDrivewsId").getAsString());
                if (parent == null || !parent.folder) {
                    call.json(404, "{\"error\":\"NOT_FOUND\"}");
                    return;
                }
                StringBuilder sb = new StringBuilder("{\"destinationDrivewsId\":").append(esc(drivewsid(parent))).append(",\"folders\":[");
                JsonArray folders = req.getAsJsonArray("folders");
                for (int i = 0; i < folders.size(); i++) {
                    sb.append(i > 0 ? "," : "").append(item(store.folder(parent.id, folders.get(i).getAsJsonObject().get("name").getAsString())));
                }
                call.json(200, sb.append("]}").toString());
                break;
            }
            case "/deleteItems": {
                JsonArray items = call.jsonBody().getAsJsonArray("items");
                StringBuilder sb = new StringBuilder("{\"items\":[");
                for (int i = 0; i < items.size(); i++) {
                    JsonObject it = items.get(i).getAsJsonObject();
                    Store.Node n = node(it.get("drivewsid").getAsString());
                    String etag = it.has("etag") && !it.get("etag").isJsonNull() ? it.get("etag").getAsString() : null;
                    String status = n == null ? "NOT_FOUND" : etag != null && !etag.equals(etag(n)) ? "ETAG_CONFLICT" : "OK";
                    if (status.equals("OK")) {
                        store.delete(n.id);
                    }
                    sb.append(i > 0 ? "," : "").append("{\"drivewsid\":").append(it.get("drivewsid")).append(",\"status\":\"")
                            .append(status).append("\"}");
                }
                call.json(200, sb.append("]}").toString());
                break;
            }
            case "/ws/com.apple.CloudDocs/download/by_id": {
                Store.Node n = store.get(call.query.get("document_id"));
                if (n == null || n.folder) {
                    call.json(404, "{\"error\":\"NOT_FOUND\"}");
                    return;
                }
                String key = UUID.randomUUID().toString();
                downloads.put(key, n.id);
                call.json(200, "{\"document_id\":" + esc(n.id) + ",\"double_etag\":" + esc(n.id + "::" + etag(n))
                        + ",\"data_token\":{\"url\":" + esc(base() + "/dl/" + key) + "}}");
                break;
            }
            case "/ws/com.apple.CloudDocs/upload/web": {
                JsonObject req = call.jsonBody();
                String documentId = UUID.randomUUID().toString();
                uploads.put(documentId, new String[]{req.get("filename").getAsString()});
                call.json(200, "[{\"document_id\":" + esc(documentId) + ",\"url\":" + esc(base() + "/upload-content/" + documentId) + "}]");
                break;
            }
            case "/ws/com.apple.CloudDocs/update/documents": {
                JsonObject req = call.jsonBody();
                String documentId = req.get("document_id").getAsString();
                byte[] data = receipts.remove(req.getAsJsonObject("data").get("receipt").getAsString());
                if (uploads.remove(documentId) == null || data == null) {
                    call.json(400, "{\"error\":\"unknown receipt\"}");
                    return;
                }
                JsonObject path = req.getAsJsonObject("path");
                String start = path.get("starting_document_id").getAsString();
                if (start.startsWith("{")) {
                    JsonElement doc = JsonParser.parseString(start).getAsJsonObject().get("docwsid");
                    start = doc == null ? "root" : doc.getAsString();
                }
                Store.Node parent = store.get("root".equals(start) ? store.rootId : start);
                if (parent == null || !parent.folder) {
                    call.json(404, "{\"error\":\"NOT_FOUND\"}");
                    return;
                }
                String name = path.get("path").getAsString();
                Store.Node n = store.file(parent.id, name, data);
                call.json(200, "{\"results\":[{\"status\":\"OK\",\"document\":{\"document_id\":" + esc(n.id) + ",\"parent_id\":"
                        + esc(drivewsid(parent)) + ",\"name\":" + esc(name) + ",\"type\":\"FILE\",\"deleted\":false,\"mtime\":"
                        + n.modified + ",\"btime\":" + n.created + ",\"etag\":" + esc(etag(n)) + ",\"size\":" + data.length + "}}]}");
                break;
            }
            default:
                call.json(404, "{\"error\":\"NOT_FOUND\"}");
        }
    }

    private void signIn(Call call) {
        JsonObject req = call.jsonBody();
        if (!email.equals(req.get("accountName").getAsString()) || !password.equals(req.get("password").getAsString())) {
            call.json(401, "{\"serviceErrors\":[{\"code\":\"-20101\",\"message\":\"Your Apple ID or password was incorrect.\"}]}");
            return;
        }
        String sessionId = UUID.randomUUID().toString();
        String scnt = UUID.randomUUID().toString().replace("-", "");
        call.header("X-Apple-ID-Session-Id", sessionId);
        call.header("scnt", scnt);
        if (twoFactor) {
            deviceCode = String.format("%06d", random.nextInt(1_000_000));
            pendingSessions.put(sessionId, scnt);
            call.json(409, "{\"authType\":\"hsa2\"}");
            return;
        }
        call.header("X-Apple-Session-Token", newSessionToken());
        call.json(200, "{\"authType\":\"non-sa\"}");
    }

    private void securityCode(Call call) {
        String sessionId = call.header("X-Apple-ID-Session-Id");
        String scnt = sessionId == null ? null : pendingSessions.get(sessionId);
        if (scnt == null || !scnt.equals(call.header("scnt"))) {
            call.json(401, "{\"serviceErrors\":[{\"code\":\"-20101\",\"message\":\"Session expired.\"}]}");
            return;
        }
        JsonObject code = call.jsonBody().getAsJsonObject("securityCode");
        if (code == null || deviceCode == null || !deviceCode.equals(code.get("code").getAsString())) {
            call.json(400, "{\"service_errors\":[{\"code\":\"-21669\",\"message\":\"Incorrect verification code.\"}]}");
            return;
        }
        pendingSessions.remove(sessionId);
        deviceCode = null;
        call.header("X-Apple-Session-Token", newSessionToken());
        call.bytes(204, new byte[0]);
    }

    private String newSessionToken() {
        String token = UUID.randomUUID().toString();
        sessionTokens.put(token, true);
        return token;
    }

    private boolean signedIn(Call call) {
        String cookies = call.header("Cookie");
        String askedDsid = call.query.get("dsid");
        if (cookies != null && (askedDsid == null || dsid.equals(askedDsid))) {
            for (String c : cookies.split(";\\s*")) {
                if (c.startsWith("X-APPLE-WEBAUTH-TOKEN=") && webAuth.containsKey(c.substring("X-APPLE-WEBAUTH-TOKEN=".length()))) {
                    return true;
                }
            }
        }
        call.json(421, "{\"error\":\"Authentication required\"}");
        return false;
    }

    private Store.Node node(String drivewsid) {
        if (ROOT.equals(drivewsid)) {
            return store.get(store.rootId);
        }
        int at = drivewsid.lastIndexOf("::");
        return at < 0 ? null : store.get(drivewsid.substring(at + 2));
    }

    private String drivewsid(Store.Node n) {
        return n.id.equals(store.rootId) ? ROOT : (n.folder ? "FOLDER" : "FILE") + "::com.apple.CloudDocs::" + n.id;
    }

    private String etag(Store.Node n) {
        return Long.toString(n.modified, 36);
    }

    private String item(Store.Node n) {
        String name = n.name;
        String extension = null;
        int dot = name.lastIndexOf('.');
        if (!n.folder && dot > 0) {
            extension = name.substring(dot + 1);
            name = name.substring(0, dot);
        }
        StringBuilder sb = new StringBuilder("{\"drivewsid\":").append(esc(drivewsid(n)))
                .append(",\"docwsid\":").append(esc(n.id.equals(store.rootId) ? "root" : n.id))
                .append(",\"zone\":\"com.apple.CloudDocs\",\"etag\":").append(esc(etag(n)))
                .append(",\"name\":").append(esc(name))
                .append(",\"type\":\"").append(n.folder ? "FOLDER" : "FILE").append('"')
                .append(",\"dateCreated\":").append(esc(iso(n.created)));
        if (n.parent != null) {
            sb.append(",\"parentId\":").append(esc(drivewsid(store.get(n.parent))));
        }
        if (extension != null) {
            sb.append(",\"extension\":").append(esc(extension));
        }
        if (!n.folder) {
            sb.append(",\"size\":").append(n.data.length);
        }
        return sb.append('}').toString();
    }

    private static String checksum(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
