/*
 * Lets the student annotate an image on a whiteboard during review and sends the resulting image
 * path to the class service. launch passes the image URI as a string extra. onCreate hosts a
 * WhiteBoardFragment on it, reusing the restored fragment after recreation, and registers this
 * activity as its path listener. The activity finishes once the service disconnects, review stops,
 * or the service no longer reports reviewing.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.whiteboard.WhiteBoardFragment;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;

public class ReviewActivity extends BaseClassActivity implements WhiteBoardFragment.ImagePathListener {

    public static void launch(Context context, String imageUri) {
        // A null context or blank URI is dropped silently and nothing starts.
        if (context == null || StringUtils.isBlank(imageUri)) {
            return;
        }

        Intent intent = new Intent(context, ReviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_image_uri", imageUri);
        context.startActivity(intent);
    }

    private WhiteBoardFragment whiteboard;

    private boolean isServiceReady() {
        return classService != null && classService.isReviewing();
    }

    private void exitActivity() {
        finish();
    }

    /**
     * The path is sent as bytes in the platform default charset, and a null path sends an empty
     * array. classService must be non-null when this runs, because it is dereferenced without a
     * check.
     */
    private void sendText(String text) {
        byte[] data = new byte[0];
        if (text != null) {
            data = text.getBytes();
        }
        classService.sendReviewData(data);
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

    @Override
    public void onPathChosen(String path) {
        sendText(path);
    }

    /**
     * Every touch is first passed to handleTouchOutside before normal dispatch. The null check
     * covers events that arrive before onCreate assigns the fragment.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (whiteboard != null) {
            whiteboard.handleTouchOutside(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        enableBackPressGuard();

        String imageUri = intent.getStringExtra("extra_image_uri");
        // Only a fresh start creates and commits the fragment. On recreation, the framework
        // restores it under TAG, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            whiteboard = WhiteBoardFragment.newInstance(
                    Uri.parse(imageUri));

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, whiteboard, WhiteBoardFragment.TAG)
                    .commit();
        } else {
            // Reuse the fragment restored by the framework
            whiteboard = (WhiteBoardFragment) getSupportFragmentManager()
                    .findFragmentByTag(WhiteBoardFragment.TAG);
        }

        // Both branches end here, so a restored fragment is also wired to this new activity
        // instance as listener.
        whiteboard.setImagePathListener(this);
        whiteboard.setExtraButtonsVisible(false);
    }

    @Override
    protected void onClassServiceDisconnected() {
        exitActivity();
    }

    @Override
    protected void onReviewStopped() {
        super.onReviewStopped();
        exitActivity();
    }

}
