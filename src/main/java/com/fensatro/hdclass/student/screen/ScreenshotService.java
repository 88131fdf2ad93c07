package com.fensatro.hdclass.student.screen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;
import com.fensatro.hdclass.common.util.IoUtils;
import com.fensatro.hdclass.common.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Bound service. Clients register a ScreenshotCallback and call requestScreenshot. Each request
 * ends in one onScreenshotSaved with a file path, or null on failure.
 */
public class ScreenshotService extends Service {

  private final RemoteCallbackList<ScreenshotCallback> callbacks = new RemoteCallbackList<>();
  private final ScreenshotServiceApi.Stub binder = new ScreenshotServiceApi.Stub() {

    @Override
    public void registerCallback(ScreenshotCallback callback) {
      callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(ScreenshotCallback callback) {
      callbacks.unregister(callback);
      // When the last client leaves, scheduled frame checks are dropped and the service stops.
      // onDestroy then releases the projection.
      if (callbacks.getRegisteredCallbackCount() == 0) {
        handler.removeCallbacksAndMessages(null);
        capturePending = false;
        stopSelf();
      }
    }

    @Override
    public void requestScreenshot() {
      if (mediaProjection == null) {
        // 添完权限后再抓屏
        if (!awaitingPermission) {
          awaitingPermission = true;
          ScreenshotPermissionActivity.start(ScreenshotService.this);
        }
      } else {
        requestCapture();
      }
    }
  };
  private Handler handler = new Handler();

  private boolean awaitingPermission = false;

  private MediaProjection mediaProjection;
  private VirtualDisplay virtualDisplay;
  private ImageReader imageReader;
  private int frameRetryCount;

  private String saveImage(Image image) {
    String path = null;
    int width = image.getWidth();
    int height = image.getHeight();
    final Image.Plane[] planes = image.getPlanes();
    final ByteBuffer buffer = planes[0].getBuffer();
    int pixelStride = planes[0].getPixelStride();
    int rowStride = planes[0].getRowStride();
    // Bytes at the end of each row beyond the image width. Example: width 1080, pixelStride 4,
    // rowStride 4352 gives 4352 - 4320 = 32 bytes, or 8 pixels.
    int rowPadding = rowStride - pixelStride * width;

    // create bitmap
    Bitmap bitmap =
        Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
    // The buffer still contains the row padding, so the bitmap is made rowStride / pixelStride
    // wide (1088 in the example) and then cropped to width.
    bitmap.copyPixelsFromBuffer(buffer);
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
    // Returns the buffer to the ImageReader, which holds at most 2 images.
    image.close();

    if (bitmap != null) {
      FileOutputStream fileOutputStream = null;
      try {
        String shotsDir = null;
        if (StorageUtils.isExternalStorageMounted()) {
          File externalCacheDir = getExternalCacheDir();
          if (externalCacheDir != null) {
            Logger.d("external cache dir: " + externalCacheDir.getAbsolutePath());
            shotsDir = externalCacheDir.getAbsolutePath();
          }
        }

        if (shotsDir == null) {
          shotsDir = getCacheDir().getAbsolutePath();
        }

        String timestamp = String.valueOf(System.currentTimeMillis());
        // Named by millisecond time, so two shots in the same millisecond would write to the same
        // file.
        File screenshot = new File(shotsDir + "/screenshot_" + timestamp + ".jpg");
        if (!screenshot.exists()) {
          screenshot.createNewFile();
        }

        fileOutputStream = new FileOutputStream(screenshot);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        path = screenshot.getAbsolutePath();
      } catch (IOException e) {
        // 保存失败时返回 null
      } finally {
        // Recycled whether or not the write succeeded. path stays null on IOException.
        bitmap.recycle();
        IoUtils.close(fileOutputStream);
      }
    }

    return path;
  }

  private void setupCapture() {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);

    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    int density = metrics.densityDpi;

    // maxImages is 2 so that acquireLatestImage can drop older frames and return the newest one.
    imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

    // Mirrors the display at its real size into the reader's surface. It exists only after
    // permission has been granted.
    // From API 34 a callback must be registered before the capture starts.
    mediaProjection.registerCallback(new MediaProjection.Callback() {}, handler);
    virtualDisplay = mediaProjection.createVirtualDisplay("screenshot", width, height, density,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);

    frameRetryCount = 0;
  }

