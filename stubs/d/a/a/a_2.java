package d.a.a;

import android.os.Handler;
import android.os.Looper;

import d.a.a.c.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for android-transcoder's MediaTranscoder (obfuscated d.a.a.a_2, not served): a small
 * working replacement. a() is the shared instance; a(in, outPath, strategy, listener) transcodes
 * on a worker thread (MediaExtractor, MediaCodec, MediaMuxer; see Transcoding) and reports
 * progress, completion, cancellation (the returned Future cancelled) or failure to the listener on
 * the looper of the calling thread (the main looper when it has none).
 */
public class a_2 {

    /** The listener: a(double) progress 0..1, ai() completed, aj() canceled, a(Exception) failed. */
    public interface a_3 {
        void a(double progress);

        void ai();

        void aj();

        void a(Exception exception);
    }

    private static a_2 instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MediaTranscoder-Worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public Future<Void> a(final FileDescriptor in, final String outPath, final MediaFormatStrategy strategy,
                          final a_3 listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    new Transcoding(in, outPath, strategy).run(new Transcoding.Progress() {
                        @Override
                        public void onProgress(final double progress) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.a(progress);
                                }
                            });
                        }
                    });
                } catch (final InterruptedException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.aj();
                        }
                    });
                    return null;
                } catch (Throwable t) {
                    // Anything the device's codecs throw (or lack) ends the transcode as failed.
                    final Exception e = t instanceof Exception ? (Exception) t : new Exception(t);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(e);
                        }
                    });
                    return null;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.ai();
                    }
                });
                return null;
            }
        });
    }
}
