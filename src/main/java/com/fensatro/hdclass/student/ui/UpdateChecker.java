package com.fensatro.hdclass.student.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.b_2;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.kaopiz.kprogresshud.f_2;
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

import io.a.b.c_2;
import io.a.d.a_2;
import io.a.d.d_2;
import io.a.d.e_2;
import io.a.o;
import io.a.p;
import io.a.q;
import io.a.r;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class UpdateChecker {

    private Activity activity;
    private boolean forceUpdate;

    private f_2 loadingDialog;
    private VersionResponse updateInfo;

    // 更新相关
    private c_2 checkSubscription;
    private c_2 downloadSubscription;
    private b_2 updateDialog;
    private b_2 progressDialog;
    private ProgressBar progressBar;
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

    private void autoCheck() {
        if (updateInfo == null && RxSchedulers.isDisposed(checkSubscription)) {
            ApiClient apiService = App.getApiClient();
            if (apiService != null) {
                checkSubscription = apiService.checkUpdate()
                        .a(RxSchedulers.applySchedulers())
                        .a(new d_2<VersionResponse>() {
                            @Override
                            public void a(VersionResponse versionInfo) throws Exception {
                                if (versionInfo.isAvailable()) {
                                    if (versionInfo.isUpdateRequired(installedVersion())) {
                                        updateInfo = versionInfo;
                                        showUpdateDialog();
                                    } else {
                                        updateInfo = null;
                                    }
                                }
                            }
                        }, new d_2<Throwable>() {
                            @Override
                            public void a(Throwable throwable) {
                                checkSubscription = null;
                            }
                        }, new a_2() {
                            @Override
                            public void a() {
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
        DialogUtils.dismiss(updateDialog);

        // 更新信息
        if (updateInfo != null) {
            b_2.a_2 builder = new b_2.a_2(activity)
                    .a(R.string.version_update)
                    .b(updateInfo.remark)
                    .a(false)
                    .a(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    });
            if (updateInfo.isForced() && forceUpdate) {
                builder.b(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInfo = null;
                        activity.finish();
                    }
                });
            } else {
                builder.b(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInfo = null;
                    }
                });
            }

            updateDialog = builder.b();
            updateDialog.show();
        }
    }

    private void startDownload() {
        if (RxSchedulers.isDisposed(downloadSubscription) && updateInfo != null && App.getApiClient() != null) {
            File dir = activity.getExternalCacheDir();
            if (dir == null) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }

            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                apkFile = new File(dir, "hdclass-student-pad-android.apk");

                downloadSubscription = App.getApiClient().downloadFile(updateInfo.address)
                        .b(new e_2<ResponseBody, r<Integer>>() {
                            @Override
                            public r<Integer> a(final ResponseBody responseBody) {
                                return o.a(new q<Integer>() {
                                    @Override
                                    public void a(p<Integer> emitter) {
                                        InputStream in = null;
                                        OutputStream out = null;

                                        try {
                                            byte[] buffer = new byte[4 * 4096];
                                            long length = responseBody.contentLength();
                                            long readTotal = 0;
                                            int lastProgress = 0;

                                            in = responseBody.byteStream();
                                            out = new FileOutputStream(apkFile);

                                            while (!emitter.b()) {
                                                int readBytes = in.read(buffer);
                                                if (readBytes == -1) {
                                                    emitter.c();
                                                    break;
                                                }

                                                out.write(buffer, 0, readBytes);

                                                readTotal += readBytes;
                                                int progress = length > 0 ? (int) (readTotal * 100 / length) : 0;
                                                if (progress > lastProgress) {
                                                    emitter.a(progress);
                                                }
                                                lastProgress = progress;
                                            }
                                            out.flush();
                                        } catch (IOException e) {
                                            if (!emitter.b()) {
                                                emitter.a(e);
                                            }
                                        } finally {
                                            IoUtils.close(in);
                                            IoUtils.close(out);
                                        }
                                    }
                                });
                            }
                        })
                        .b(1, TimeUnit.SECONDS)
                        .a(RxSchedulers.applySchedulers())
                        .a(new d_2<c_2>() {
                            @Override
                            public void a(c_2 disposable) {
                                showDownloadDialog();
                            }
                        })
                        .a(new d_2<Integer>() {
                            @Override
                            public void a(Integer progress) {
                                if (progressBar != null) {
                                    progressBar.setProgress(progress);
                                }
                            }
                        }, new d_2<Throwable>() {
                            @Override
                            public void a(Throwable throwable) {
                                downloadSubscription = null;
                                DialogUtils.dismiss(progressDialog);
                                showUpdateDialog();
                                ToastUtils.makeToast(activity, R.string.download_failed);
                            }
                        }, new a_2() {
                            @Override
                            public void a() {
                                downloadSubscription = null;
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
                DialogUtils.dismiss(progressDialog);
                showUpdateDialog();
                ToastUtils.makeToast(activity, R.string.download_failed_no_sdcard);
            }
        }
    }

    private void showDownloadDialog() {
        DialogUtils.dismiss(progressDialog);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_dialog);

        b_2.a_2 builder = new b_2.a_2(activity)
                .a(R.string.download_update)
                .b(view)
                .a(false);
        if (!updateInfo.isForced() || !forceUpdate) {
            builder.a(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateInfo = null;
                    RxSchedulers.dispose(downloadSubscription);
                }
            });
        } else {
            builder.a(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RxSchedulers.dispose(downloadSubscription);
                    showUpdateDialog();
                }
            });
        }
        progressDialog = builder.b();
        progressDialog.show();
    }

    public void onPause() {
        cancelCheck();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null && forceUpdate) {
            autoCheck();
        }
    }

    public void onDestroy() {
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

        loadingDialog = f_2.a(activity)
                .a(f_2.b_2.SPIN_INDETERMINATE)
                .a(true)
                .a(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelCheck();
                    }
                }).a();
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.b()) {
            loadingDialog.c();
            loadingDialog = null;
        }
    }

    public void checkForUpdate() {
        if (RxSchedulers.isDisposed(checkSubscription) && App.getApiClient() != null) {
            checkSubscription = App.getApiClient().checkUpdate()
                    .a(RxSchedulers.applySchedulers())
                    .a(new d_2<c_2>() {
                        @Override
                        public void a(c_2 disposable) {
                            showLoading();
                        }
                    })
                    .a(new d_2<VersionResponse>() {
                        @Override
                        public void a(VersionResponse versionInfo) throws Exception {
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
                    }, new d_2<Throwable>() {
                        @Override
                        public void a(Throwable throwable) {
                            dismissLoading();
                            ApiErrorHandler.handleError(activity, throwable);
                            checkSubscription = null;
                        }
                    }, new a_2() {
                        @Override
                        public void a() {
                            dismissLoading();
                            checkSubscription = null;
                        }
                    });
        }
    }
}
