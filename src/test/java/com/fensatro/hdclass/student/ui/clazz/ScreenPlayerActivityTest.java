/*
 * Plays a teacher's screen stream from a local socket in ScreenPlayerActivity and follows the
 * screen through its states. A background thread accepts one connection, writes 1024 zero bytes
 * and holds the socket open until the latch is counted down. While data flows the loading view
 * hides. Once the socket closes the stopped hint appears. After the listening socket is closed as
 * well, a tap on the hint shows loading again and ends in the error hint.
 */
package com.fensatro.hdclass.student.ui.clazz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenPlayerActivityTest extends ClassroomTest {

    @Test
    public void playsTheStreamShowsWhenItStopsAndATapRetriesIntoAnError() throws Exception {
        // Port 0 lets the system pick a free port and the backlog of 1 allows one waiting
        // connection; the stream URL is built from getLocalPort().
        ServerSocket stream = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        CountDownLatch end = new CountDownLatch(1);
        new Thread(() -> {
            // try-with-resources closes the accepted socket once the latch is released, and that
            // is what ends the stream.
            try (Socket teacher = stream.accept()) {
                teacher.getOutputStream().write(new byte[1024]);
                end.await();
            } catch (Exception ignored) {
            }
        }).start();

        ScreenPlayerActivity player = open(ScreenPlayerActivity.class, push(ClassEvent.newBuilder()
                .setStartAirPlay("http://127.0.0.1:" + stream.getLocalPort() + "/screen")));
        SurfaceView surface = player.findViewById(R.id.sv_screen);
        View loading = player.findViewById(R.id.layout_loading);
        TextView hint = player.findViewById(R.id.tv_hint);
        // The fake surface holder does not create a surface by itself, so each registered callback
        // is told a surface exists, which lets playback begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, hint.getVisibility());

        end.countDown();
        await(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(player.getString(R.string.screen_player_stopped), hint.getText().toString());

        // With the listening socket closed, the retry can no longer connect.
        stream.close();
        hint.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> player.getString(R.string.screen_player_error).contentEquals(hint.getText()));
        stop(ClassEvent.Scene.AIR_PLAY, player);
    }
}
