package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for android-transcoder's MediaTranscoder (not served): a small
 * working replacement. getInstance() is the shared instance; transcodeVideo transcodes
 * on a worker thread (MediaExtractor, MediaCodec, MediaMuxer; see Transcoding) and reports
 * progress, completion, cancellation (the returned Future cancelled) or failure to the listener on
 * the looper of the calling thread (the main looper when it has none).
 */
public class MediaTranscoder {

    /** The listener; progress runs from 0 to 1. */
    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MediaTranscoder-Worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized MediaTranscoder getInstance() {
        if (instance == null) {
            instance = new MediaTranscoder();
        }
        return instance;
    }

    public Future<Void> transcodeVideo(final FileDescriptor in, final String outPath, final MediaFormatStrategy strategy,
                          final Listener listener) {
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
                                    listener.onTranscodeProgress(progress);
                                }
                            });
                        }
                    });
                } catch (final InterruptedException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeCanceled();
                        }
                    });
                    return null;
                } catch (Throwable t) {
                    // Anything the device's codecs throw (or lack) ends the transcode as failed.
                    final Exception e = t instanceof Exception ? (Exception) t : new Exception(t);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                    return null;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTranscodeCompleted();
                    }
                });
                return null;
            }
        });
    }
}
