// Stands in for the app's server (http://<CowConfig.Endpoint>/v1), which can't be had: a small
// in-memory HTTP server that answers every path the REST client calls, computed from the requests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

    private static class HttpError extends Exception {
        int code;
        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class User {
        String id, cellPhone, password, username, geo;
        List<String> roles = new ArrayList<String>();
    }

    /** A record a user sees: it belongs to owner and carries the journal id of its last change. */
    private abstract static class Record {
        String owner;
        long journalid;
        abstract Map<String, Object> toMap();
    }

    private static class Event extends Record {
        String id, title, note;
        Long startedAt, endedAt;
        boolean deleted;

        Map<String, Object> toMap() {
            return map("id", id, "title", title, "note", note, "startedAt", startedAt, "endedAt", endedAt,
                    "isDeleted", deleted, "journalid", journalid);
        }
    }

    private static class Message extends Record {
        String id, type, direction, fromUsername;
        int status;
        Map<String, Object> fromUser;

        Map<String, Object> toMap() {
            return map("id", id, "type", type, "direction", direction, "status", status,
                    "fromUsername", fromUsername, "fromUserinfos", Collections.singletonList(fromUser),
                    "journalid", journalid);
        }
    }

    /** The owner's record of another user; its profile and share relation are read when sent. */
    private class Friend extends Record {
        String other;
        boolean isFriend;

        Map<String, Object> toMap() {
            Map<String, Object> m = userMap(users.get(other));
            boolean to = shares.contains(owner + ">" + other);
            boolean from = shares.contains(other + ">" + owner);
            m.put("isFriend", isFriend);
            m.put("shareRelation", to && from ? "both" : to ? "to" : from ? "from" : "none");
            m.put("journalid", journalid);
            return m;
        }
    }

    private static class Upgrade {
        long version;
        File build;
    }

    private final Gson gson = new Gson();
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    private long journal = 0;
    private long ids = 0;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Event> events = new LinkedHashMap<String, Event>();
    private final Map<String, Message> messages = new LinkedHashMap<String, Message>();
    private final Map<String, Friend> friends = new LinkedHashMap<String, Friend>(); // owner/other
    private final Set<String> shares = new HashSet<String>();                     // sharer>viewer
    private final Map<String, Upgrade> upgrades = new HashMap<String, Upgrade>(); // by app id

    public StubServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void setUpgrade(String appId, long version, File build) {
        Upgrade u = new Upgrade();
        u.version = version;
        u.build = build;
        upgrades.put(appId, u);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 3) {
            stub.setUpgrade(args[1], Long.parseLong(args[2]), new File(args[3]));
        }
        stub.start();
        System.out.println("Listening on http://127.0.0.1:" + stub.getPort() + "/v1");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            String method = ex.getRequestMethod();
            List<String> path = new ArrayList<String>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (s.length() > 0) path.add(decode(s.replace("+", "%2B")));
            }
            if (path.isEmpty() || !path.get(0).equals("v1")) throw new HttpError(404, "not found");
            path.remove(0);
            if (method.equals("GET") && path.size() == 2 && path.get(0).equals("builds")) {
                File build = findBuild(path.get(1));
                if (build == null) throw new HttpError(404, "no such build");
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, build.length());
                Files.copy(build.toPath(), ex.getResponseBody());
                ex.getResponseBody().close();
                return;
            }
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                result = route(ex, method, path, query, body);
            }
        } catch (HttpError e) {
            status = e.code;
            result = map("code", e.code, "message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            result = map("code", 500, "message", e.toString());
        }
        byte[] bytes = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cow\"");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized File findBuild(String name) {
        for (Upgrade u : upgrades.values()) {
            if (u.build.getName().equals(name) && u.build.isFile()) return u.build;
        }
        return null;
    }

    /** A JSON object from key, value, key, value... */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (pair.length() == 0) continue;
            if (i < 0) map.put(decode(pair), "");
            else map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return map;
    }

    private static JsonObject parseJson(String body) throws HttpError {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException e) {
            // answered below
        }
        throw new HttpError(400, "a JSON object body is expected");
    }

    private static String str(JsonObject o, String key) throws HttpError {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new HttpError(400, key + " must be a string");
        return e.getAsString();
    }

    private static Long num(JsonObject o, String key) throws HttpError {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new HttpError(400, key + " must be a number");
        return e.getAsLong();
    }

    /** A number in the query, 0 when absent. */
    private static long longParam(Map<String, String> query, String name) throws HttpError {
        String s = query.get(name);
        try {
            return s == null || s.length() == 0 ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " must be a number");
        }
    }

    /** 24 hex characters that rise with creation: the time in milliseconds, then a counter. */
    private String newId() {
        return String.format("%013x%011x", System.currentTimeMillis(), ++ids);
    }

    private User authenticate(HttpExchange ex) throws HttpError {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
                int i = s.indexOf(':');
                User u = i < 0 ? null : byPhone(s.substring(0, i));
                if (u != null && u.password.equals(s.substring(i + 1))) return u;
            } catch (IllegalArgumentException e) {
                // not base64: refused below
            }
        }
        throw new HttpError(401, "bad or missing credentials");
    }

    // ---- routes ----
    private Object route(HttpExchange ex, String m, List<String> p, Map<String, String> query, String body)
            throws HttpError {
        int n = p.size();
        String r = n > 0 ? p.get(0) : "";
        if (m.equals("POST") && n == 1 && r.equals("users")) return register(parseForm(body));
        if (m.equals("GET") && n == 1 && r.equals("upgrade")) return upgrade(query);

        User me = authenticate(ex);
        if (r.equals("users")) {
            if (m.equals("PUT") && n == 1) return updateProfile(me, parseJson(body));
            if (m.equals("PUT") && n == 2 && p.get(1).equals("password")) return changePassword(me, parseJson(body));
            if (m.equals("GET") && n == 2) return userMap(findUser(p.get(1)));
        } else if (r.equals("events")) {
            if (m.equals("GET") && n == 1) return since(events.values(), me.id, longParam(query, "journalid"));
            if (m.equals("POST") && n == 1) return saveEvent(me, null, parseJson(body));
            if (m.equals("PUT") && n == 2) return saveEvent(me, p.get(1), parseJson(body));
            if (m.equals("DELETE") && n == 2) return deleteEvent(me, p.get(1));
        } else if (r.equals("sharers") && n == 3 && p.get(2).equals("events") && m.equals("GET")) {
            User sharer = users.get(p.get(1));
            if (sharer == null) throw new HttpError(404, "no such user");
            if (!shares.contains(sharer.id + ">" + me.id)) return new ArrayList<Object>();
            return since(events.values(), sharer.id, longParam(query, "journalid"));
        } else if (r.equals("friends")) {
            if (m.equals("GET") && n == 1) return since(friends.values(), me.id, longParam(query, "journalid"));
            if (n == 3 && p.get(2).equals("share") && (m.equals("PUT") || m.equals("DELETE"))) {
                Friend f = friends.get(me.id + "/" + p.get(1));
                if (f == null) throw new HttpError(404, "no such friend");
                setShare(me.id, f.other, m.equals("PUT"));
                return f.toMap();
            }
        } else if (r.equals("messages")) {
            if (m.equals("GET") && n == 1) return since(messages.values(), me.id, longParam(query, "journalid"));
            if (m.equals("POST") && n == 1) return sendMessage(me, parseForm(body));
            if (m.equals("PUT") && n == 4 && p.get(2).equals("action")) return answer(me, p.get(1), p.get(3));
        }
        throw new HttpError(404, "no such path: " + m + " /v1/" + String.join("/", p));
    }

    /** The owner's records changed after journalid, oldest change first. */
    private List<Map<String, Object>> since(Collection<? extends Record> all, String owner, long journalid) {
        List<Record> found = new ArrayList<Record>();
        for (Record rec : all) {
            if (rec.owner.equals(owner) && rec.journalid > journalid) found.add(rec);
        }
        Collections.sort(found, new Comparator<Record>() {
            public int compare(Record a, Record b) {
                return Long.compare(a.journalid, b.journalid);
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Record rec : found) list.add(rec.toMap());
        return list;
    }

    // ---- users ----
    private Map<String, Object> userMap(User u) {
        return map("id", u.id, "username", u.username, "cellPhone", u.cellPhone,
                "roles", new ArrayList<String>(u.roles), "geo", u.geo);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.cellPhone.equals(phone)) return u;
        }
        return null;
    }

    private User findUser(String s) throws HttpError {
        User u = byPhone(s);
        if (u != null) return u;
        for (User x : users.values()) {
            if (s.equals(x.username)) return x;
        }
        throw new HttpError(404, "no such user");
    }

    private Object register(Map<String, String> form) throws HttpError {
        String uid = form.get("uid");
        String pwd = form.get("pwd");
        if (uid == null || uid.length() == 0 || pwd == null || pwd.length() == 0) {
            throw new HttpError(400, "uid and pwd are required");
        }
        if (byPhone(uid) != null) throw new HttpError(409, "phone number already registered");
        User u = new User();
        u.id = newId();
        u.cellPhone = uid;
        u.password = pwd;
        users.put(u.id, u);
        return userMap(u);
    }

    private Object updateProfile(User me, JsonObject body) throws HttpError {
        if (body.has("username")) me.username = str(body, "username");
        if (body.has("geo")) me.geo = str(body, "geo");
        if (body.has("roles")) {
            List<String> roles = new ArrayList<String>();
            JsonElement e = body.get("roles");
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                for (int i = 0; i < a.size(); i++) roles.add(a.get(i).getAsString());
            } else if (!e.isJsonNull()) {
                throw new HttpError(400, "roles must be an array");
            }
            me.roles = roles;
        }
        // Other users' friend records show this profile, so their copies change too.
        for (Friend f : friends.values()) {
            if (f.other.equals(me.id)) f.journalid = ++journal;
        }
        return userMap(me);
    }

    private Object changePassword(User me, JsonObject body) throws HttpError {
        String oldPassword = str(body, "oldPassword");
        String newPassword = str(body, "newPassword");
        if (!me.password.equals(oldPassword)) throw new HttpError(400, "wrong old password");
        if (newPassword == null || newPassword.length() == 0) throw new HttpError(400, "newPassword is required");
        me.password = newPassword;
        return userMap(me);
    }

    // ---- events ----
    private Object saveEvent(User me, String id, JsonObject body) throws HttpError {
        Event e;
        if (id == null) {
            e = new Event();
            e.id = newId();
            e.owner = me.id;
            events.put(e.id, e);
        } else {
            e = events.get(id);
            if (e == null || !e.owner.equals(me.id)) throw new HttpError(404, "no such event");
        }
        if (id == null || body.has("title")) e.title = str(body, "title");
        if (id == null || body.has("note")) e.note = str(body, "note");
        if (id == null || body.has("startedAt")) e.startedAt = num(body, "startedAt");
        if (id == null || body.has("endedAt")) e.endedAt = num(body, "endedAt");
        e.journalid = ++journal;
        return e.toMap();
    }

    private Object deleteEvent(User me, String id) throws HttpError {
        Event e = events.get(id);
        if (e == null || !e.owner.equals(me.id)) throw new HttpError(404, "no such event");
        if (!e.deleted) {
            e.deleted = true;
            e.journalid = ++journal;
        }
        return e.toMap();
    }

    // ---- friends and sharing ----
    /** Makes sure both users hold a record of each other and marks both changed. */
    private void touchPair(String a, String b, boolean makeFriends) {
        String[][] pairs = {{a, b}, {b, a}};
        for (String[] pair : pairs) {
            Friend f = friends.get(pair[0] + "/" + pair[1]);
            if (f == null) {
                f = new Friend();
                f.owner = pair[0];
                f.other = pair[1];
                friends.put(f.owner + "/" + f.other, f);
            }
            if (makeFriends) f.isFriend = true;
            f.journalid = ++journal;
        }
    }

    private void setShare(String sharer, String viewer, boolean on) {
        String key = sharer + ">" + viewer;
        boolean changed = on ? shares.add(key) : shares.remove(key);
        if (changed) touchPair(sharer, viewer, false);
    }

    // ---- messages ----
    private Message newMessage(User from, String to, String type, String direction, int status) {
        Message msg = new Message();
        msg.id = newId();
        msg.owner = to;
        msg.type = type;
        msg.direction = direction;
        msg.status = status;
        msg.fromUsername = from.username;
        msg.fromUser = userMap(from);
        msg.journalid = ++journal;
        messages.put(msg.id, msg);
        return msg;
    }

    private Object sendMessage(User me, Map<String, String> form) throws HttpError {
        String to = form.get("to");
        String type = form.get("type");
        if (!"friend".equals(type) && !"share".equals(type)) throw new HttpError(400, "type must be friend or share");
        if (to == null || !users.containsKey(to)) throw new HttpError(404, "no such user");
        if (to.equals(me.id)) throw new HttpError(400, "cannot send a request to oneself");
        return newMessage(me, to, type, "req", 0).toMap();
    }

    private Object answer(User me, String id, String action) throws HttpError {
        Message msg = messages.get(id);
        if (msg == null || !msg.owner.equals(me.id)) throw new HttpError(404, "no such message");
        if (!action.equals("accept") && !action.equals("refuse")) throw new HttpError(400, "action must be accept or refuse");
        if (!msg.direction.equals("req") || msg.status != 0) throw new HttpError(400, "message is not a pending request");
        String sender = (String) msg.fromUser.get("id");
        msg.status = action.equals("accept") ? 1 : 2;
        msg.journalid = ++journal;
        if (msg.status == 1 && msg.type.equals("friend")) touchPair(me.id, sender, true);
        if (msg.status == 1 && msg.type.equals("share")) setShare(me.id, sender, true);
        newMessage(me, sender, msg.type, "ack", msg.status);
        return msg.toMap();
    }

    // ---- upgrade ----
    private Object upgrade(Map<String, String> query) throws HttpError {
        Upgrade u = upgrades.get(query.get("appid"));
        if (u == null || u.version <= longParam(query, "versionCode")) throw new HttpError(404, "no newer version");
        String name = URLEncoder.encode(u.build.getName(), StandardCharsets.UTF_8).replace("+", "%20");
        return map("version", u.version, "url", "http://127.0.0.1:" + getPort() + "/v1/builds/" + name);
    }
}
