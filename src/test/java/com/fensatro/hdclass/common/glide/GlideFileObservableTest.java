/*
 * Exercises the app's Glide setup under Robolectric in two ways: the avatar option's placeholder,
 * and GlideFileObservable, which downloads a URI through a GlideRequests into a File and emits
 * that file. Both download tests serve the image from a JDK HttpServer on a loopback port that the
 * system chooses. While they wait, they drive the paused main looper by hand, because Glide and
 * the main-thread scheduler post their work there.
 */
package com.fensatro.hdclass.common.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.fensatro.hdclass.common.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlideFileObservableTest {

    // The home screen's avatar: the default picture shows until (or unless) the photo loads
    @Test
    public void avatarRequestShowsTheDefaultPicture() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is checked right after into(), before the load from port 1 can finish, so it
        // holds the placeholder passed to avatar().
        GlideApp.with(RuntimeEnvironment.getApplication()).load("http://127.0.0.1:1/none.png")
                .avatar(RuntimeEnvironment.getApplication(), R.drawable.ic_avatar_boy_default).into(view);
        assertEquals(R.drawable.ic_avatar_boy_default, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    // The gallery's download: a remote image through the app's Glide setup into a cached file
    @Test
    public void downloadsRemoteImageToFile() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG is encoded in memory, so the file's bytes can be compared with exactly
        // what the server sent.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below to build the URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            GlideRequests requests = GlideApp.with(RuntimeEnvironment.getApplication());
            Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            TestObserver<File> observer = new GlideFileObservable(requests, uri)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).test();
            // Polls up to 2000 times at 10 ms (about 20 s) and stops as soon as a value or an
            // error arrives; idling the main looper is what delivers the observeOn callbacks.
            for (int i = 0; i < 2000 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            observer.assertSubscribed().assertNoErrors().assertValueCount(1);
            assertArrayEquals(body, Files.readAllBytes(observer.values().get(0).toPath()));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    // Leaving the gallery while the server has not answered: disposing ends the download's wait
    @Test
    public void disposeEndsTheWaitOfARunningDownload() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler counts down and never sends a response, so the download stays waiting on the
        // server.
        server.createContext("/a.png", exchange -> asked.countDown());
        server.start();
        try {
            Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            TestObserver<File> observer = new TestObserver<>();
            // Subscribing on a separate thread without subscribeOn lets the test watch that
            // thread, which stays alive for as long as the download waits.
            Thread worker = new Thread(() -> new GlideFileObservable(
                    GlideApp.with(RuntimeEnvironment.getApplication()), uri).subscribe(observer));
            worker.start();
            for (int i = 0; i < 500 && asked.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(0, asked.getCount());
            observer.dispose();
            // Polls up to 500 times at 10 ms; the worker ending after dispose() shows that the
            // wait was cut short rather than left to run out.
            for (int i = 0; i < 500 && worker.isAlive(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertFalse(worker.isAlive());
            observer.assertNoValues();
        } finally {
            server.stop(0);
        }
    }
}
