/*
 * Shows the teacher's explain session as two board fragments stacked in one container, a
 * screenshot board built from the passed image and an empty whiteboard, with one visible at a
 * time. whiteboardMode decides which is shown, which menu item appears and which fragment gets
 * outside touches. A menu tap asks the server to switch boards, and the mode flips only when that
 * request succeeds. Paths chosen on either board are sent to the class service as explain updates.
 * The screen closes as soon as the service reports that no explain session is active or the
 * service disconnects.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.fensatro.hdclass.api.air.Explain;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.whiteboard.WhiteBoardFragment;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.StudentApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ExplainActivity extends BaseClassActivity implements WhiteBoardFragment.ImagePathListener {

    /**
     * Both fragments are created in onCreate or restored there by tag, and they share
     * R.id.container_whiteboard; only their hide or show state changes after that.
     */
    private WhiteBoardFragment whiteboardFragment;
    private WhiteBoardFragment boardFragment;
    private boolean whiteboardMode;
    private Disposable switchSubscription;

    /**
     * Uses commitAllowingStateLoss because it also runs from a network callback and a focus
     * change, which can happen after the state has been saved.
     */
    private void updateBoardFragment() {
        if (whiteboardMode) {
            getSupportFragmentManager().beginTransaction().hide(boardFragment).show(whiteboardFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(whiteboardFragment).show(boardFragment).commitAllowingStateLoss();
        }
    }

    private boolean isExplainActive() {
        return classService != null && classService.isExplaining();
    }

    private void closeExplain() {
        ExplainActivity.this.finish();
    }

    /**
     * Does nothing unless explain is still active, an API exists and no switch request is running.
     */
    private void toggleBoard() {
        if (isExplainActive()) {
            StudentApi api = getClassApi();
            if (api != null && RxSchedulers.isDisposed(switchSubscription)) {
                // Asks for the board that is not showing now: with whiteboardMode false this
                // requests WHITEBOARD, and on success the mode becomes true, the whiteboard is
                // shown and the menu is rebuilt so the back item replaces the whiteboard item.
                switchSubscription = api.switchExplainBoard(whiteboardMode ?
                        Explain.ExplainBoardType.SCREENSHOT : Explain.ExplainBoardType.WHITEBOARD)
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showProgress();
                            }
                        })
                        .subscribe(new Consumer<Explain.SwitchExplainBoardResp>() {
                            @Override
                            public void accept(Explain.SwitchExplainBoardResp resp) throws Exception {
                                // The mode flips only on a success response; on error the current
                                // board stays, so the local view keeps matching the server's.
                                whiteboardMode = !whiteboardMode;
                                updateBoardFragment();
                                invalidateOptionsMenu();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissProgress();
                                ApiErrors.handleError(ExplainActivity.this, throwable);
                                switchSubscription = null;
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                dismissProgress();
                                switchSubscription = null;
                            }
                        });
            }
        }
    }

    @Override
    protected void onExplainStopped() {
        super.onExplainStopped();
        closeExplain();
    }

    @Override
    protected void onServiceBound(ClassService service) {
        // Once bound, a service that is not explaining means the session already ended, so the
        // screen closes right away.
        if (!isExplainActive()) {
            closeExplain();
        }
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo session) {
        if (!isExplainActive()) {
            closeExplain();
        }
    }

    @Override
    protected void onClassServiceDisconnected() {
        closeExplain();
    }

    /**
     * Does nothing for a null context or a blank path. NEW_TASK lets callers that are not
     * activities start this screen.
     */
    public static void start(Context context, String imagePath, int boardType) {
        if (context != null && !StringUtils.isBlank(imagePath)) {
            Intent intent = new Intent(context, ExplainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_image_uri", imagePath);
            intent.putExtra("extra_board_type", boardType);
            context.startActivity(intent);
        }
    }

    @Override
    public void onPathChosen(String path) {
        sendImage(path);
    }

    /**
     * A null path is sent as an empty byte array, so the service always receives non-null data.
     */
    private void sendImage(String path) {
        byte[] data;
        if (path != null) {
            data = path.getBytes();
        } else {
            data = new byte[0];
        }
        classService.sendExplainUpdate(data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The visible board sees each touch before normal dispatch, and the event is still
        // dispatched to the window afterwards.
        if (whiteboardMode) {
            if (whiteboardFragment != null) {
                whiteboardFragment.handleTouchOutside(ev);
            }
        } else {
            if (boardFragment != null) {
                boardFragment.handleTouchOutside(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            enableBackPressGuard();
            String imagePath = intent.getStringExtra("extra_image_uri");
            // A missing extra reads as 0; whiteboard mode is chosen only when the number maps to
            // WHITEBOARD.
            whiteboardMode = (Explain.ExplainBoardType.forNumber(
                    intent.getIntExtra("extra_board_type", 0)) == Explain.ExplainBoardType.WHITEBOARD);
            // On a fresh start both fragments are created. On re-creation the fragment manager has
            // already restored them, so they are looked up by tag and not built a second time.
            if (savedInstanceState == null) {
                boardFragment = WhiteBoardFragment.newInstance(Uri.parse(imagePath));
                whiteboardFragment = WhiteBoardFragment.newInstance(null);

                getSupportFragmentManager().beginTransaction().replace(R.id.container_whiteboard, whiteboardFragment, "fragment_whiteboard").commit();
                // The board fragment is added after the whiteboard fragment in the same container,
                // so it sits on top until updateBoardFragment hides one of them.
                getSupportFragmentManager().beginTransaction().add(R.id.container_whiteboard, boardFragment, "fragment_board").commit();
            } else {
                whiteboardFragment = (WhiteBoardFragment) getSupportFragmentManager().findFragmentByTag("fragment_whiteboard");
                boardFragment = (WhiteBoardFragment) getSupportFragmentManager().findFragmentByTag("fragment_board");
            }
            // Listeners and button visibility are set again after a restore as well as after
            // creation.
            whiteboardFragment.setImagePathListener(this);
            whiteboardFragment.setExtraButtonsVisible(false);
            boardFragment.setImagePathListener(this);
            boardFragment.setExtraButtonsVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_explain, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the switch request so its callbacks cannot touch fragments or the menu after
        // the screen is gone.
        RxSchedulers.dispose(switchSubscription);
        switchSubscription = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Both items trigger the same toggle; onPrepareOptionsMenu shows only the one that fits
        // the current mode.
        if (item.getItemId() == R.id.menu_back) {
            toggleBoard();
            result = true;
        } else if (item.getItemId() == R.id.menu_whiteboard) {
            toggleBoard();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem back = menu.findItem(R.id.menu_back);
        MenuItem whiteboard = menu.findItem(R.id.menu_whiteboard);
        if (back != null && whiteboard != null) {
            back.setVisible(whiteboardMode);
            whiteboard.setVisible(!whiteboardMode);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the hide or show state again, because the fragments from onCreate start out both
        // visible until this first runs.
        updateBoardFragment();
    }
}
