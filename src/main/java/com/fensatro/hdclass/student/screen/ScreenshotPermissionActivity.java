package com.fensatro.hdclass.student.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

/**
 * 请求屏幕录制权限. 用户响应请求后，将媒体投影数据发送到{@link ScreenshotService}
 */
public class ScreenshotPermissionActivity extends Activity {
  /**
   * Arbitrary, but must match the case in onActivityResult.
   */
  private static final int REQUEST_SCREEN_CAPTURE = 0x01;

  private void requestScreenCapture() {
    MediaProjectionManager mediaProjectionManager =
        (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
    // The user's answer comes back in onActivityResult under REQUEST_SCREEN_CAPTURE.
    startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
        REQUEST_SCREEN_CAPTURE);
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, ScreenshotPermissionActivity.class);
    // ScreenshotService calls this with a service context, so FLAG_ACTIVITY_NEW_TASK is needed.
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

        // Forwarded on cancel too, so that ScreenshotService clears awaitingPermission and reports
        // a null path to its clients.
        ScreenshotService.sendMediaProjection(this, resultCode, data);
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

    // Only on first creation, so a recreated activity does not open a second dialog.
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
