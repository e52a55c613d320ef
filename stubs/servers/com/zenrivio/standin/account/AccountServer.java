// Stands in for the account server (welbezo.basicmodel.UrlConfig, host accounts.service.example):
// register, log in, password mail, activation mail, third-party login and binding, profile, avatar
// and the usage log. Passwords are kept as the SHA-1 hex the app sends. Also plays the part of
// Google's and Facebook's token check: identityToken(...) issues the token the provider's SDK would
// hand the app, and oauth1/oauth2 accept only tokens issued so.
package com.zenrivio.standin.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.zenrivio.standin.StandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class AccountServer extends StandIn {
    public static final String HOST = "accounts.service.example";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final Pattern SHA1 = Pattern.compile("^[0-9a-f]{40}$");

    public static class Account {
        public String uid;
        public String email;
        public String password;
        public String nickname;
        public String country;
        public String avatar;
        public boolean active;
        public final Map<String, String> oauths = new LinkedHashMap<>();
        public final Map<String, byte[]> avatars = new LinkedHashMap<>();
    }

    /** A third-party identity as the provider's token check would return it. */
    public static class Identity {
        final String service;
        final String id;
        final String email;
        final String name;

        Identity(String service, String id, String email, String name) {
            this.service = service;
            this.id = id;
            this.email = email;
            this.name = name;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private final Map<String, Identity> identities = new LinkedHashMap<>();
    /** Mails the server sent: "kind to-address". */
    public final List<String> mails = new CopyOnWriteArrayList<>();
    /** Usage logs received, as JSON. */
    public final List<JsonObject> logs = new CopyOnWriteArrayList<>();
    private int nextUid = 1000;

    public String startForApp() throws IOException {
        return startFor(HOST);
    }

    /** Adds an account whose password is the given plain text (stored as its SHA-1, as the app sends it). */
    public synchronized Account addAccount(String email, String plainPassword, String nickname) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.email = email;
        a.password = plainPassword == null ? null : sha1(plainPassword);
        a.nickname = nickname;
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    /** Gives a session token to the account, as a login would. */
    public synchronized String tokenFor(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    /** The token a provider (google, facebook) would hand the app for this user. */
    public synchronized String identityToken(String service, String id, String email, String name) {
        String token = service + "." + UUID.randomUUID();
        identities.put(token, new Identity(service, id, email, name));
        return token;
    }

    public static String sha1(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path) throws IOException {
        if (path.startsWith("/avatar/") && method.equals("GET")) {
            String[] parts = path.split("/");
            Account a = parts.length > 3 ? byUid(parts[2]) : null;
            byte[] img = a == null ? null : a.avatars.get(parts[3]);
            if (img == null) {
                error(ex, 404, "not found", null, null);
            } else {
                send(ex, 200, img, "image/jpeg");
            }
            return;
        }
        switch (method + " " + path) {
            case "POST /api/auth/register": register(ex, json(ex)); return;
            case "POST /api/auth/login": login(ex, json(ex)); return;
            case "POST /api/auth/password": passwordMail(ex, json(ex)); return;
            case "POST /api/auth/oauth1": oauth1(ex, json(ex)); return;
            case "POST /api/auth/oauth2": oauth2(ex, json(ex)); return;
            default:
                break;
        }
        Account me = tokens.get(bearer(ex));
        if (me == null) {
            error(ex, 401, "Unauthenticated.", "auth", "Unauthenticated.");
            return;
        }
        switch (method + " " + path) {
            case "GET /api/auth/active":
                if (me.active) {
                    error(ex, 422, "already active", "email", "already active");
                } else {
                    mails.add("active " + me.email);
                    send(ex, 200, "{}");
                }
                return;
            case "POST /api/auth/email": changeEmail(ex, me, json(ex)); return;
            case "DELETE /api/auth/oauth": unbind(ex, me, json(ex)); return;
            case "GET /api/user": send(ex, 200, profile(me, null).toString()); return;
            case "PATCH /api/user": patchUser(ex, me, json(ex)); return;
            case "PATCH /api/user/password": changePassword(ex, me, json(ex)); return;
            case "POST /api/user/avatar": avatar(ex, me); return;
            case "POST /api/log": log(ex, json(ex)); return;
            default:
                error(ex, 404, "not found", null, null);
        }
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject profile(Account a, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("email", a.email);
        o.addProperty("nickname", a.nickname);
        o.addProperty("country", a.country);
        o.addProperty("avatar", a.avatar);
        o.addProperty("lang", "en");
        o.addProperty("is_active", a.active);
        o.addProperty("is_disable", false);
        o.addProperty("is_password", a.password != null);
        JsonArray oauths = new JsonArray();
        for (Map.Entry<String, String> e : a.oauths.entrySet()) {
            JsonObject oa = new JsonObject();
            oa.addProperty("service", e.getKey());
            oa.addProperty("oauth_id", e.getValue());
            oauths.add(oa);
        }
        o.add("oauths", oauths);
        if (token != null) {
            o.addProperty("token", token);
        }
        return o;
    }

    /** Checks e-mail and the SHA-1 password pair; answers 422 and returns false when wrong. */
    private boolean checkNew(HttpExchange ex, String email, String pw, String confirm, boolean passwordNeeded) throws IOException {
        if (email == null || !EMAIL.matcher(email).matches()) {
            error(ex, 422, "The given data was invalid.", "email", "The email must be a valid email address.");
            return false;
        }
        if (passwordNeeded || (pw != null && !pw.isEmpty())) {
            if (pw == null || !SHA1.matcher(pw).matches()) {
                error(ex, 422, "The given data was invalid.", "password", "The password field is required.");
                return false;
            }
            if (!pw.equals(confirm)) {
                error(ex, 422, "The given data was invalid.", "password", "The password confirmation does not match.");
                return false;
            }
        }
        return true;
    }

    private void register(HttpExchange ex, JsonObject body) throws IOException {
        String email = str(body, "email");
        if (!checkNew(ex, email, str(body, "password"), str(body, "password_confirmation"), true)) {
            return;
        }
        if (account(email) != null) {
            error(ex, 422, "The given data was invalid.", "email", "The email has already been taken.");
            return;
        }
        Account a = addAccount(email, null, email.substring(0, email.indexOf('@')));
        a.password = str(body, "password");
        mails.add("active " + email);
        send(ex, 200, profile(a, tokenFor(a)).toString());
    }

    private void login(HttpExchange ex, JsonObject body) throws IOException {
        Account a = account(str(body, "email"));
        String pw = str(body, "password");
        if (a == null || a.password == null || !a.password.equals(pw)) {
            error(ex, 422, "These credentials do not match our records.", "email", "These credentials do not match our records.");
            return;
        }
        send(ex, 200, profile(a, tokenFor(a)).toString());
    }

    private void passwordMail(HttpExchange ex, JsonObject body) throws IOException {
        Account a = account(str(body, "email"));
        if (a == null) {
            error(ex, 422, "We can't find a user with that e-mail address.", "email", "We can't find a user with that e-mail address.");
            return;
        }
        mails.add("password " + a.email);
        send(ex, 200, "{}");
    }

    private Account byOauth(String service, String id) {
        for (Account a : accounts.values()) {
            if (id.equals(a.oauths.get(service))) {
                return a;
            }
        }
        return null;
    }

    private void oauth1(HttpExchange ex, JsonObject body) throws IOException {
        Identity id = identities.get(str(body, "token"));
        if (id == null || !id.service.equals(str(body, "service"))) {
            error(ex, 400, "invalid third-party token", "auth", "invalid third-party token");
            return;
        }
        String own = bearer(ex);
        Account bound = byOauth(id.service, id.id);
        if (own != null) {
            Account me = tokens.get(own);
            if (me == null) {
                error(ex, 403, "Unauthenticated.", "auth", "Unauthenticated.");
                return;
            }
            if (bound != null && bound != me) {
                error(ex, 422, "This account is bound to another user.", "auth", "already bound");
                return;
            }
            me.oauths.put(id.service, id.id);
            send(ex, 200, profile(me, own).toString());
            return;
        }
        if (bound != null) {
            send(ex, 200, profile(bound, tokenFor(bound)).toString());
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Not bound yet.");
        o.addProperty("email", id.email);
        o.addProperty("nickname", id.name);
        send(ex, 401, o.toString());
    }

    private void oauth2(HttpExchange ex, JsonObject body) throws IOException {
        Identity id = identities.get(str(body, "token"));
        if (id == null || !id.service.equals(str(body, "service"))) {
            error(ex, 400, "invalid third-party token", "auth", "invalid third-party token");
            return;
        }
        String email = str(body, "email");
        String pw = str(body, "password");
        Account a = account(email);
        if (a != null) {
            if (a.password != null && !a.password.equals(pw)) {
                error(ex, 422, "These credentials do not match our records.", "password", "wrong password");
                return;
            }
        } else {
            if (!checkNew(ex, email, pw, str(body, "password_confirmation"), false)) {
                return;
            }
            a = addAccount(email, null, id.name);
            a.password = pw == null || pw.isEmpty() ? null : pw;
            a.active = email.equalsIgnoreCase(id.email);
        }
        a.oauths.put(id.service, id.id);
        send(ex, 200, profile(a, tokenFor(a)).toString());
    }

    private void unbind(HttpExchange ex, Account me, JsonObject body) throws IOException {
        String service = str(body, "service");
        String id = str(body, "oauth_id");
        if (service == null || id == null || !id.equals(me.oauths.get(service))) {
            error(ex, 404, "Not bound.", "auth", "not bound");
            return;
        }
        if (me.password == null && me.oauths.size() == 1) {
            error(ex, 422, "Set a password first.", "auth", "Set a password first.");
            return;
        }
        me.oauths.remove(service);
        send(ex, 200, profile(me, null).toString());
    }

    private void changeEmail(HttpExchange ex, Account me, JsonObject body) throws IOException {
        String email = str(body, "email");
        if (!checkNew(ex, email, null, null, false)) {
            return;
        }
        Account other = account(email);
        if (other != null && other != me) {
            error(ex, 422, "The email has already been taken.", "email", "The email has already been taken.");
            return;
        }
        accounts.remove(me.email.toLowerCase());
        me.email = email;
        me.active = false;
        accounts.put(email.toLowerCase(), me);
        mails.add("active " + email);
        send(ex, 200, profile(me, null).toString());
    }

    private void patchUser(HttpExchange ex, Account me, JsonObject body) throws IOException {
        if (body.has("nickname")) {
            String nick = str(body, "nickname");
            if (nick == null || nick.trim().isEmpty()) {
                error(ex, 422, "The nickname field is required.", "nickname", "required");
                return;
            }
            me.nickname = nick;
        }
        if (body.has("country")) {
            me.country = str(body, "country");
        }
        if (body.has("avatar")) {
            me.avatar = str(body, "avatar");
        }
        send(ex, 200, profile(me, null).toString());
    }

    private void changePassword(HttpExchange ex, Account me, JsonObject body) throws IOException {
        String old = str(body, "password_old");
        if (me.password != null && !me.password.equals(old)) {
            error(ex, 422, "The given data was invalid.", "auth", "Your email address or password is incorrect.");
            return;
        }
        String pw = str(body, "password");
        if (!checkNew(ex, me.email, pw, str(body, "password_confirmation"), true)) {
            return;
        }
        me.password = pw;
        List<String> drop = new ArrayList<>();
        for (Map.Entry<String, Account> e : tokens.entrySet()) {
            if (e.getValue() == me) {
                drop.add(e.getKey());
            }
        }
        drop.forEach(tokens::remove);
        send(ex, 200, "{}");
    }

    private void avatar(HttpExchange ex, Account me) throws IOException {
        byte[] img = bytes(ex);
        String name = ex.getRequestHeaders().getFirst("filename");
        if (img.length == 0 || img.length > 2 * 1024 * 1024 || name == null) {
            error(ex, 422, "The avatar must be an image of at most 2 MB.", "avatar", "invalid");
            return;
        }
        String file;
        try {
            file = new String(Base64.getDecoder().decode(name.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            file = name;
        }
        file = file.replaceAll("[^A-Za-z0-9._-]", "_");
        me.avatars.put(file, img);
        JsonObject o = new JsonObject();
        o.addProperty("url", base() + "/avatar/" + me.uid + "/" + file);
        send(ex, 200, o.toString());
    }

    private void log(HttpExchange ex, JsonObject body) throws IOException {
        if (!body.has("logs") || !body.get("logs").isJsonArray()) {
            error(ex, 422, "The logs field is required.", "logs", "required");
            return;
        }
        logs.add(body);
        send(ex, 200, "{}");
    }
}
