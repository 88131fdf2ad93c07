package com.fensatro.hdclass.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud service: the JSON HTTP API of ApiService on 127.0.0.1 at a free port.
 * It keeps students (passwords as PasswordEncryptor sends them), tokens, avatars, homework with
 * its answers and messages, the app version and its file in memory, and answers each path of
 * ApiService, as written there, from what it holds. Replies carry "result" (1 success, 2 token
 * expired, 0 failure) and "msg". Uploaded and seeded files are served at /files/{id}, uploads
 * with the content type that they came with.
 */
public class CloudServer {
    private static final String ROLE_STUDENT = "0";
    private static final String ROLE_TEACHER = "1";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> students = new ConcurrentHashMap<>();   // by studentId
    private final Map<String, String> passwords = new ConcurrentHashMap<>();      // studentId -> hash
    private final Map<String, String> loginNames = new ConcurrentHashMap<>();     // loginName -> studentId
    private final Map<String, String> tokens = new ConcurrentHashMap<>();         // token -> studentId
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();     // as uploaded
    private final Map<String, JsonObject> homework = new LinkedHashMap<>();       // by answerId
    private final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    private final JsonObject version = new JsonObject();
    private int nextId = 1;

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        setVersion("0.0.1", false, "", new byte[0]);
        server.start();
    }

    /** The address to enter on the service settings screen. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private String putFile(byte[] data) {
        return putFile(data, "application/octet-stream");
    }

    private String putFile(byte[] data, String type) {
        String id = newId();
        files.put(id, data);
        fileTypes.put(id, type);
        return url() + "files/" + id;
    }

    /** passwordHash is what PasswordEncryptor makes of the password. Returns the studentId. */
    public String addStudent(String loginName, String passwordHash, String name, String className, String gender) {
        String id = newId();
        JsonObject s = new JsonObject();
        s.addProperty("studentId", id);
        s.addProperty("studentName", name);
        s.addProperty("className", className);
        s.addProperty("gender", gender);
        s.addProperty("headImg", "");
        students.put(id, s);
        passwords.put(id, passwordHash);
        loginNames.put(loginName, id);
        return id;
    }

    public String getPasswordHash(String studentId) {
        return passwords.get(studentId);
    }

    public byte[] getFile(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** The content type that the file was uploaded (and is served) with. */
    public String getFileType(String url) {
        return fileTypes.get(url.substring(url.lastIndexOf('/') + 1));
    }

    public String getHeadImg(String studentId) {
        return students.get(studentId).get("headImg").getAsString();
    }

    public void expireTokens() {
        tokens.clear();
    }

    public void setVersion(String vnum, boolean force, String remark, byte[] apk) {
        version.addProperty("vnum", vnum);
        version.addProperty("force", force ? "1" : "0");
        version.addProperty("reMark", remark);
        version.addProperty("inaddress", putFile(apk));
    }

    /** A teacher's task for one student, unanswered. Returns its answerId. */
    public synchronized String addHomework(String studentId, String subjectName, String teacherName,
                                           String answerType, byte[] taskImage) {
        String answerId = newId();
        long now = System.currentTimeMillis();
        JsonObject h = new JsonObject();
        h.addProperty("answerId", answerId);
        h.addProperty("studentId", studentId);
        h.addProperty("className", students.get(studentId).get("className").getAsString());
        h.addProperty("subjectName", subjectName);
        h.addProperty("teacherName", teacherName);
        h.addProperty("answerType", answerType);
        h.addProperty("createTime", String.valueOf(now));
        h.addProperty("lastTime", String.valueOf(now));
        h.addProperty("tsTatus", "0");
        h.addProperty("result", "");
        h.addProperty("isBack", "0");
        h.addProperty("isRead", "0");
        h.addProperty("signature", "");
        h.addProperty("msgCount", "0");
        JsonArray content = new JsonArray();
        if (taskImage != null) {
            JsonObject image = new JsonObject();
            image.addProperty("imgUrl", putFile(taskImage));
            content.add(image);
        }
        h.add("contentList", content);
        h.add("answerList", new JsonArray());
        homework.put(answerId, h);
        messages.put(answerId, new ArrayList<>());
        return answerId;
    }

    /** The teacher marks an answer: result "0" right, "1" wrong, "2" read; isBack "1" hands it back. */
    public synchronized void markHomework(String answerId, String result, boolean isBack) {
        JsonObject h = homework.get(answerId);
        h.addProperty("tsTatus", "2");
        h.addProperty("result", result);
        h.addProperty("isBack", isBack ? "1" : "0");
    }

    public synchronized void addTeacherMessage(String answerId, String content) {
        JsonObject h = homework.get(answerId);
        addMessage(h, h.get("teacherName").getAsString(), ROLE_TEACHER, content);
    }

    public synchronized JsonObject getHomework(String answerId) {
        return homework.get(answerId).deepCopy();
    }

    private void addMessage(JsonObject h, String userName, String role, String content) {
        List<JsonObject> list = messages.get(h.get("answerId").getAsString());
        String time = String.valueOf(System.currentTimeMillis());
        JsonObject m = new JsonObject();
        m.addProperty("createTime", time);
        m.addProperty("content", content);
        m.addProperty("userName", userName);
        m.addProperty("roleType", role);
        list.add(m);
        h.addProperty("msgCount", String.valueOf(list.size()));
        h.addProperty("lastMsg", content);
        h.addProperty("lastMsgTime", time);
        h.addProperty("lastMsgName", userName);
        h.addProperty("lastMsgRole", role);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(exchange, 200, fileTypes.get(path.substring(7)), files.get(path.substring(7)));
                return;
            }
            reply = answer(path, exchange.getRequestHeaders().getFirst("token"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (RuntimeException e) {
            reply = fail(0, "bad request: " + e);
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String path, String token, String contentType, byte[] body) {
        if (path.equals("/Hdclass/Updata/SPadUp")) {
            JsonObject r = version.deepCopy();
            r.addProperty("result", 1);
            return r;
        }
        Map<String, Part> parts = contentType != null && contentType.startsWith("multipart/")
                ? parseMultipart(contentType, body) : null;
        JsonObject in = parts != null ? json(parts.get("userData").data)
                : body.length == 0 ? new JsonObject() : json(body);
        if (path.equals("/Hdclass/Login/StudentLogin")) {
            String id = loginNames.get(in.get("loginName").getAsString());
            if (id == null || !passwords.get(id).equals(in.get("password").getAsString())) {
                return fail(0, "Wrong user name or password");
            }
            String newToken = UUID.randomUUID().toString();
            tokens.put(newToken, id);
            JsonObject r = ok();
            r.addProperty("token", newToken);
            r.addProperty("studentId", id);
            return r;
        }
        String me = token == null ? null : tokens.get(token);
        if (!path.equals("/Hdclass/User/StudentInfo") && !path.equals("/Hdclass/user/ModifyPwd")
                && !path.equals("/Hdclass/user/ModifyAvatar") && !path.startsWith("/Hdclass/Task/")
                && !path.equals("/hdclass/Task/StudentDetail") && !path.equals("/hdclass/task/StudentMsgIndex")) {
            return null;
        }
        if (me == null) {
            return fail(2, "Signed in elsewhere or expired; sign in again");
        }
        String studentId = string(in, "studentId", string(in, "userId", me));
        if (!studentId.equals(me)) {
            return fail(0, "Not your account");
        }
        switch (path) {
            case "/Hdclass/User/StudentInfo": {
                JsonObject r = students.get(me).deepCopy();
                r.addProperty("result", 1);
                return r;
            }
            case "/Hdclass/user/ModifyPwd":
                if (!passwords.get(me).equals(string(in, "oldPwd", ""))) {
                    return fail(0, "The old password is wrong");
                }
                passwords.put(me, in.get("newPwd").getAsString());
                return ok();
            case "/Hdclass/user/ModifyAvatar": {
                String url = putFile(parts.get("data").data);
                students.get(me).addProperty("headImg", url);
                JsonObject r = ok();
                r.addProperty("data", url);
                return r;
            }
            case "/Hdclass/Task/StudentIndex":
                return taskIndex(me, in);
            case "/hdclass/Task/StudentDetail": {
                JsonObject h = homework.get(string(in, "taskId", ""));
                if (h == null || !h.get("studentId").getAsString().equals(me)) {
                    return fail(0, "No such homework");
                }
                h.addProperty("isRead", "1");
                JsonObject r = h.deepCopy();
                r.addProperty("result", 1);
                return r;
            }
            case "/Hdclass/Task/SubmitTask":
                return submitTask(me, in, parts);
            case "/Hdclass/Task/StudentSend": {
                JsonObject h = homework.get(string(in, "answerID", ""));
                if (h == null || !h.get("studentId").getAsString().equals(me)) {
                    return fail(0, "No such homework");
                }
                addMessage(h, students.get(me).get("studentName").getAsString(), ROLE_STUDENT, string(in, "content", ""));
                return ok();
            }
            case "/hdclass/task/StudentMsgIndex": {
                List<JsonObject> list = messages.get(string(in, "answerId", ""));
                if (list == null) {
                    return fail(0, "No such homework");
                }
                long after = Long.parseLong(string(in, "lastId", "0"));
                int count = Integer.parseInt(string(in, "count", "20"));
                JsonArray out = new JsonArray();
                for (JsonObject m : list) {
                    if (out.size() < count && Long.parseLong(m.get("createTime").getAsString()) > after) {
                        out.add(m);
                    }
                }
                JsonObject r = ok();
                r.add("msgList", out);
                return r;
            }
            default:
                return null;
        }
    }

    /** Newest first by lastTime; lastId "0" starts at the newest, else below that lastTime. */
    private JsonObject taskIndex(String me, JsonObject in) {
        long before = Long.parseLong(string(in, "lastId", "0"));
        int count = Integer.parseInt(string(in, "count", "10"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : homework.values()) {
            long t = Long.parseLong(h.get("lastTime").getAsString());
            if (h.get("studentId").getAsString().equals(me) && h.get("tsTatus").getAsString().equals(string(in, "tsTatus", "0"))
                    && (before == 0 || t < before)) {
                rows.add(h);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("lastTime").getAsLong(), a.get("lastTime").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject h : rows.subList(0, Math.min(count, rows.size()))) {
            JsonObject row = h.deepCopy();
            row.remove("contentList");
            row.remove("answerList");
            out.add(row);
        }
        JsonObject r = ok();
        r.add("taskList", out);
        return r;
    }

    /**
     * urlIdList names the earlier answer items ("|"-joined urlIds) that this submit replaces; each
     * "data" part becomes a new item (a text part is the answer text itself); "parentSign" is the
     * signature.
     */
    private JsonObject submitTask(String me, JsonObject in, Map<String, Part> parts) {
        JsonObject h = homework.get(string(in, "answerId", ""));
        if (h == null || !h.get("studentId").getAsString().equals(me)) {
            return fail(0, "No such homework");
        }
        JsonArray answers = h.getAsJsonArray("answerList");
        List<String> replaced = List.of(string(in, "urlIdList", "").split("\\|"));
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (replaced.contains(answers.get(i).getAsJsonObject().get("urlId").getAsString())) {
                answers.remove(i);
            }
        }
        JsonObject r = ok();
        JsonArray dataList = new JsonArray();
        for (Part part : parts.values()) {
            if (part.name.equals("parentSign")) {
                h.addProperty("signature", putFile(part.data));
                r.addProperty("parentSign", h.get("signature").getAsString());
            } else if (part.name.equals("data")) {
                String url = part.fileName == null ? new String(part.data, StandardCharsets.UTF_8) : putFile(part.data, part.type);
                JsonObject item = new JsonObject();
                item.addProperty("answerUrl", url);
                item.addProperty("urlId", newId());
                answers.add(item);
                JsonObject file = new JsonObject();
                file.addProperty("datatUrl", url);
                dataList.add(file);
            }
        }
        h.addProperty("tsTatus", "1");
        h.addProperty("isBack", "0");
        h.addProperty("lastTime", String.valueOf(System.currentTimeMillis()));
        r.add("dataList", dataList);
        return r;
    }

    private static final class Part {
        String name;
        String fileName;
        String type;
        byte[] data;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)Content-Type: *([^\r\n;]*)");

    /** Parts by name; parts of the same name (several "data" files) get "#n" after the first. */
    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        for (String chunk : text.split(Pattern.quote(boundary))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headerEnd);
            Part part = new Part();
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            part.name = name.find() ? name.group(1) : "";
            part.fileName = fileName.find() ? fileName.group(1) : null;
            Matcher type = TYPE.matcher(headers);
            part.type = type.find() ? type.group(1) : "application/octet-stream";
            part.data = chunk.substring(headerEnd + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String key = part.name;
            for (int n = 2; parts.containsKey(key); n++) {
                key = part.name + "#" + n;
            }
            parts.put(key, part);
        }
        return parts;
    }

    private JsonObject json(byte[] data) {
        return gson.fromJson(new String(data, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String string(JsonObject in, String key, String fallback) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : fallback;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("result", 1);
        r.addProperty("msg", "");
        return r;
    }

    private static JsonObject fail(int result, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("msg", msg);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
