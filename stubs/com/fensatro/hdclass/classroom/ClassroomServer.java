package com.fensatro.hdclass.classroom;

import com.fensatro.hdclass.api.air.ArchiveOuterClass.GetArchiveListReq;
import com.fensatro.hdclass.api.air.ArchiveOuterClass.GetArchiveListResp;
import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.air.StudentScreen.UploadSnapshotReq;
import com.fensatro.hdclass.api.user.StudentInfo.GetClassInfoResp;
import com.google.protobuf.MessageLite;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Stand-in for the teacher's classroom server, on 127.0.0.1 at a free port (or a given one, to
 * start again where a stopped one was).
 * - Discovery: advertise() registers "_hdclass._tcp" over mDNS with JmDNS bound to the loopback
 *   interface, TXT "className" (Base64 of the UTF-8 name) and "ip".
 * - HTTP: the POST paths of StudentApiService with protobuf bodies; each request is recorded with its
 *   Authorization header. user/getClassInfo answers the subject and teacher, air/archive/list pages
 *   the archives held (files at GET files/{id}), user/resumeScene pushes the running air play again,
 *   air/uploadSnapshot keeps the student's JPEG (lastSnapshot()), the others answer an empty message.
 * - Push: GET push stays open, and each push(event) writes the event to every open one as a
 *   length-delimited ClassEvent (take_snapshot and start_screen_share / stop SCREEN_SHARE ask for the
 *   student's screen). POST air/explain/update and air/review/update take the student's
 *   whiteboard operations (recorded like the rest).
 */
public class ClassroomServer {

    /** One request that the server got. */
    public static final class Received {
        public final String path;
        public final String authorization;
        public final byte[] body;

        Received(String path, String authorization, byte[] body) {
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private final String className;
    private final String subjectName;
    private final String teacherName;
    private final HttpServer server;
    private final List<OutputStream> pushStreams = new CopyOnWriteArrayList<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<GetArchiveListResp.Archive> archives = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String airPlayUrl;
    private volatile byte[] snapshot;
    private JmDNS jmdns;

    public ClassroomServer(String className, String subjectName, String teacherName, int port) throws IOException {
        this.className = className;
        this.subjectName = subjectName;
        this.teacherName = teacherName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers the class over mDNS on the loopback interface; it shows up after a few seconds. */
    public void advertise() throws IOException {
        jmdns = JmDNS.create(InetAddress.getLoopbackAddress(), "hdclass-teacher");
        Map<String, String> txt = new HashMap<>();
        txt.put("className", Base64.getEncoder().encodeToString(className.getBytes(StandardCharsets.UTF_8)));
        txt.put("ip", "127.0.0.1");
        jmdns.registerService(ServiceInfo.create("_hdclass._tcp.local.", "hdclass-" + port(), port(), 0, 0, txt));
    }

    /** Closes every connection, the push ones too. */
    public void stop() {
        if (jmdns != null) {
            final JmDNS closing = jmdns;
            jmdns = null;
            new Thread(() -> {
                try {
                    closing.close();
                } catch (IOException ignored) {
                }
            }).start();
        }
        for (OutputStream out : pushStreams) {
            closeQuietly(out);
        }
        pushStreams.clear();
        server.stop(0);
    }

    /** The number of open push connections. */
    public int clients() {
        return pushStreams.size();
    }

    public List<Received> received() {
        return received;
    }

    /** The JPEG of the last air/uploadSnapshot, or null. */
    public byte[] lastSnapshot() {
        return snapshot;
    }

    public synchronized void addArchive(String name, GetArchiveListResp.Archive.FileType type, byte[] content) {
        int id = archives.size() + 1;
        files.put("files/" + id, content);
        archives.add(GetArchiveListResp.Archive.newBuilder().setId(id).setName(name).setTeacherName(teacherName)
                .setUrl("files/" + id).setFileType(type)
                .setUploadTime(com.google.protobuf.Timestamp.newBuilder().setSeconds(System.currentTimeMillis() / 1000))
                .build());
    }

    /** Sends the event on every open push connection; a connection that fails is dropped. */
    public synchronized void push(ClassEvent event) {
        if (event.getEventCase() == ClassEvent.EventCase.START_AIR_PLAY) {
            airPlayUrl = event.getStartAirPlay();
        } else if (event.getEventCase() == ClassEvent.EventCase.STOP && event.getStop() == ClassEvent.Scene.AIR_PLAY) {
            airPlayUrl = null;
        }
        for (OutputStream out : pushStreams) {
            try {
                event.writeDelimitedTo(out);
                out.flush();
            } catch (IOException e) {
                pushStreams.remove(out);
                closeQuietly(out);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        received.add(new Received(path, exchange.getRequestHeaders().getFirst("Authorization"), body));
        if (path.equals("push")) {
            // Listed before the student sees the reply, so no event pushed after that is missed.
            synchronized (this) {
                exchange.sendResponseHeaders(200, 0);
                pushStreams.add(exchange.getResponseBody());
            }
            return;
        }
        MessageLite reply;
        switch (path) {
            case "user/getClassInfo":
                reply = GetClassInfoResp.newBuilder().setSubjectName(subjectName).setTeacherName(teacherName).build();
                break;
            case "air/archive/list":
                reply = listArchives(GetArchiveListReq.parseFrom(body));
                break;
            case "user/resumeScene":
                synchronized (this) {
                    if (airPlayUrl != null) {
                        push(ClassEvent.newBuilder().setStartAirPlay(airPlayUrl).build());
                    }
                }
                reply = com.google.protobuf.Empty.getDefaultInstance();
                break;
            case "air/uploadSnapshot":
                snapshot = UploadSnapshotReq.parseFrom(body).getImage().toByteArray();
                reply = com.google.protobuf.Empty.getDefaultInstance();
                break;
            case "user/joinGroup":
            case "quiz/handsup":
            case "quiz/submitQuiz":
            case "quiz/submitVote":
            case "air/explain/switchBoard":
            case "air/explain/update":
            case "air/review/update":
                reply = com.google.protobuf.Empty.getDefaultInstance();
                break;
            default:
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
        }
        send(exchange, 200, reply.toByteArray());
    }

    private synchronized GetArchiveListResp listArchives(GetArchiveListReq request) {
        GetArchiveListResp.Builder page = GetArchiveListResp.newBuilder().setTotalCount(archives.size());
        for (GetArchiveListResp.Archive archive : archives) {
            if (archive.getId() > request.getStartId() && page.getArchivesCount() < request.getCount()) {
                page.addArchives(archive);
            }
        }
        return page.build();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
