package com.fensatro.hdclass.student.clazz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.air.StudentScreen;
import com.fensatro.hdclass.api.quiz.Handsup;
import com.fensatro.hdclass.common.util.FileUtils;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.screen.ClassLifecycleHandler;
import com.fensatro.hdclass.student.screen.DefaultClassLifecycleHandler;
import com.fensatro.hdclass.student.screen.ScreenPublisherService;
import com.fensatro.hdclass.student.screen.ScreenshotObservable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import io.reactivex.schedulers.Schedulers;

/**
 * The class session: keeps the connection to the chosen classroom server, reconnects after a drop,
 * and hands each event that the teacher pushes to the screen that shows it. The push connection is
 * a long GET of "push" whose body is a stream of length-delimited ClassEvent messages.
 */
public class ClassService extends Service {

    public interface StateListener {
        void onGroupingStopped();

        void onQuizStopped();

        void onReviewStopped();

        void onHandsupReset();

        void onAirPlayStarted();

        void onAirPlayStopped();

        void onExplainStopped();

        void onVoteStopped();

        void onSessionUpdated(ConnectionInfo session);
    }

    public class LocalBinder extends Binder {
        public ClassService getService() {
            return ClassService.this;
        }
    }

    private static final String EXTRA_USER = "extra_user";
    private static final String SCREENS = "com.fensatro.hdclass.student.ui.clazz.";
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 2000;

    private final IBinder binder = new LocalBinder();
    private final List<StateListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build();
    private ClassLifecycleHandler lifecycleHandler = new DefaultClassLifecycleHandler();

    private StudentInfoBean user;
    private ConnectionInfo session;
    private StudentApi classApi;
    private Call pushCall;
    private int retries;

