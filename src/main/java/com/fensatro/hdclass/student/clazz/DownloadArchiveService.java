/*
 * Downloads one archive file into the public Downloads directory on a background thread and
 * reports progress, success or failure to a listener that a bound client sets through LocalBinder.
 * startDownload packs the server address, file URL, file name and archive id into the start
 * intent. onStartCommand reads them, sets the downloading flag and starts the worker thread, and
 * ignores any start while the flag is set. The worker streams the response body to the file and
 * posts progress and the final result to the main thread through the handler, where the flag is
 * cleared and the service stops itself.
 */
package com.fensatro.hdclass.student.clazz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one class archive at a time from the classroom server into the download directory,
 * reporting progress to the bound listener. A start while a download runs is ignored.
 */
public class DownloadArchiveService extends Service {

    /**
     * Every callback runs on the main thread. onProgress gets a percentage from 0 to 100 and the
     * id from the start intent, and a download ends with one onFailed or one onComplete, but only
     * if a listener is set when that result runs.
     */
    public interface ProgressListener {
        void onProgress(int progress, int archiveId);

        void onFailed();

        void onComplete();
    }

    public class LocalBinder extends Binder {
        public DownloadArchiveService getService() {
            return DownloadArchiveService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Bound to the main looper, so the worker thread never calls the listener or clears the flag
     * itself; it posts that work here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private ProgressListener listener;
    /**
     * Set in onStartCommand and cleared in the posted result, both on the main thread, so checking
     * and setting it need no locking.
     */
    private boolean downloading;

    /**
     * These extra keys must match the ones read in onStartCommand. url is resolved against
     * socketUrl, so it may be relative.
     */
    public static void startDownload(Context context, String socketUrl, String url, String name, int id) {
        Intent intent = new Intent(context, DownloadArchiveService.class);
        intent.putExtra("extra_socket_url", socketUrl);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_id", id);
        context.startService(intent);
    }

    public static String getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while a download runs is dropped, not queued, so only the first of
        // two overlapping requests is fetched.
        if (intent != null && !downloading) {
            downloading = true;
            // resolve follows URL reference rules: with a base path of /ws/, the value files/a.zip
            // gives /ws/files/a.zip, while /files/a.zip replaces the whole path.
            final HttpUrl url = HttpUrl.parse(intent.getStringExtra("extra_socket_url"))
                    .resolve(intent.getStringExtra("extra_url"));
            final File file = new File(getDownloadDir(), intent.getStringExtra("extra_name"));
            final int id = intent.getIntExtra("extra_id", -1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url, file, id);
                }
            }, "DownloadArchiveService").start();
        }
        // If the process is killed, the service is not recreated to resume the download.
        return START_NOT_STICKY;
    }

    private void download(HttpUrl url, File file, final int id) {
        boolean ok = false;
        // The response is closed on every path. Any exception, whether from the network or from
        // file writing, leaves ok false and is reported as a failure.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length; the check below then skips
                // progress, and only the final result is reported.
                long total = body.contentLength();
                long done = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The product is computed in long before the cast: 4096 of 16384 bytes
                            // gives 409600 / 16384 = 25. Each chunk posts one update, so the same
                            // percentage can repeat.
                            final int progress = (int) (done * 100 / total);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress, id);
                                }
                            });
                        }
                    }
                }
                // This runs only after the streams are closed, so an error while closing the file
                // also counts as a failure.
                ok = true;
            }
        } catch (Exception ignored) {
            // Reported as a failure below.
        }
        // Removes a partial file so no truncated archive stays in Downloads. If the request failed
        // before the file was opened, there is nothing to delete.
        if (!ok) {
            file.delete();
        }
        final boolean completed = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the callbacks run, so a listener that starts a new
                // download from onComplete or onFailed is not ignored.
                downloading = false;
                if (listener != null) {
                    if (completed) {
                        listener.onComplete();
                    } else {
                        listener.onFailed();
                    }
                }
                stopSelf();
            }
        });
    }

    /**
     * Runs on the main thread, and only while a listener is bound.
     */
    private void post(final Runnable action) {
        // listener is checked when the posted action runs, not when it is posted, so progress
        // queued before the listener is cleared is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    action.run();
                }
            }
        });
    }
}
