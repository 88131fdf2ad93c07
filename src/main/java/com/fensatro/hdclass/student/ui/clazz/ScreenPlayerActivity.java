/*
 * Plays a streamed screen from a URL onto a SurfaceView with ScreenPlayer while the class service
 * is air-playing. Playback follows the surface: surfaceCreated starts a player, surfaceChanged
 * forwards its size, and surfaceDestroyed and onDestroy release it. Player callbacks toggle a
 * loading overlay and a hint, and after completion or error the hint works as a retry button.
 * Because the activity is launched single-top, a new launch delivers its URL through onNewIntent,
 * which restarts a running player on the new source. The screen finishes when air play stops or
 * the service disconnects.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.fensatro.hdclass.common.screen.ScreenPlayer;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;

public class ScreenPlayerActivity extends BaseClassActivity
        implements SurfaceHolder.Callback, ScreenPlayer.PlayerListener {

    private SurfaceView surfaceView;
    private FrameLayout loadingLayout;
    private TextView hintView;

    private String url;
    /**
     * Null when no surface is ready or playback has been released; otherwise it holds the player
     * started on the current surface.
     */
    private ScreenPlayer player;

    private boolean isServiceReady() {
        return classService != null && classService.isAirPlaying();
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Tears down any current player first, so the null check below always passes and each call
     * builds a fresh player from the current url and surface.
     */
    private void startPlayer() {
        stopPlayer();
        if (player == null) {
            player = new ScreenPlayer();
            player.setListener(this);
            player.setUrl(url);
            player.setSurface(surfaceView.getHolder().getSurface());
            player.start();
        }
    }

    /**
     * Stops, releases and clears the player; it does nothing when no player exists.
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * With SINGLE_TOP, a second launch while this screen is on top reuses it through onNewIntent
     * instead of stacking another player.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, ScreenPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onAirPlayStopped() {
        super.onAirPlayStopped();
        exitActivity();
    }

    @Override
    protected void onServiceBound(ClassService service) {
        if (!isServiceReady()) {
            exitActivity();
        }
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo connectionInfo) {
        if (!isServiceReady()) {
            exitActivity();
        }
    }

    /**
     * Completion and error both leave the hint visible, and the click listener set in onCreate
     * turns it into a retry.
     */
    @Override
    public void onCompletion() {
        loadingLayout.setVisibility(View.GONE);
        hintView.setText(R.string.screen_player_stopped);
        hintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorCode) {
        loadingLayout.setVisibility(View.GONE);
        hintView.setText(R.string.screen_player_error);
        hintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared() {
        loadingLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_player);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        enableBackPressGuard();

        url = intent.getStringExtra("extra_url");
        // A blank url cannot be played, so the screen closes before any view is wired.
        if (StringUtils.isBlank(url)) {
            finish();
            return;
        }

        surfaceView = findViewById(R.id.sv_screen);
        // Playback waits for surfaceCreated, because the player needs the holder's surface.
        surfaceView.getHolder().addCallback(this);

        loadingLayout = findViewById(R.id.layout_loading);
        hintView = findViewById(R.id.tv_hint);

        // Tapping the hint retries playback
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                startPlayer();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            finish();
            return;
        }

        // 保存新的播放源
        Logger.d("old url: " + url);
        url = intent.getStringExtra("extra_url");
        Logger.d("new url: " + url);
        if (StringUtils.isBlank(url)) {
            finish();
            return;
        }

        // A null player means no surface exists yet; surfaceCreated will later start playback with
        // the updated url.
        if (player != null) {
            // 新的播放源
            startPlayer();
        }
    }

    @Override
    protected void onClassServiceDisconnected() {
        exitActivity();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes are forwarded only while a player exists.
        if (player != null) {
            player.setSurfaceSize(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        loadingLayout.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        startPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here keeps the player from rendering into a surface that no longer exists.
        stopPlayer();
    }
}
