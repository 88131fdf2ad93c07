package com.fensatro.hdclass.student.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

/**
 * 请求屏幕录制权限. 用户响应请求后，将媒体投影数据发送到{@link ScreenPublisherService}
 */
public class ScreenPublisherPermissionActivity extends Activity {
  private static final int REQUEST_SCREEN_CAPTURE = 0x01;

  private void requestScreenCapture() {
    MediaProjectionManager mediaProjectionManager =
        (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
    // The user's answer comes back in onActivityResult under REQUEST_SCREEN_CAPTURE.
    startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
        REQUEST_SCREEN_CAPTURE);
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, ScreenPublisherPermissionActivity.class);
    // ScreenPublisherService calls this with a service context, and starting an activity from a
    // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d("onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    switch (requestCode) {
      case REQUEST_SCREEN_CAPTURE:
        if (resultCode == RESULT_OK) { // 有权限
          Logger.d("got media projection");
        } else {
          Logger.d("user cancelled");
        }

        // The result is forwarded even when the user cancelled, and the service decides what to do
        // from resultCode.
        ScreenPublisherService.sendMediaProjection(this, resultCode, data);
        // Also removes the task that FLAG_ACTIVITY_NEW_TASK created.
        finishAndRemoveTask();

        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent() == null) {
      finish();
      return;
    }

    // Asks only on first creation. A recreated activity would otherwise show a second capture
    // dialog.
    if (savedInstanceState == null) {
      requestScreenCapture();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.d("onDestroy");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.d("onPause");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.d("onResume");
  }
}
