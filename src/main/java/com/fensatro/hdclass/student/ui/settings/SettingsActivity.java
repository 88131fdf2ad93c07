/*
 * Settings hub: most rows open another screen, sign-out runs after a confirmation, and the update
 * row calls an UpdateChecker. The cache row shows the cache size and clears the cache on tap.
 * updateCacheSize and clearCache both call cancelTasks first, so at most one cache task is live at
 * a time. onResume re-reads the size and onPause cancels both tasks. A clear shows progress; when
 * it succeeds or fails, the progress is dismissed and the size is read again. The UpdateChecker is
 * made in onCreate and gets the activity's onCreate, onPause and onDestroy calls.
 */
package com.fensatro.hdclass.student.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.CacheUtils;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.FileUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.data.UserSession;
import com.fensatro.hdclass.student.ui.UpdateChecker;
import com.fensatro.hdclass.student.ui.account.ChangeAvatarActivity;
import com.fensatro.hdclass.student.ui.account.ChangePasswordActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class SettingsActivity extends ToolbarActivity {
    private TextView changeAvatarView;
    private TextView changePasswordView;
    private LinearLayout clearCacheLayout;
    private TextView cacheSizeView;
    private TextView serviceSettingsView;
    private TextView storageSettingsView;
    private TextView aboutView;
    private LinearLayout updateLayout;
    private TextView versionView;
    private Button signOutButton;
    /**
     * Created with false in onCreate; it stays null until then, which the update row's click
     * handler checks.
     */
    private UpdateChecker updater;
    /**
     * Set back to null when the clear finishes or fails.
     */
    private Disposable clearCacheTask;
    /**
     * Set back to null when the size query finishes or fails.
     */
    private Disposable cacheSizeTask;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    private void updateCacheSize() {
        // Cancelling first drops any running clear or earlier size query, and also dismisses the
        // progress dialog.
        cancelTasks();
        cacheSizeTask = CacheUtils.getCacheSize(this)
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // The row is disabled while the size is counted so a clear cannot start
                        // mid-count. If cancelTasks disposes this query, neither terminal callback
                        // runs, so the row stays disabled until a later query ends.
                        clearCacheLayout.setEnabled(false);
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long size) {
                        // The byte count is shown through FileUtils.formatSize rather than raw.
                        cacheSizeView.setText(FileUtils.formatSize(size));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        clearCacheLayout.setEnabled(true);
                        cacheSizeTask = null;
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        clearCacheLayout.setEnabled(true);
                        cacheSizeTask = null;
                    }
                });
    }

    private void clearCache() {
        cancelTasks();

        // The clear emits nothing useful, so only its error and completion callbacks act.
        clearCacheTask = CacheUtils.clearCache(this)
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Shown on subscribe; each terminal path below dismisses it, and so does
                        // cancelTasks.
                        showProgress();
                    }
                })
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        ToastUtils.makeToast(SettingsActivity.this, R.string.error_clear_cache_failed);
                        // The size is re-read after a failure too, so the row shows what is
                        // actually left.
                        updateCacheSize();
                        // Cleared after updateCacheSize, whose own cancelTasks call disposes this
                        // already finished task first.
                        clearCacheTask = null;
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        // On success the progress is dismissed and the new size is fetched.
                        dismissProgress();
                        updateCacheSize();
                        clearCacheTask = null;
                    }
                });
    }

    private void cancelTasks() {
        // Disposes both tasks but leaves the fields set; the task callbacks are what null them.
        dismissProgress();
        RxSchedulers.dispose(cacheSizeTask);
        RxSchedulers.dispose(clearCacheTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        enableCloseIcon();

        changeAvatarView = findViewById(R.id.tv_change_avatar);
        changeAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeAvatarActivity.start(SettingsActivity.this);
            }
        });

        changePasswordView = findViewById(R.id.tv_change_password);
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.start(SettingsActivity.this);
            }
        });

        clearCacheLayout = findViewById(R.id.layout_clear_cache);
        cacheSizeView = findViewById(R.id.tv_cache_size);
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

        updateLayout = findViewById(R.id.layout_update);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updater != null) {
                    updater.checkForUpdate();
                }
            }
        });
        versionView = findViewById(R.id.tv_version);
        // Fixed version text, not read from the package.
        versionView.setText("1.0.0");

        serviceSettingsView = findViewById(R.id.tv_service_settings);
        serviceSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true asks the address screen to confirm before it replaces an existing address.
                ServiceSettingsActivity.start(SettingsActivity.this, true);
            }
        });

        storageSettingsView = findViewById(R.id.tv_storage_settings);
        storageSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StorageSettingsActivity.start(SettingsActivity.this);
            }
        });

        aboutView = findViewById(R.id.tv_about);
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.start(SettingsActivity.this);
            }
        });

        signOutButton = findViewById(R.id.btn_sign_out);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int msgId = R.string.sign_out_confirm;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when the user accepts the confirmation; whatever follows the
                        // sign-out is up to UserSession.
                        UserSession.signOut(SettingsActivity.this);
                    }
                };
                DialogUtils.showConfirmDialog(SettingsActivity.this, msgId, listener);
            }
        });

        updater = UpdateChecker.create(this, false);
        // The saved state is passed on so the checker can restore itself.
        updater.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (updater != null) {
            // The checker is released before the superclass tears the activity down.
            updater.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the cache tasks so their callbacks don't update views while the screen is paused;
        // onResume starts a new size query.
        cancelTasks();
        if (updater != null) {
            updater.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, for example after returning from a screen that may have changed
        // the cache.
        updateCacheSize();
    }
}
