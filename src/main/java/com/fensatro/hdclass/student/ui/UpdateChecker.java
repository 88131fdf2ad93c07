/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK with a
 * progress dialog and hands it to the installer. autoCheck runs silently from onCreate, while
 * checkForUpdate runs on demand with a spinner and an up-to-date toast. Both store a required
 * VersionResponse in updateInfo and call showUpdateDialog, whose update button runs startDownload
 * to stream the body to a fixed file with percent progress. An update is forced only when the
 * server marks it so and forceUpdate is true; the dialog then offers exit instead of cancel and
 * returns after a cancelled or finished download. The host activity must forward onCreate, onPause
 * and onDestroy.
 */
package com.fensatro.hdclass.student.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.fensatro.hdclass.common.util.DeviceUtils;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.IoUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.api.ApiErrorHandler;
import com.fensatro.hdclass.student.api.VersionResponse;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class UpdateChecker {

    private Activity activity;
    /**
     * Host-side switch: forced behaviour needs it true together with the server's forced flag, and
     * it also gates the automatic check in onCreate.
     */
    private boolean forceUpdate;

    private KProgressHUD loadingDialog;
    /**
     * The update being offered; non-null from a successful check until the user cancels or exits,
     * or a non-forced install starts. autoCheck skips while it is set, and startDownload requires
     * it.
     */
    private VersionResponse updateInfo;

    // 更新相关
    private Disposable checkSubscription;
    /**
     * Both subscriptions are set to null when their stream ends and are disposed in onDestroy.
     */
    private Disposable downloadSubscription;
    private AlertDialog updateDialog;
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Fixed file name under the chosen directory, so each download overwrites the last.
     */
    private File apkFile;

    private UpdateChecker(Activity activity, boolean forceUpdate) {
        this.activity = activity;
        this.forceUpdate = forceUpdate;
    }

    public static UpdateChecker create(Activity activity) {
        return new UpdateChecker(activity, true);
    }

    public static UpdateChecker create(Activity activity, boolean forceUpdate) {
        return new UpdateChecker(activity, forceUpdate);
    }

    /**
     * Silent check: no spinner, no toast when already current, and errors only clear the
     * subscription. It is skipped while an update is already pending.
     */
    private void autoCheck() {
        if (updateInfo == null && RxSchedulers.isDisposed(checkSubscription)) {
            ApiClient apiClient = App.getApiClient();
            if (apiClient != null) {
                checkSubscription = apiClient.checkUpdate()
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new Consumer<VersionResponse>() {
                            @Override
                            public void accept(VersionResponse versionInfo) throws Exception {
                                // A response that is not available leaves updateInfo as it was.
                                if (versionInfo.isAvailable()) {
                                    // installedVersion can throw NameNotFoundException; because
                                    // accept declares throws Exception, RxJava routes it to the
                                    // error consumer below.
                                    if (versionInfo.isUpdateRequired(installedVersion())) {
                                        updateInfo = versionInfo;
                                        showUpdateDialog();
                                    } else {
                                        updateInfo = null;
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Cleared on error as on completion; the error itself is not
                                // reported.
                                checkSubscription = null;
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                checkSubscription = null;
                            }
                        });
            }
        }
    }

    // The versionName of the installed package, as its manifest gives it.
    private String installedVersion() throws PackageManager.NameNotFoundException {
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    }

    private void showUpdateDialog() {
        // Dismisses any earlier update dialog first, so repeated calls show only one.
        DialogUtils.dismiss(updateDialog);

        // 更新信息
        if (updateInfo != null) {
            // The dialog is not cancelable, so back or an outside touch does nothing and the user
            // must pick a button.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.version_update)
                    .setMessage(updateInfo.remark)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    });
            // Forced: the negative button clears the pending update and finishes the host
            // activity. Otherwise it only clears updateInfo, so a later fresh create may offer the
            // update again.
            if (updateInfo.isForced() && forceUpdate) {
                builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInfo = null;
                        activity.finish();
                    }
                });
            } else {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInfo = null;
                    }
                });
            }

            updateDialog = builder.create();
            updateDialog.show();
        }
    }

    private void startDownload() {
        // Runs only when no download is active, an update is pending and an API client exists; a
        // second tap while downloading does nothing.
        if (RxSchedulers.isDisposed(downloadSubscription) && updateInfo != null && App.getApiClient() != null) {
            // Prefers the app's external cache directory and falls back to the public Downloads
            // directory when that returns null.
            File dir = activity.getExternalCacheDir();
            if (dir == null) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }

            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                apkFile = new File(dir, "hdclass-student-pad-android.apk");

                // flatMap turns the response body into a stream of percent values produced while
                // copying it to apkFile. sample(1 s) then lets at most one value per second reach
                // the dialog, the latest in each window.
                downloadSubscription = App.getApiClient().downloadFile(updateInfo.address)
                        .flatMap(new Function<ResponseBody, ObservableSource<Integer>>() {
                            @Override
                            public ObservableSource<Integer> apply(final ResponseBody responseBody) {
                                return Observable.create(new ObservableOnSubscribe<Integer>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Integer> emitter) {
                                        InputStream in = null;
                                        OutputStream out = null;

                                        try {
                                            byte[] buffer = new byte[4 * 4096];
                                            // contentLength is -1 when the size is unknown;
                                            // progress then stays 0 and no value is emitted.
                                            long length = responseBody.contentLength();
                                            long readTotal = 0;
                                            int lastProgress = 0;

                                            in = responseBody.byteStream();
                                            out = new FileOutputStream(apkFile);

                                            // Disposing, as the progress dialog's button does,
                                            // ends the loop without onComplete and leaves a
                                            // partial file.
                                            while (!emitter.isDisposed()) {
                                                int readBytes = in.read(buffer);
                                                if (readBytes == -1) {
                                                    emitter.onComplete();
                                                    break;
                                                }

                                                out.write(buffer, 0, readBytes);

                                                readTotal += readBytes;
                                                // Percent is emitted only when it rises. Example:
                                                // with 2,000,000 bytes in total and 1,015,808 read,
                                                // 1,015,808 * 100 / 2,000,000 = 50; later reads that
                                                // still give 50 emit nothing.
                                                int progress = length > 0 ? (int) (readTotal * 100 / length) : 0;
                                                if (progress > lastProgress) {
                                                    emitter.onNext(progress);
                                                }
                                                lastProgress = progress;
                                            }
                                            out.flush();
                                        } catch (IOException e) {
                                            // An error raised after disposal has no subscriber
                                            // left and is dropped.
                                            if (!emitter.isDisposed()) {
                                                emitter.onError(e);
                                            }
                                        } finally {
                                            IoUtils.close(in);
                                            IoUtils.close(out);
                                        }
                                    }
                                });
                            }
                        })
                        .sample(1, TimeUnit.SECONDS)
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                // doOnSubscribe runs while startDownload subscribes, before any
                                // data arrives, so the dialog is up from the start.
                                showDownloadDialog();
                            }
                        })
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer progress) {
                                // progressBar is null until showDownloadDialog has inflated its
                                // layout.
                                if (progressBar != null) {
                                    progressBar.setProgress(progress);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // On failure the update dialog returns, because updateInfo is
                                // still set, and a toast reports the failure.
                                downloadSubscription = null;
                                DialogUtils.dismiss(progressDialog);
                                showUpdateDialog();
                                ToastUtils.makeToast(activity, R.string.download_failed);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                downloadSubscription = null;
                                // Skipped if updateInfo was cleared meanwhile. A non-forced update
                                // is dropped before installing, while a forced one shows the
                                // update dialog again.
                                if (updateInfo != null) {
                                    DialogUtils.dismiss(progressDialog);
                                    if (!updateInfo.isForced() || !forceUpdate) {
                                        updateInfo = null;
                                    } else {
                                        showUpdateDialog();
                                    }
                                    DeviceUtils.installApk(activity, apkFile);
                                }
                            }
                        });
            } else {
                // With no usable directory, the update dialog is shown again along with a
                // no-storage toast.
                DialogUtils.dismiss(progressDialog);
                showUpdateDialog();
                ToastUtils.makeToast(activity, R.string.download_failed_no_sdcard);
            }
        }
    }

    private void showDownloadDialog() {
        // Replaces any earlier progress dialog; it reads updateInfo, which the guard in
        // startDownload ensures is set at subscribe time.
        DialogUtils.dismiss(progressDialog);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_progress, null);
        progressBar = view.findViewById(R.id.pb_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.download_update)
                .setView(view)
                .setCancelable(false);
        // Both branches label the button cancel and dispose the download, which stops the copy
        // loop. The non-forced branch also drops the pending update; the forced one shows the
        // update dialog again.
        if (!updateInfo.isForced() || !forceUpdate) {
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateInfo = null;
                    RxSchedulers.dispose(downloadSubscription);
                }
            });
        } else {
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RxSchedulers.dispose(downloadSubscription);
                    showUpdateDialog();
                }
            });
        }
        progressDialog = builder.create();
        progressDialog.show();
    }

    public void onPause() {
        // Pausing stops only a check and its spinner; a running download continues.
        cancelCheck();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Checks automatically only on a fresh create, not a restore, and only in forced mode.
        if (savedInstanceState == null && forceUpdate) {
            autoCheck();
        }
    }

    public void onDestroy() {
        // Disposes both streams and dismisses every dialog this class can show.
        RxSchedulers.dispose(checkSubscription);
        RxSchedulers.dispose(downloadSubscription);
        dismissLoading();
        DialogUtils.dismiss(updateDialog);
        DialogUtils.dismiss(progressDialog);
    }

    public void cancelCheck() {
        RxSchedulers.dispose(checkSubscription);
        dismissLoading();
    }

    protected void showLoading() {
        dismissLoading();

        // Cancelling the spinner, for example with back, aborts the running check.
        loadingDialog = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setCancellable(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelCheck();
                    }
                }).show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void checkForUpdate() {
        // Manual check: unlike autoCheck it runs even while an update is pending. It shows a
        // spinner from subscribe, toasts when already current and passes errors to
        // ApiErrorHandler.
        if (RxSchedulers.isDisposed(checkSubscription) && App.getApiClient() != null) {
            checkSubscription = App.getApiClient().checkUpdate()
                    .compose(RxSchedulers.applySchedulers())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            showLoading();
                        }
                    })
                    .subscribe(new Consumer<VersionResponse>() {
                        @Override
                        public void accept(VersionResponse versionInfo) throws Exception {
                            if (versionInfo.isAvailable()) {
                                if (versionInfo.isUpdateRequired(installedVersion())) {
                                    updateInfo = versionInfo;
                                    showUpdateDialog();
                                } else {
                                    updateInfo = null;
                                    ToastUtils.makeToast(activity, R.string.current_is_lastest_version);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dismissLoading();
                            ApiErrorHandler.handleError(activity, throwable);
                            checkSubscription = null;
                        }
                    }, new Action() {
                        @Override
                        public void run() {
                            dismissLoading();
                            checkSubscription = null;
                        }
                    });
        }
    }
}