  static void sendMediaProjection(Context context, int resultCode, Intent data) {
    Intent intent = new Intent(context, ScreenshotService.class);
    intent.putExtra(EXTRA_SET_MEDIA_PROJECTION, true);
    intent.putExtra(EXTRA_RESULT_CODE, resultCode);
    intent.putExtra(EXTRA_DATA, data);
    context.startService(intent);
  }

  private void notifyCallbacks(String shotPath) {
    // Every beginBroadcast must be matched by finishBroadcast. A RemoteException from one client
    // is logged and the remaining clients are still notified.
    final int N = callbacks.beginBroadcast();
    for (int i = 0; i < N; i++) {
      try {
        callbacks.getBroadcastItem(i).onScreenshotSaved(shotPath);
      } catch (RemoteException e) {
        Logger.d("remote exception: " + e);
      }
    }

    callbacks.finishBroadcast();
  }

  private void releaseResources() {
    if (virtualDisplay != null) {
      virtualDisplay.setSurface(null);
      virtualDisplay.release();
      virtualDisplay = null;
    }

    if (imageReader != null) {
      imageReader.close();
      imageReader = null;
    }

    if (mediaProjection != null) {
      mediaProjection.stop();
      mediaProjection = null;
    }
  }

  private boolean capturePending = false;

  /**
   * Requests made while a check is pending are merged, and every registered callback gets the
   * single result.
   */
  private void requestCapture() {
    if (!capturePending) {
      capturePending = true;
      scheduleFrameCheck();
    }
  }

  private void scheduleFrameCheck() {
    // The delay gives the virtual display time to produce a frame.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        captureFrame();
      }
    }, 100);
  }

  private void captureFrame() {
    Image image = imageReader.acquireLatestImage();
    if (image == null) { // img null
      frameRetryCount++;
      // At most five checks 100 ms apart, about 500 ms, before failure is reported with a null
      // path.
      if (frameRetryCount < 5) {
        scheduleFrameCheck();
      } else {
        notifyCallbacks(null);
        frameRetryCount = 0;
        capturePending = false;
      }

      return;
    }

    String shotPath = saveImage(image);
    Logger.d("screenshot path: " + shotPath);
    notifyCallbacks(shotPath);
    frameRetryCount = 0;
    capturePending = false;
  }

  @Override
  public IBinder onBind(Intent intent) {
    Logger.d("onBind, intent: " + intent);
    return binder;
  }

  @Override
  public void onDestroy() {
    Logger.d("onDestroy");
    // Pending checks are removed before releaseResources clears imageReader, so captureFrame
    // cannot run on a released reader.
    handler.removeCallbacksAndMessages(null);
    callbacks.kill();
    releaseResources();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.d("onStartCommand flags: " + flags + ", startId: " + startId);
    if (intent == null) {
      // There's nothing to do...
      stopSelf(startId);
      return START_NOT_STICKY;
    }

    // A projection result is used only while a request is waiting for it.
    if (intent.getBooleanExtra(ScreenshotService.EXTRA_SET_MEDIA_PROJECTION, false)
        && awaitingPermission) { // 抓屏权限弹框返回结果
      // An existing projection is kept rather than replaced.
      if (mediaProjection == null) { // 拿结果
        int resultCode = intent.getIntExtra(ScreenshotService.EXTRA_RESULT_CODE, 0);
        Intent data = intent.getParcelableExtra(ScreenshotService.EXTRA_DATA);

        MediaProjectionManager projectionManager =
            (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
      }

      awaitingPermission = false;

      if (mediaProjection == null) { // 未授权
        Logger.d("mMediaProjection null, user cancelled?");
        // Declined permission reaches clients as a null path.
        notifyCallbacks(null);
      } else {
        setupCapture();
        requestCapture();
      }
    }

    // Only the started state ends here. The service stays alive while clients are still bound.
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logger.d("onUnbind, intent: " + intent);

    // true requests onRebind when a client binds again later.
    return true;
  }

  private static final String EXTRA_SET_MEDIA_PROJECTION = "extra_set_media_projection";
  private static final String EXTRA_RESULT_CODE = "extra_result_code";
  private static final String EXTRA_DATA = "extra_data";
}
