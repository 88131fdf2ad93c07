/*
 * Wraps a native player identified by a long handle: the constructor creates it, the setters and
 * start/stop forward to native calls, and release destroys it and zeroes the handle. Native code
 * reports events by calling nativeSendMessage with a code. That code is posted to an EventHandler,
 * which turns it into PlayerListener callbacks on that handler's looper thread.
 */
package com.fensatro.hdclass.common.screen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.Surface;

import java.lang.ref.WeakReference;

public final class ScreenPlayer {

    private long nativePlayer;
    private EventHandler handler;
    private PlayerListener listener;

    public ScreenPlayer() {
        // The weak reference lets native code reach this object without keeping it reachable, so
        // finalize can still run.
        nativePlayer = nativeCreate(new WeakReference<>(this));
        Looper looper;
        // Events go to the creating thread's looper when it has one, otherwise to the main looper;
        // with neither, handler stays null and events are dropped.
        if ((looper = Looper.myLooper()) != null) {
            handler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(looper);
        } else {
            handler = null;
        }
    }

    public void setSurfaceSize(int width, int height) {
        nativeSurfaceChanged(nativePlayer, width, height);
    }

    public void setSurface(Surface surface) {
        nativeSetSurface(nativePlayer, surface);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        nativeSetUrl(nativePlayer, url);
    }

    public boolean start() {
        return nativeStart(nativePlayer);
    }

    public boolean stop() {
        return nativeStop(nativePlayer);
    }

    public void release() {
        // Zeroing the handle makes a second release, or finalize after an explicit release, skip
        // nativeDestroy.
        if (nativePlayer != 0) {
            nativeDestroy(nativePlayer);
            nativePlayer = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    // Called from native code; posts the event to the player's handler thread
    @Keep
    private static void nativeSendMessage(Object weakThis, int what) {
        // get() returns null once the player has been collected, and the event is then ignored.
        ScreenPlayer screenPlayer = (ScreenPlayer) ((WeakReference) weakThis).get();
        if (screenPlayer != null && screenPlayer.handler != null) {
            Message msg = screenPlayer.handler.obtainMessage(what);
            screenPlayer.handler.sendMessage(msg);
        }
    }

    static {
        // The library loads at class initialization, so it is present before the constructor calls
        // nativeCreate.
        System.loadLibrary("ScreenPlayer-jni");
    }

    private static native long nativeCreate(Object weakThis);

    private static native boolean nativeStart(long nativePlayer);

    private static native boolean nativeStop(long nativePlayer);

    private static native void nativeDestroy(long nativePlayer);

    private static native void nativeSetUrl(long nativePlayer, String url);

    private static native void nativeSetSurface(long nativePlayer, Surface surface);

    private static native void nativeSurfaceChanged(long nativePlayer, int width, int height);

    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued when release zeroes the handle are dropped here.
            if (nativePlayer == 0) {
                return;
            }
            switch (msg.what) {
                case MSG_PREPARED:
                    if (listener != null) {
                        listener.onPrepared();
                    }
                    break;

                case MSG_COMPLETION:
                    if (listener != null) {
                        listener.onCompletion();
                    }
                    break;

                // Error codes passed to onError: MSG_ERROR gives -1, MSG_URL_INVALID gives -2 and
                // MSG_HOST_CANT_RESOLVE gives -3.
                case MSG_ERROR:
                    if (listener != null) {
                        listener.onError(-1);
                    }
                    break;

                case MSG_URL_INVALID:
                    if (listener != null) {
                        listener.onError(-2);
                    }
                    break;

                case MSG_HOST_CANT_RESOLVE:
                    if (listener != null) {
                        listener.onError(-3);
                    }
                    break;

                // Unknown codes are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * These are the codes that the native side passes as what to nativeSendMessage.
     */
    private static final int MSG_PREPARED = 0;
    private static final int MSG_COMPLETION = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_URL_INVALID = 3;
    private static final int MSG_HOST_CANT_RESOLVE = 4;

    public interface PlayerListener {
        void onPrepared();

        void onCompletion();

        void onError(int errorId);
    }
}
