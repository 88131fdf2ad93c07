/*
 * Checks the one-shot screenshot path. ScreenshotObservable binds ScreenshotService; on a first
 * request the consent activity opens, and the capture starts once the service receives the
 * projection through a start intent. The observable is expected to end with an IOException and no
 * value when no frame ever arrives.
 */
package com.fensatro.hdclass.student.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenshotTest {

    @Test
    public void firstRequestAsksConsentThenCapturesAndEndsWithErrorWhenNoFrameComes() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenshotService service = Robolectric.buildService(ScreenshotService.class).create().get();
        // Routes the bind to this service instance's binder, so the observable talks to the
        // service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenshotService.class), service.onBind(new Intent()));

        TestObserver<String> shot = new TestObserver<>();
        ScreenshotObservable.create(app).subscribe(shot);
        // Runs the queued main-thread work, so the bind connects and the consent activity gets
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotPermissionActivity.class.getName(), consent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ScreenshotPermissionActivity.class, consent).setup().get();
        Binder projection = new Binder();
        projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Intent data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        // Answers the system capture request with RESULT_OK and a projection binder under the
        // platform's extra key.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);

        shadowOf(app).getNextStartedService(); // Robolectric lists the bind first
        // The second started-service entry is the intent carrying the consent result; handing it
        // to the service starts the capture.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The virtual display of the Robolectric device draws no frame: five checks, then failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The failure must come with no value emitted before it.
        shot.assertNoValues();
        shot.assertError(IOException.class);
    }
}

