/*
 * Plays a five-second clip through VoicePlayView with Robolectric's media fakes. The clip's length
 * is registered with both the metadata reader and the player, and a create listener captures the
 * player's shadow so the test can read its data source and state. It then checks the length label,
 * the bubble width, a tap to start, a tap to stop, and a play left to run to its end.
 */
package com.fensatro.hdclass.common.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.voice.view.VoicePlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoicePlayViewTest {
    /**
     * Shadow of the last MediaPlayer the view created, set by the create listener.
     */
    private ShadowMediaPlayer played;

    @Test
    public void showsTheLengthAndPlaysUntilTappedAgainOrDone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty temp file is enough: only its path is used, as the key for the faked metadata
        // and media info.
        String mp3 = File.createTempFile("answer", ".mp3").getPath();
        // A five-second clip, as the device's media reader and player find it.
        ShadowMediaMetadataRetriever.addMetadata(mp3, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // MediaInfo(5000, 0) is a 5000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played = shadow);
        VoicePlayView view = new VoicePlayView(activity);
        view.setVoiceResource(mp3);

        // 5000 ms shows as a whole 5 followed by two single quotes.
        assertEquals("5''", ((TextView) view.findViewById(R.id.tv_length)).getText().toString());
        // For this clip the width works out to 60 + 10 × (5 − 2) = 90 dp, rounded to whole pixels
        // at the screen's density.
        View bubble = view.findViewById(R.id.layout_bubble);
        // 60 dp, and 10 dp for each second over two.
        assertEquals(Math.round(90 * activity.getResources().getDisplayMetrics().density),
                bubble.getLayoutParams().width);

        ImageView icon = view.findViewById(R.id.iv_voice);
        // The first tap plays this file and runs the icon's frame animation.
        bubble.performClick();
        assertEquals(DataSource.toDataSource(mp3), played.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        // A second tap while playing stops and releases the player, leaving it in END, and the
        // icon is no longer an animation.
        bubble.performClick();
        assertEquals(ShadowMediaPlayer.State.END, played.getState());
        assertFalse(view.isPlaying());
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);

        bubble.performClick();
        // A third tap plays again; moving the main looper on five seconds lets the clip end by
        // itself, after which the view must be idle with a still icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(view.isPlaying());
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
    }
}