    private boolean quizActive;
    private boolean voting;
    private boolean grouping;
    private boolean explaining;
    private boolean reviewing;
    private Handsup.HandsupState handsupState;
    private String airPlayUrl;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (session != null && pushCall == null) {
                openSocket(ConnectionInfo.ConnectionState.RECONNECTING);
            }
        }
    };

    public static void start(Context context, StudentInfoBean user) {
        Intent intent = new Intent(context, ClassService.class);
        intent.putExtra(EXTRA_USER, user);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_USER)) {
            user = intent.getParcelableExtra(EXTRA_USER);
        }
        // The server chosen last time is connected again when the session starts.
        if (session == null) {
            ConnectionInfo saved = ConnectionInfo.load(this);
            if (saved != null) {
                connect(saved);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        closeSocket();
        super.onDestroy();
    }

    public void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public ConnectionInfo getSession() {
        return session;
    }

    /**
     * Null while not connected.
     */
    public StudentApi getClassApi() {
        return isConnected() ? classApi : null;
    }

    public String getSocketUrl() {
        return session == null ? null : "http://" + session.getHost() + ":" + session.getPort() + "/";
    }

    public void connect(ConnectionInfo info) {
        closeSocket();
        session = info;
        info.save(this);
        classApi = new StudentApi(getSocketUrl(), user == null ? null : user.token);
        retries = 0;
        openSocket(ConnectionInfo.ConnectionState.CONNECTING);
    }

    /**
     * Closes the connection and keeps the server for a later connect.
     */
    public void disconnectSocket() {
        closeSocket();
        if (session != null) {
            setState(ConnectionInfo.ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Closes the connection and forgets the server.
     */
    public void disconnect() {
        closeSocket();
        ConnectionInfo.clear(this);
        session = null;
        classApi = null;
        notifySessionUpdated();
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public boolean isAirPlaying() {
        return isConnected() && airPlayUrl != null;
    }

    public boolean isQuizActive() {
        return isConnected() && quizActive;
    }

    public boolean isVoting() {
        return isConnected() && voting;
    }

    public boolean isGrouping() {
        return isConnected() && grouping;
    }

    public boolean isExplaining() {
        return isConnected() && explaining;
    }

    public boolean isReviewing() {
        return isConnected() && reviewing;
    }

    public boolean isHandsupActive() {
        return isConnected() && handsupState != null;
    }

    public Handsup.HandsupState getHandsupState() {
        return handsupState;
    }

    public void sendExplainUpdate(byte[] data) {
        send("air/explain/update", data);
    }

    public void sendReviewData(byte[] data) {
        send("air/review/update", data);
    }

    private void send(String path, byte[] data) {
        if (!isConnected()) {
            return;
        }
        Request request = new Request.Builder().url(getSocketUrl() + path).header("Authorization", token())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Takes a screenshot through the screenshot service (which asks for consent the first time) and
     * sends the JPEG to the teacher. The file is read and sent on an io thread.
     */
    private void uploadSnapshot() {
        final StudentApi api = getClassApi();
        if (api == null) {
            return;
        }
        ScreenshotObservable.create(this).observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<StudentScreen.UploadSnapshotResp>>() {
                    @Override
                    public ObservableSource<StudentScreen.UploadSnapshotResp> apply(String path) throws Exception {
                        return api.uploadSnapshot(FileUtils.readBytes(new File(path)));
                    }
                })
                .subscribe(new Consumer<StudentScreen.UploadSnapshotResp>() {
                    @Override
                    public void accept(StudentScreen.UploadSnapshotResp resp) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // No screenshot or no upload: the teacher gets none.
                    }
                });
    }

    private String token() {
        return user == null || user.token == null ? "" : user.token;
    }

    private void openSocket(ConnectionInfo.ConnectionState state) {
        setState(state);
        Request request = new Request.Builder().url(getSocketUrl() + "push").header("Authorization", token()).build();
        final Call call = client.newCall(request);
        pushCall = call;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean opened = false;
                try (Response response = call.execute()) {
                    if (response.isSuccessful()) {
                        opened = true;
                        post(call, new Runnable() {
                            @Override
                            public void run() {
                                retries = 0;
                                setState(ConnectionInfo.ConnectionState.CONNECTED);
                            }
                        });
                        InputStream in = response.body().byteStream();
                        ClassEvent event;
                        while ((event = ClassEvent.parseDelimitedFrom(in)) != null) {
                            final ClassEvent received = event;
                            post(call, new Runnable() {
                                @Override
                                public void run() {
                                    onEvent(received);
                                }
                            });
                        }
                    }
                } catch (IOException ignored) {
                    // The connection failed or dropped.
                }
                final boolean wasOpen = opened;
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        onSocketClosed(wasOpen);
                    }
                });
            }
        }, "ClassService-push").start();
    }

    /**
     * Runs on the main thread, and only while call is still the current connection.
     */
    private void post(final Call call, final Runnable action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pushCall == call) {
                    action.run();
                }
            }
        });
    }

    private void onSocketClosed(boolean wasOpen) {
        pushCall = null;
        clearScenes();
        boolean reconnecting = session.getState() == ConnectionInfo.ConnectionState.RECONNECTING;
        if ((wasOpen || reconnecting) && retries < MAX_RETRIES) {
            retries++;
            setState(ConnectionInfo.ConnectionState.RECONNECTING);
            handler.postDelayed(reconnect, RETRY_DELAY_MS);
        } else {
            setState(wasOpen || reconnecting ? ConnectionInfo.ConnectionState.CONNECTION_LOST
                    : ConnectionInfo.ConnectionState.CONNECT_ERROR);
        }
    }

    private void closeSocket() {
        handler.removeCallbacks(reconnect);
        if (pushCall != null) {
            Call call = pushCall;
            pushCall = null;
            call.cancel();
        }
        clearScenes();
    }

    private void clearScenes() {
        quizActive = voting = grouping = explaining = reviewing = false;
        handsupState = null;
        airPlayUrl = null;
    }

    private void setState(ConnectionInfo.ConnectionState state) {
        session.setState(state);
        notifySessionUpdated();
    }

    private void notifySessionUpdated() {
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onSessionUpdated(session);
        }
    }

    /**
     * The screens are started by name, each with the extras that its start method reads.
     */
    private void startScreen(String name, Intent intent) {
        intent.setClassName(this, SCREENS + name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onEvent(ClassEvent event) {
        switch (event.getEventCase()) {
            case START_QUIZ:
                quizActive = true;
                startScreen("quiz.QuizActivity", new Intent().putExtra("extra_data", event.getStartQuiz().toByteArray()));
                break;
            case START_VOTE:
                voting = true;
                startScreen("VoteActivity", new Intent().putExtra("extra_data", event.getStartVote().toByteArray()));
                break;
            case START_GROUPING:
                grouping = true;
                startScreen("JoinGroupActivity", new Intent().putExtra("extra_data", event.getStartGrouping().toByteArray()));
                break;
            case HANDSUP:
                // A new round opens the hands-up screen; later states reach it as a session update.
                boolean newRound = handsupState == null;
                handsupState = event.getHandsup();
                if (newRound) {
                    startScreen("HandsupActivity", new Intent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                break;
            case START_EXPLAIN:
                explaining = true;
                startScreen("ExplainActivity", new Intent()
                        .putExtra("extra_image_uri", event.getStartExplain().getImageUrl())
                        .putExtra("extra_board_type", event.getStartExplain().getBoardTypeValue()));
                break;
            case START_REVIEW:
                reviewing = true;
                startScreen("ReviewActivity", new Intent().putExtra("extra_image_uri", event.getStartReview()));
                break;
            case SCREENSHOT:
                startScreen("ScreenshotViewerActivity", new Intent()
                        .putExtra("extra_title", event.getScreenshot().getTitle())
                        .putExtra("extra_image_uri", Uri.parse(event.getScreenshot().getImageUrl())));
                break;
            case START_AIR_PLAY:
                airPlayUrl = event.getStartAirPlay();
                startScreen("ScreenPlayerActivity", new Intent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("extra_url", airPlayUrl));
                for (StateListener listener : new ArrayList<>(listeners)) {
                    listener.onAirPlayStarted();
                }
                break;
            case STOP:
                onStop(event.getStop());
                break;
            case LOCK_SCREEN:
                lifecycleHandler.showLockScreen(this);
                break;
            case CLASS_OVER:
                lifecycleHandler.notifyClassOver(this);
                break;
            case TAKE_SNAPSHOT:
                uploadSnapshot();
                break;
            case START_SCREEN_SHARE:
                ScreenPublisherService.start(this, event.getStartScreenShare());
                break;
            default:
                break;
        }
        notifySessionUpdated();
    }

    private void onStop(ClassEvent.Scene scene) {
        switch (scene) {
            case QUIZ:
                quizActive = false;
                break;
            case VOTE:
                voting = false;
                break;
            case GROUPING:
                grouping = false;
                break;
            case HANDSUP:
                handsupState = null;
                break;
            case EXPLAIN:
                explaining = false;
                break;
            case REVIEW:
                reviewing = false;
                break;
            case AIR_PLAY:
                airPlayUrl = null;
                break;
            case SCREEN_SHARE:
                ScreenPublisherService.stop(this);
                break;
            default:
                break;
        }
        for (StateListener listener : new ArrayList<>(listeners)) {
            switch (scene) {
                case QUIZ:
                    listener.onQuizStopped();
                    break;
                case VOTE:
                    listener.onVoteStopped();
                    break;
                case GROUPING:
                    listener.onGroupingStopped();
                    break;
                case HANDSUP:
                    listener.onHandsupReset();
                    break;
                case EXPLAIN:
                    listener.onExplainStopped();
                    break;
                case REVIEW:
                    listener.onReviewStopped();
                    break;
                case AIR_PLAY:
                    listener.onAirPlayStopped();
                    break;
                default:
                    break;
            }
        }
    }
}
