package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the learning portal's web server (the ".../index.php/<Controller>/<action>" hosts
 * the app posts to). It listens on 127.0.0.1, routes on the last two path segments, computes every
 * answer from a store seeded from stubs/portal/portal.json and the request, keeps profile updates,
 * uploads and notifications, and serves the files it names under /files/. The three licence
 * endpoints always refuse.
 */
public class PortalServer {

    private static final File DIR = new File("stubs/portal");

    private final HttpServer server;
    private final JSONObject store;
    private final Map<String, byte[]> uploadedFiles = new HashMap<>();
    private final List<JSONObject> uploads = new ArrayList<>();
    private final List<JSONObject> notifications = new ArrayList<>();

    private PortalServer(int port) throws IOException {
        try {
            store = new JSONObject(new String(Files.readAllBytes(new File(DIR, "portal.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad portal.json", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The User/sendNotification requests received, oldest first. */
    public synchronized List<JSONObject> notifications() {
        return new ArrayList<>(notifications);
    }

    /** The Test/uploadtest requests kept: their fields, plus "file", the name the file is served under. */
    public synchronized List<JSONObject> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The bytes of an uploaded file, by the name given in its upload's "file" field. */
    public synchronized byte[] uploadedFile(String name) {
        return uploadedFiles.get(name);
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Portal stand-in at " + portal.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        String[] segments = path.split("/");
        String route = segments.length < 2 ? path : segments[segments.length - 2] + "/" + segments[segments.length - 1];
        String host = exchange.getRequestHeaders().getFirst("Host");
        String files = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/files/";
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer;
        int code = 200;
        try {
            if (route.equals("Test/uploadtest")) {
                JSONObject result = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                code = result.optInt("status", 200);
                answer = result.toString();
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                answer = answer(route, text.isEmpty() ? new JSONObject() : new JSONObject(text), files).toString();
            }
        } catch (Exception e) {
            answer = "{\"success\":\"false\",\"message\":" + JSONObject.quote("Bad request: " + e) + "}";
        }
        send(exchange, code, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String route, JSONObject in, String files) throws Exception {
        JSONObject profile = find("profiles", "activation_code", in.optString("activation_code"));
        switch (route) {
            case "User/Verify_activation_code":
                return fail("Invalid activation code");
            case "User/signUp":
                return fail("Activation code is not valid");
            case "User/checkActivationCodeValidity":
                return fail("Activation code is not valid for this device");
            case "User/prfofile": {
                if (profile == null) return fail("No profile for this activation code");
                JSONObject school = find("schools", "id", profile.getString("school_id"));
                return ok().put("name", profile.getString("name")).put("email", profile.getString("email"))
                        .put("mobile", profile.getString("mobile")).put("school", school == null ? "" : school.getString("name"))
                        .put("dob", profile.getString("dob")).put("useraccess", profile.getString("useraccess"))
                        .put("schoollist", rows("schools", in, files, "", "id", "name"));
            }
            case "User/updateProfile":
                if (profile == null) return fail("No profile for this activation code");
                if (find("schools", "id", in.optString("school")) == null) return fail("School not found");
                profile.put("email", in.optString("email")).put("mobile", in.optString("mobile")).put("school_id", in.optString("school"));
                return ok().put("message", "Profile updated");
            case "Listing/getAllSubject": {
                JSONArray classList = new JSONArray();
                JSONArray classes = rows("classes", in, files, "school_id", "id", "name");
                for (int i = 0; i < classes.length(); i++) {
                    JSONObject cls = classes.getJSONObject(i);
                    JSONArray subjects = new JSONArray();
                    JSONArray found = rows("subjects", new JSONObject().put("class_id", cls.get("id")), files, "class_id", "id", "name");
                    for (int j = 0; j < found.length(); j++) {
                        subjects.put(new JSONObject().put("subject_id", found.getJSONObject(j).get("id")).put("subject_name", found.getJSONObject(j).get("name")));
                    }
                    classList.put(new JSONObject().put("class_id", cls.get("id")).put("class_name", cls.get("name")).put("subject_list", subjects));
                }
                return ok().put("classlist", classList);
            }
            case "Page/getslider":
                return ok().put("slider", rows("slider", in, files, "", "name", "image_url"));
            case "News/getnews": {
                JSONArray news = new JSONArray();
                for (int i = 0; i < store.getJSONArray("news").length(); i++) {
                    JSONObject item = store.getJSONArray("news").getJSONObject(i);
                    if (item.getString("user_type").equalsIgnoreCase(in.optString("user_type"))) {
                        news.put(new JSONObject().put("title", item.get("title")).put("description", item.get("description")));
                    }
                }
                return ok().put("newslist", news);
            }
            case "Test/getSchool":
                return ok().put("school_info", rows("schools", in, files, "", "id", "name"));
            case "Test/getClass":
                return ok().put("class_info", rows("classes", in, files, "school_id", "id", "name"));
            case "Test/getSubject":
                return ok().put("subject_info", rows("subjects", in, files, "class_id", "id", "name"));
            case "Test/getChapter":
                return ok().put("chapter_info", rows("chapters", in, files, "subject_id", "id", "name"));
            case "Test/getGroup":
                return ok().put("group_info", rows("groups", in, files, "school_id class_id subject_id", "id", "name"));
            case "Listing/getAllTest": {
                JSONArray tests = new JSONArray();
                for (int i = 0; i < store.getJSONArray("tests").length(); i++) {
                    JSONObject test = store.getJSONArray("tests").getJSONObject(i);
                    if (!matches(test, in, "school_id class_id subject_id")) continue;
                    JSONArray questions = new JSONArray();
                    for (int j = 0; j < test.getJSONArray("questions").length(); j++) {
                        JSONObject question = new JSONObject(test.getJSONArray("questions").getJSONObject(j).toString()).put("test_id", test.get("test_id"));
                        if (!question.optString("image").isEmpty()) question.put("image", files + question.getString("image"));
                        questions.put(question);
                    }
                    tests.put(new JSONObject().put("test_id", test.get("test_id")).put("test_name", test.get("test_name"))
                            .put("test_type", test.get("test_type")).put("questions", questions));
                }
                return ok().put("testlist", tests);
            }
            case "Listing/getAllBooks":
                return ok().put("booklist", rows("books", in, files, "school_id class_id subject_id", "book_id", "book_name", "book_url"));
            case "Listing/getAllVideos":
                return ok().put("videolist", rows("videos", in, files, "school_id class_id subject_id", "video_id", "video_name", "video_url"));
            case "User/sendNotification":
                notifications.add(in);
                return ok().put("message", "Notification sent");
            default:
                return fail("Unknown request: " + route);
        }
    }

    /** Keeps a multipart Test/uploadtest request of a known activation code; a book (type 1) or video (type 2) is then listed for its subject. */
    private JSONObject upload(String contentType, byte[] body) throws JSONException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return new JSONObject().put("success", false).put("message", "Not a multipart request");
        JSONObject fields = new JSONObject();
        String fileName = null;
        byte[] data = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fileName = file.group(1);
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (data == null) return new JSONObject().put("success", false).put("message", "No file received");
        // An unknown activation code is refused as unauthorized: HTTP 401 with a status and message.
        if (find("profiles", "activation_code", fields.optString("activation_code")) == null) {
            return new JSONObject().put("status", "401").put("message", "No profile for this activation code");
        }
        String stored = "upload" + (uploads.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploadedFiles.put(stored, data);
        uploads.add(fields.put("file", stored));
        String title = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        String type = fields.optString("upload_type_id");
        String table = type.equals("1") ? "books" : type.equals("2") ? "videos" : null;
        if (table != null) {
            String prefix = table.equals("books") ? "book" : "video";
            JSONArray list = store.getJSONArray(table);
            list.put(new JSONObject().put(prefix + "_id", String.valueOf(list.length() + 1)).put(prefix + "_name", title)
                    .put(prefix + "_url", stored).put("school_id", fields.optString("school_id"))
                    .put("class_id", fields.optString("class_id")).put("subject_id", fields.optString("subject_id")));
        }
        return new JSONObject().put("success", true).put("message", "File uploaded successfully");
    }

    /** The store's rows of a table whose filter keys (space separated) equal the request's, with the given keys; "*_url" values become file URLs. */
    private JSONArray rows(String table, JSONObject in, String files, String filter, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < store.getJSONArray(table).length(); i++) {
            JSONObject row = store.getJSONArray(table).getJSONObject(i);
            if (!matches(row, in, filter)) continue;
            JSONObject item = new JSONObject();
            for (String key : keys) item.put(key, key.endsWith("_url") ? files + row.getString(key) : row.getString(key));
            out.put(item);
        }
        return out;
    }

    private static boolean matches(JSONObject row, JSONObject in, String filter) {
        for (String key : filter.split(" ")) {
            if (!key.isEmpty() && !row.optString(key).equals(in.optString(key))) return false;
        }
        return true;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        for (int i = 0; i < store.getJSONArray(table).length(); i++) {
            if (store.getJSONArray(table).getJSONObject(i).optString(key).equals(value)) return store.getJSONArray(table).getJSONObject(i);
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", "true");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", "false").put("message", message);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data = uploadedFiles.get(name);
        File file = new File(DIR, name);
        if (data == null && !name.contains("/") && file.isFile()) data = Files.readAllBytes(file.toPath());
        if (data == null) {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 404, "text/plain", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, data);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
