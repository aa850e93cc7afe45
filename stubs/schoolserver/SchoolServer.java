/*
 * Stand-in for the school server (the SamimHub the app connects to) and for its activation endpoint
 * (the licence server), which are outside this project. It serves the protocol the app speaks from
 * its own store, loaded from a JSON data file and kept in memory, and pushes the changes fed to it
 * (POST /feed/<Method>) to the connected sessions. Runs on this machine only (127.0.0.1).
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The school server: ping, connect, invoke, long poll, feed and the (always refused) activation.
 */
public class SchoolServer {

    private static final Gson GSON = new Gson();
    private static final long POLL_WAIT_SECONDS = 20;

    /** One connected client: the parent it logged in as and the events waiting for it. */
    private static final class Session {
        final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<>();
        final JsonObject parent;
        Session(JsonObject parent) { this.parent = parent; }
    }

    private final JsonObject mStore;
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /** Loads the data file and starts listening on 127.0.0.1:port (0 = any free port). */
    public SchoolServer(File dataFile, int port) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            mStore = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/schoolserver/sample-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9095;
        SchoolServer server = new SchoolServer(dataFile, port);
        System.out.println("School server listening on http://127.0.0.1:" + server.getPort() + "/ (data " + dataFile + ")");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // region ROUTING
    private void route(HttpExchange exchange) throws IOException {
        // "//TestConnection/..." parses as an authority, so the raw target is used, slashes collapsed.
        URI uri = exchange.getRequestURI();
        String target = uri.getScheme() == null ? uri.toString() : uri.getRawPath();
        String path = target.replaceAll("[?#].*$", "").replaceAll("/+", "/");
        if (path.equalsIgnoreCase("/TestConnection/Ping.html")) {
            send(exchange, 200, "text/plain", "pong");
        } else if (path.equalsIgnoreCase("/SamimHub/connect")) {
            sendJson(exchange, 200, connect(readJson(exchange)));
        } else if (path.regionMatches(true, 0, "/SamimHub/invoke/", 0, 17)) {
            Session session = session(exchange);
            if (session != null) {
                JsonObject result = invoke(session, path.substring(17), readJson(exchange));
                sendJson(exchange, result == null ? 404 : 200, result == null
                        ? result(false, "متد ناشناخته: " + path.substring(17)) : result);
            }
        } else if (path.equalsIgnoreCase("/SamimHub/poll")) {
            Session session = session(exchange);
            if (session != null) {
                sendJson(exchange, 200, poll(session));
            }
        } else if (path.regionMatches(true, 0, "/feed/", 0, 6)) {
            try {
                feed(path.substring(6), readBody(exchange));
                sendJson(exchange, 200, result(true, ""));
            } catch (IllegalArgumentException e) {
                sendJson(exchange, 400, result(false, e.getMessage()));
            }
        } else if (path.equalsIgnoreCase("/api/Activation/Activate")) {
            JsonObject refused = new JsonObject();
            refused.addProperty("isSuccessful", false);
            refused.addProperty("message", "فعال‌سازی در حال حاضر امکان‌پذیر نیست. لطفاً با مدرسه تماس بگیرید.");
            sendJson(exchange, 200, refused);
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The session named by the Token header, or null after answering 401. */
    private Session session(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Token");
        Session session = token == null ? null : mSessions.get(token);
        if (session == null) {
            send(exchange, 401, "text/plain; charset=utf-8", "نشست نامعتبر است؛ دوباره وصل شوید.");
        }
        return session;
    }
    // endregion ROUTING

    // region CONNECT / INVOKE / POLL
    private JsonObject connect(JsonObject body) {
        String username = string(body, "username");
        String password = string(body, "password");
        JsonObject answer = new JsonObject();
        int issue = 0;
        String message = "";
        JsonObject parent = null;
        if (username.isEmpty() || password.isEmpty()) {
            issue = 2;
            message = "نام کاربری و رمز عبور وارد نشده است.";
        } else {
            // Parents are read only; feed never changes them.
            for (JsonElement e : mStore.getAsJsonArray("parents")) {
                JsonObject p = e.getAsJsonObject();
                if (username.equals(string(p, "username")) && password.equals(string(p, "password"))) {
                    parent = p;
                }
            }
            if (parent == null) {
                issue = 3;
                message = "نام کاربری یا رمز عبور اشتباه است.";
            } else if (compareVersions(string(body, "appVersion"), string(mStore, "minAppVersion")) < 0) {
                issue = 6;
                message = "این نسخه از برنامه دیگر پشتیبانی نمی‌شود؛ لطفاً برنامه را به‌روزرسانی کنید.";
            }
        }
        answer.addProperty("isAuthenticated", issue == 0);
        if (issue == 0) {
            String token = UUID.randomUUID().toString();
            mSessions.put(token, new Session(parent));
            answer.addProperty("token", token);
        }
        answer.addProperty("message", message);
        answer.addProperty("issue", issue);
        return answer;
    }

    /** The Result JSON of a Get method, or null for an unknown method. */
    private synchronized JsonObject invoke(Session session, String method, JsonObject body) {
        JsonObject result = result(true, "");
        if (method.equalsIgnoreCase("GetStudent")) {
            JsonArray students = new JsonArray();
            for (JsonElement e : mStore.getAsJsonArray("students")) {
                if (owns(session.parent, string(e.getAsJsonObject(), "guid"))) {
                    students.add(e);
                }
            }
            result.add("students", students);
            return result;
        }
        String[] table = {"GetLessonScore", "lessonScores", "lessonScoreDtos",
                "GetDiscipline", "disciplines", "disciplineDtos",
                "GetAbsent", "absents", "absentDtos",
                "GetPersuasive", "persuasives", "persuasiveActivityDtos",
                "GetWeeklySchedule", "weeklySchedules", "weeklyScheduleCarrierDto"};
        for (int i = 0; i < table.length; i += 3) {
            if (!method.equalsIgnoreCase(table[i])) {
                continue;
            }
            String studentGuid = string(body, "studentGuid");
            if (!owns(session.parent, studentGuid)) {
                return result(false, "این دانش‌آموز در فهرست فرزندان شما نیست.");
            }
            JsonArray records = new JsonArray();
            for (JsonElement e : mStore.getAsJsonArray(table[i + 1])) {
                if (studentGuid.equalsIgnoreCase(string(e.getAsJsonObject(), "studentGuid"))) {
                    records.add(e);
                }
            }
            result.addProperty("studentGuid", studentGuid);
            if (table[i + 2].equals("weeklyScheduleCarrierDto")) {
                JsonObject carrier = records.size() > 0 ? records.get(0).getAsJsonObject() : null;
                if (carrier == null) {
                    // No schedule stored: an empty one, so the client always gets its studentGuid.
                    carrier = new JsonObject();
                    carrier.addProperty("guid", UUID.randomUUID().toString());
                    carrier.addProperty("studentGuid", studentGuid);
                    carrier.add("weeklyScheduleItems", new JsonArray());
                }
                result.add(table[i + 2], carrier);
            } else {
                result.add(table[i + 2], records);
            }
            return result;
        }
        return null;
    }

    /** Waits up to 20 s for the first event, then hands over every event waiting. */
    private JsonArray poll(Session session) {
        JsonArray events = new JsonArray();
        try {
            JsonObject event = session.events.poll(POLL_WAIT_SECONDS, TimeUnit.SECONDS);
            while (event != null) {
                events.add(event);
                event = session.events.poll();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return events;
    }
    // endregion CONNECT / INVOKE / POLL

    // region FEED
    /**
     * Applies a change to the store and queues {method, data} for the sessions it concerns: those
     * whose parent owns data.studentGuid, or all of them for UpdateAppNotification and
     * VersionNotSupport. Throws IllegalArgumentException for an unknown method or a bad body.
     */
    public void feed(String method, String json) {
        JsonObject data;
        try {
            data = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("بدنه درخواست JSON معتبر نیست.");
        }
        boolean toAll = false;
        synchronized (this) {
            if (method.equals("UpdateAppNotification") || method.equals("VersionNotSupport")) {
                toAll = true;
            } else if (method.equals("UpdateWeeklySchedule")) {
                put("weeklySchedules", "studentGuid", data, true);
            } else {
                String[] kinds = {"LessonScore", "lessonScores", "Discipline", "disciplines",
                        "Absent", "absents", "PersuasiveActivity", "persuasives"};
                String key = null;
                for (int i = 0; i < kinds.length && key == null; i += 2) {
                    for (String action : new String[]{"Add", "Update", "Delete"}) {
                        if (method.equals(action + kinds[i])) {
                            key = kinds[i + 1];
                        }
                    }
                }
                if (key == null) {
                    throw new IllegalArgumentException("متد ناشناخته: " + method);
                }
                if (method.startsWith("Delete")) {
                    remove(key, string(data, "guid"));
                } else {
                    put(key, "guid", data, method.startsWith("Add"));
                }
            }
        }
        JsonObject event = new JsonObject();
        event.addProperty("method", method);
        event.add("data", data);
        String studentGuid = string(data, "studentGuid");
        for (Session session : mSessions.values()) {
            if (toAll || owns(session.parent, studentGuid)) {
                session.events.add(event);
            }
        }
    }

    /** Replaces the record of the array whose idField matches; appends it if none does and add is set. */
    private void put(String key, String idField, JsonObject record, boolean add) {
        JsonArray array = mStore.getAsJsonArray(key);
        String id = string(record, idField);
        for (int i = 0; i < array.size(); i++) {
            if (id.equalsIgnoreCase(string(array.get(i).getAsJsonObject(), idField))) {
                array.set(i, record);
                return;
            }
        }
        if (add) {
            array.add(record);
        }
    }

    private void remove(String key, String guid) {
        JsonArray array = mStore.getAsJsonArray(key);
        for (int i = array.size() - 1; i >= 0; i--) {
            if (guid.equalsIgnoreCase(string(array.get(i).getAsJsonObject(), "guid"))) {
                array.remove(i);
            }
        }
    }
    // endregion FEED

    // region HELPERS
    private static boolean owns(JsonObject parent, String studentGuid) {
        JsonArray students = parent.getAsJsonArray("students");
        if (students != null) {
            for (JsonElement e : students) {
                if (e.getAsString().equalsIgnoreCase(studentGuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? number(pa[i]) : 0, nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** A string member, or "" when it is missing or null. */
    private static String string(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject result(boolean successful, String baseMessage) {
        JsonObject result = new JsonObject();
        result.addProperty("isSuccessful", successful);
        result.addProperty("baseMessage", baseMessage);
        return result;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty or non-object body gives an empty object. */
    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(readBody(exchange));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
    // endregion HELPERS
}
