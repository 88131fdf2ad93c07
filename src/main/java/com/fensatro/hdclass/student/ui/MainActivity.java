/*
 * Home screen showing the student's name, class and avatar, a line of class-service connection
 * text, and buttons that open each feature screen. Profile fields are reloaded from UserSession on
 * every resume, and the activity closes if no user is stored. updateConnectionStatus recomputes
 * the connection text from the current session when the service binds, the session changes, the
 * service disconnects or the screen resumes. An UpdateChecker in forced mode receives onCreate,
 * onPause and onDestroy.
 */
package com.fensatro.hdclass.student.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.data.UserSession;
import com.fensatro.hdclass.student.ui.clazz.ArchiveListActivity;
import com.fensatro.hdclass.student.ui.clazz.BaseClassActivity;
import com.fensatro.hdclass.student.ui.clazz.ClassEntryActivity;
import com.fensatro.hdclass.student.ui.homework.HomeworkListActivity;
import com.fensatro.hdclass.student.ui.notebook.NoteMainActivity;
import com.fensatro.hdclass.student.ui.settings.SettingsActivity;
import com.fensatro.hdclass.student.ui.wquestion.WQuestionMainActivity;

/**
 * 应用主界面
 */
public class MainActivity extends BaseClassActivity {

    private TextView nameView;
    private TextView connectionView;
    private TextView classView;
    private ImageView avatarView;
    private Button classButton;
    private Button homeworkButton;
    private Button archiveButton;
    private Button noteBookButton;
    private Button wqBookButton;
    private Button settingsButton;

    private UpdateChecker updateChecker;

    // 服务连接状态
    private void updateConnectionStatus() {
        // 服务连接信息
        String classNetwork = "未连接服务";
        // A null session leaves the default not-connected text.
        ConnectionInfo connectionInfo = getCurrentSession();
        if (connectionInfo != null) {
            String className = connectionInfo.getName();
            // Connecting and reconnecting share one text that includes the class name, as lost and
            // failed connections share another; any unlisted state keeps the default.
            switch (connectionInfo.getState()) {
                case DISCONNECTED:
                    classNetwork = "未连接服务";
                    break;
                case CONNECTING:
                case RECONNECTING:
                    classNetwork = "正在连接" + className;
                    break;
                case CONNECTED:
                    classNetwork = "已连接" + className;
                    break;
                case CONNECTION_LOST:
                case CONNECT_ERROR:
                    classNetwork = "连接服务失败";
                    break;
                default:
                    break;
            }
        }
        connectionView.setText(classNetwork);
    }

    /**
     * Clearing the task makes this the only activity in it, so the launcher and loading screens
     * are gone from the back stack.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onServiceBound(ClassService classService) {
        updateConnectionStatus();
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo connectionInfo) {
        updateConnectionStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        nameView = findViewById(R.id.tv_name);
        classView = findViewById(R.id.tv_class);
        avatarView = findViewById(R.id.iv_avatar);

        classButton = findViewById(R.id.btn_class);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassEntryActivity.start(MainActivity.this);
            }
        });

        connectionView = findViewById(R.id.tv_class_connection);

        homeworkButton = findViewById(R.id.btn_homework);
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeworkListActivity.start(MainActivity.this);
            }
        });
        archiveButton = findViewById(R.id.btn_archive);
        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Archives open only when the class service exists and reports connected;
                // otherwise a message dialog is shown instead.
                if (classService == null || !classService.isConnected()) {
                    DialogUtils.showMessage(MainActivity.this, R.string.archive_list_no_class_service_connection, null);
                } else {
                    ArchiveListActivity.launch(MainActivity.this);
                }
            }
        });
        noteBookButton = findViewById(R.id.btn_note_book);
        noteBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteMainActivity.start(MainActivity.this);
            }
        });
        wqBookButton = findViewById(R.id.btn_wq_book);
        wqBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WQuestionMainActivity.start(MainActivity.this);
            }
        });
        settingsButton = findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.start(MainActivity.this);
            }
        });

        // 版本更新
        updateChecker = UpdateChecker.create(this);
        // create(this) uses forced mode, so an update the server marks forced offers exit instead
        // of cancel. The checker checks only when savedInstanceState is null, so a recreated
        // activity does not check again.
        updateChecker.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // The checker's streams and dialogs are released before the base class tears down.
        if (updateChecker != null) {
            updateChecker.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cancels a running update check; since checks start only from onCreate, one cut short
        // here is not retried on resume.
        if (updateChecker != null) {
            updateChecker.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        StudentInfoBean studentInfo = UserSession.getCurrentUser(this);
        // Without a stored user there is nothing to show, so the screen closes.
        if (studentInfo == null) {
            finish();
        } else {
            nameView.setText(studentInfo.studentName);
            classView.setText(studentInfo.className);
            // The fallback avatar is the boy drawable only when gender is "1"; any other value,
            // null included, picks the girl drawable.
            GlideApp.with(this)
                    .load(studentInfo.headImg)
                    .avatar(this, "1".equals(studentInfo.gender) ? R.drawable.ic_avatar_boy_default : R.drawable.ic_avatar_girl_default)
                    .into(avatarView);

            updateConnectionStatus();
        }
    }

    @Override
    protected void onClassServiceDisconnected() {
        updateConnectionStatus();
    }
}
