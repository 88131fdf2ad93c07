/*
 * Drives RtmpPublisher and ScreenPublisherService under Robolectric and reads back, through
 * received(), what the native muxer side last got. The string's last field is 1 while the url is
 * open and 0 once it is closed. Encoded buffers go in through onEncodedFrame. The publisher may
 * not have opened its url when start returns, so each test polls received() until the url shows.
 * The service test walks a whole share: the start intent, the foreground notification, the consent
 * activity returning a projection binder, publishing, then stop and destroy.
 */
package com.fensatro.hdclass.student.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtmpPublisherTest {

    /** What the RtmpMuxer-jni stand-in got last: "url|sps hex|pps hex|frames|open". */
    private static native String received();

    /**
     * Turns the hex into bytes, two digits per byte, so "0000000165888400" gives 8 bytes. They are
     * handed over as one encoded buffer at offset 0, with presentation time 40000 and flags 0.
     */
    private static void encoded(RtmpPublisher publisher, String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, 40000, 0);
        publisher.onEncodedFrame(info, ByteBuffer.wrap(data));
    }

    /** A publisher to url, once the stand-in has opened it; finished is set when it reports its end. */
    private static RtmpPublisher started(String url, AtomicBoolean finished) throws InterruptedException {
        // Builds a projection on the default IMediaProjection binder, so the publisher can be made
        // without any consent activity.
        MediaProjection projection = new MediaProjection(RuntimeEnvironment.getApplication(), new IMediaProjection.Default());
        RtmpPublisher publisher = new RtmpPublisher(RuntimeEnvironment.getApplication(), projection, url);
        // The callback only records that the publisher reported its end, and the tests read the
        // flag afterwards.
        publisher.start(() -> finished.set(true));
        // A url at the head of received() shows the publisher has opened it. This loop has no
        // bound of its own; only a test timeout stops it.
        while (!received().startsWith(url + "|")) {
            Thread.sleep(10);
        }
        return publisher;
    }

    @Test
    public void splitsSpsAndPpsAndSendsFramesUntilStopped() throws Exception {
        final AtomicBoolean failed = new AtomicBoolean();
        RtmpPublisher publisher = started("rtmp://127.0.0.1/live/s1", failed);
        // The first buffer holds two units, each after a 00000001 start code. The expected string
        // shows them split at the second code into the SPS and PPS fields.
        encoded(publisher, "0000000167420029aabb0000000168ce3c80");
        // Only this buffer is counted as a frame: the frame field below reads 1, not 2.
        encoded(publisher, "0000000165888400");
        // Gives the publisher time to pass the frame on before received() is read.
        Thread.sleep(200);
        assertEquals("rtmp://127.0.0.1/live/s1|0000000167420029aabb|0000000168ce3c80|1|1", received());
        publisher.stop();
        // Stop keeps the url, parameters and count as they were and turns the open flag to 0. The
        // finish callback stays unset, so a plain stop does not report an end.
        assertEquals("rtmp://127.0.0.1/live/s1|0000000167420029aabb|0000000168ce3c80|1|0", received());
        assertEquals(false, failed.get());
    }

    @Test(timeout = 10000)
    public void endOfStreamWhileNoFrameIsQueuedEndsThePublisher() throws Exception {
        final AtomicBoolean finished = new AtomicBoolean();
        // onEndOfStream arrives with no frame waiting. The test passes only if the publisher still
        // reports its end within the 10 second timeout.
        started("rtmp://127.0.0.1/live/s3", finished).onEndOfStream();
        while (!finished.get()) {
            Thread.sleep(10);
        }
        assertTrue(received().endsWith("|0"));
    }

    @Test
    public void shareStartsForegroundOnItsChannelAndStopEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built directly, so each intent it would receive is passed to
        // onStartCommand by hand with a rising start id, because Robolectric only records started
        // services.
        ScreenPublisherService service = Robolectric.buildService(ScreenPublisherService.class).create().get();
        ScreenPublisherService.start(app, "rtmp://127.0.0.1/live/s2");
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("ScreenPublisherService", notification.getChannelId());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("ScreenPublisherService"));

        // The service's first start opened the consent activity. That activity's own started
        // intent is the capture request, answered here with RESULT_OK and a projection binder
        // under the platform's extra key.
        Intent consent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ScreenPublisherPermissionActivity.class, consent).setup().get();
        Binder projection = new Binder();
        projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Intent data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);
        // The consent result reaches the service as a second start intent, and the service begins
        // publishing to the url.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        while (!received().startsWith("rtmp://127.0.0.1/live/s2|")) {
            Thread.sleep(10);
        }

        // Stop goes through a third intent; the service stops itself. After onDestroy the muxer is
        // closed, foreground is dropped and no notification is left.
        ScreenPublisherService.stop(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertTrue(received().endsWith("|0"));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(manager).size());
    }
}
