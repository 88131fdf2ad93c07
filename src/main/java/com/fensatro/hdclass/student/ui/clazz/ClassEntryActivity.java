/*
 * Shows the student's home screen for class: the profile from the stored user, the current Wi-Fi
 * name, the class connection status and a button to resume air play. onCreate fills the profile
 * and starts the class service for the logged-in user. The base class then calls onServiceBound,
 * onSessionUpdated and onClassServiceDisconnected, and each call refreshes the status line and
 * starts or cancels the class-info request. A connectivity receiver, registered in onStart and
 * removed in onStop, keeps the Wi-Fi label current. onStop also cancels any class-info or resume
 * request still running.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.api.user.StudentInfo;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.StudentApi;
import com.fensatro.hdclass.student.data.UserSession;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ClassEntryActivity extends BaseClassActivity {

    /**
     * Each field holds the request in flight and is cleared when that request ends or is disposed;
     * the starter methods check it so only one request of each kind runs at a time.
     */
    private Disposable classInfoSubscription;
    private Disposable resumeSubscription;

    private TextView currentWifiView;
    private TextView connectionStatusView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView subjectView;
    private TextView teacherView;
    private TextView classView;
    private TextView schoolView;

    private Button resumeButton;

    /**
     * Reacts only to connectivity changes. The SSID is read only when the active network is Wi-Fi;
     * no network or any other network type shows the "none" label instead.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // On Android, getSSID returns the name wrapped in double quotes when it
                    // decodes as UTF-8, so parseSsid strips them before display.
                    String ssid = wifiManager.getConnectionInfo().getSSID();
                    ssid = parseSsid(ssid);
                    currentWifiView.setText(getString(R.string.format_current_wifi, ssid));
                } else {
                    currentWifiView.setText(getString(R.string.format_current_wifi, getString(R.string.current_wifi_none)));
                }
            }
        }
    };
    /**
     * Guards both directions: the receiver is registered at most once, and unregisterReceiver,
     * which throws for a receiver that is not registered, is only called after a matching
     * register.
     */
    private boolean receiverRegistered = false;

    private void registerConnectivityReceiver() {
        if (!receiverRegistered) {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    private void unregisterConnectivityReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Starts from the "no connection" text and replaces it only for a non-null session in one of
     * the listed states; any other state keeps the default text.
     */
    private void refreshConnectionStatus() {
        String status = getString(R.string.class_service_connection_none);
        ConnectionInfo session = getCurrentSession();
        if (session != null) {
            String name = session.getName();
            switch (session.getState()) {
                case CONNECTING:
                case RECONNECTING:
                    status = getString(R.string.class_service_connecting_to, name);
                    break;

                case CONNECTED:
                    status = getString(R.string.class_service_connected_to, name);
                    break;

                case CONNECTION_LOST:
                case CONNECT_ERROR:
                    status = getString(R.string.class_service_connection_failed_retry);
                    resumeButton.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
        connectionStatusView.setText(status);

        // On every refresh, button visibility follows the service's air-play state rather than the
        // session state.
        resumeButton.setVisibility(isAirPlaying() ? View.VISIBLE : View.GONE);
    }

    private void loadClassInfo() {
        // getClassApi may return null, for example before a service is bound, and in that case no
        // request is made.
        StudentApi api = getClassApi();
        // Only start a new request when no previous one is still running
        if (api != null && RxSchedulers.isDisposed(classInfoSubscription)) {
            classInfoSubscription = api.getClassInfo()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Consumer<StudentInfo.GetClassInfoResp>() {
                        @Override
                        public void accept(StudentInfo.GetClassInfoResp resp) throws Exception {
                            subjectView.setText(resp.getSubjectName());
                            teacherView.setText(resp.getTeacherName());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Clearing the field on error as well as on completion marks the
                            // request as finished, so a later session update or service bind can
                            // load the info again.
                            classInfoSubscription = null;
                            ApiErrors.handleError(ClassEntryActivity.this, throwable);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            classInfoSubscription = null;
                        }
                    });
        }
    }

    /**
     * Cancels any running class-info request so its callbacks no longer update the views; called
     * when the session is not connected, the service goes away or the screen stops.
     */
    private void disposeClassInfo() {
        RxSchedulers.dispose(classInfoSubscription);
        classInfoSubscription = null;
    }

    /**
     * Reads the service's air-play state, not the session's connection state.
     */
    private boolean isAirPlaying() {
        return classService != null && classService.isAirPlaying();
    }

    private void resumeScene() {
        StudentApi api = getClassApi();
        // Needs all three conditions: an API, no resume request already running, and air play
        // still active on the service.
        if (api != null && RxSchedulers.isDisposed(resumeSubscription) && isAirPlaying()) {
            resumeSubscription = api.resumeScene()
                    .compose(RxSchedulers.applySchedulers())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showProgress();
                        }
                    })
                    .subscribe(new Consumer<StudentInfo.ResumeSceneResp>() {
                        @Override
                        public void accept(StudentInfo.ResumeSceneResp resp) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissProgress();
                            resumeSubscription = null;
                            ApiErrors.handleError(ClassEntryActivity.this, throwable);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            dismissProgress();
                            resumeSubscription = null;
                        }
                    });
        }
    }

    /**
     * Also called from onAirPlayStopped, so a resume request still running when air play ends is
     * dropped.
     */
    private void disposeResumeScene() {
        RxSchedulers.dispose(resumeSubscription);
        resumeSubscription = null;
    }

    /**
     * Turns the raw SSID into display text: a blank value becomes the "unknown name" string, and a
     * quoted value such as "\"Room12\"" becomes Room12.
     */
    private String parseSsid(String ssid) {
        if (StringUtils.isBlank(ssid)) {
            ssid = getString(R.string.current_wifi_unknown_name);
        } else {
            // Strip the surrounding quotes from the SSID
            int length = ssid.length();
            // The length check stops a single '"' (length 1) from counting as both the opening and
            // the closing quote; it is shown as it is instead of being passed to substring(1, 0),
            // which would throw.
            if (length > 1 && ssid.charAt(0) == '\"' && ssid.charAt(length - 1) == '\"') {
                ssid = ssid.substring(1, length - 1);
            }
        }
        return ssid;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ClassEntryActivity.class));
    }

    @Override
    protected void onAirPlayStarted() {
        super.onAirPlayStarted();
        resumeButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAirPlayStopped() {
        // When air play stops, the resume button is hidden and any pending resume request is
        // cancelled.
        super.onAirPlayStopped();
        resumeButton.setVisibility(View.GONE);
        disposeResumeScene();
    }

    /**
     * A bound service is the first point at which session and API are available, so status and
     * class info are loaded here and not in onCreate.
     */
    @Override
    protected void onServiceBound(ClassService service) {
        refreshConnectionStatus();
        loadClassInfo();
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo session) {
        refreshConnectionStatus();
        // Class info is fetched only while the session is connected; any other update cancels a
        // request that is still pending.
        if (session != null && session.isConnected()) {
            loadClassInfo();
        } else {
            disposeClassInfo();
        }
    }

    @Override
    protected void onClassServiceDisconnected() {
        refreshConnectionStatus();
        disposeClassInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_entry);
        enableHomeAsUp();

        currentWifiView = findViewById(R.id.tv_current_wifi);
        connectionStatusView = findViewById(R.id.tv_class_connection);
        // Tapping the status line opens the connection screen when no session exists, and
        // otherwise retries only from a lost, failed or disconnected state.
        connectionStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionInfo session = getCurrentSession();
                if (session == null) {
                    ClassConnectionActivity.launch(ClassEntryActivity.this);
                } else {
                    switch (session.getState()) {
                        case CONNECTION_LOST:
                        case CONNECT_ERROR:
                        case DISCONNECTED:
                            // CONNECTING, RECONNECTING and CONNECTED fall through the switch with
                            // no action, so tapping never starts a second connect while one is in
                            // progress or already up.
                            classService.connect(session);
                            break;
                    }
                }
            }
        });

        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        subjectView = findViewById(R.id.tv_subject);
        teacherView = findViewById(R.id.tv_teacher);
        classView = findViewById(R.id.tv_class);
        schoolView = findViewById(R.id.tv_school);

        // With no stored user, the class service is not started and the profile fields are
        // cleared.
        StudentInfoBean user = UserSession.getCurrentUser(this);
        if (user != null) {
            ClassService.start(this, user);
            // A gender value of exactly "1" chooses the boy default avatar; any other value, null
            // included, chooses the girl default.
            GlideApp.with(this).load(user.headImg).defaultImage(this,
                    "1".equals(user.gender) ? R.drawable.ic_avatar_boy_default : R.drawable.ic_avatar_girl_default).into(avatarView);
            nameView.setText(user.studentName);
            classView.setText(user.className);
            schoolView.setText(user.schoolName);
        } else {
            nameView.setText("");
            classView.setText("");
            schoolView.setText("");
        }

        resumeButton = findViewById(R.id.btn_resume_airplay);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeScene();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_class_entry, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_connection:
                ClassConnectionActivity.launch(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the status each time the screen returns to the foreground, because session
        // changes can happen while it is hidden.
        refreshConnectionStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering here delivers the current
        // state at once and fills the Wi-Fi label on each start.
        registerConnectivityReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterConnectivityReceiver();
        disposeClassInfo();
        disposeResumeScene();
    }
}
