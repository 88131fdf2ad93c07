package com.fensatro.hdclass.student.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.orhanobut.logger.Logger;
import com.fensatro.hdclass.common.util.ToastUtils;

/**
 * 推流服务
 */
public class ScreenPublisherService extends Service implements RtmpPublisher.Listener {

  /**
   * Every command is a startService intent with a flag extra. onStartCommand checks START, then
   * SET_MEDIA_PROJECTION, then STOP.
   */
  public static void stop(Context context) {
    Intent intent = new Intent(context, ScreenPublisherService.class);
    intent.putExtra(EXTRA_STOP, true);
    context.startService(intent);
  }

  static void sendMediaProjection(Context context, int resultCode, Intent data) {
    Intent intent = new Intent(context, ScreenPublisherService.class);
    intent.putExtra(EXTRA_SET_MEDIA_PROJECTION, true);
    intent.putExtra(EXTRA_RESULT_CODE, resultCode);
    intent.putExtra(EXTRA_DATA, data);
    context.startService(intent);
  }

  public static void start(Context context, String url) {
    Intent intent = new Intent(context, ScreenPublisherService.class);
    intent.putExtra(EXTRA_START, true);
    intent.putExtra(EXTRA_URL, url);
    context.startService(intent);
  }

  private String streamUrl;
  /**
   * The same id is used by startForeground, notify and cancel, so it must stay fixed for the
   * lifetime of this instance.
   */
  private int notificationId = hashCode();

  private MediaProjection mediaProjection;

  private void startStreamer() {
    // Stopping first makes the null check below always pass, so a running publisher is always
    // replaced, never kept.
    stopStreamer();

    if (streamer == null) {
      streamer = new RtmpPublisher(this, mediaProjection, streamUrl);
      streamer.start(this);
    }
  }

  private void stopStreamer() {
    if (streamer != null) {
      streamer.stop();
      streamer = null;
    }
  }

  private RtmpPublisher streamer;
  private NotificationCompat.Builder notificationBuilder;

  private void showNotification() {
    if (notificationBuilder == null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(ScreenPublisherService.class.getSimpleName(), getString(com.fensatro.hdclass.student.R.string.app_name_student), NotificationManager.IMPORTANCE_LOW));
      }
      notificationBuilder =
          new NotificationCompat.Builder(this, ScreenPublisherService.class.getSimpleName())
              .setSmallIcon(com.fensatro.hdclass.student.R.drawable.ic_notify_airplay, 0)
              .setContentTitle(getString(com.fensatro.hdclass.student.R.string.app_name_student))
              .setContentText("\u6b63\u5728\u5206\u4eab\u5c4f\u5e55")
              .setWhen(0L)
              .setShowWhen(false)
              .setOngoing(true);
    }

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    Notification notification = notificationBuilder.build();
    // The same notification is also posted through notify. hideNotification removes it with
    // stopForeground(true) and cancel.
    startForeground(notificationId, notification);
    notificationManager.notify(notificationId, notification);
  }

  private void hideNotification() {
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    stopForeground(true);
    notificationManager.cancel(notificationId);
  }

  @Override
  public void onFinished() {
    // Posted to the handler, which was created while the service was constructed on the main
    // thread. The toast and stopSelf therefore run there.
    handler.sendEmptyMessage(MSG_FINISHED);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    Logger.d("onDestroy");
    stopStreamer();

    if (mediaProjection != null) {
      mediaProjection.stop();
      mediaProjection = null;
    }

    hideNotification();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.d("onStartCommand: " + startId);
    if (intent == null) {
      // There's nothing to do...
      stopSelf(startId);
    } else if (intent.getBooleanExtra(ScreenPublisherService.EXTRA_START, false)) {
      // A start request while a URL is already set is ignored, and the current stream keeps its
      // URL.
      if (streamUrl == null) { // 原本不在推流时
        streamUrl = intent.getStringExtra(ScreenPublisherService.EXTRA_URL);
        Logger.d("url: " + streamUrl);
        if (streamUrl == null) {
          stopSelf(startId);
        } else {
          // Without a projection, the permission activity later sends SET_MEDIA_PROJECTION back.
          // The notification below already makes the service foreground while that is pending.
          if (mediaProjection == null) { // 需要请求录屏权限
            ScreenPublisherPermissionActivity.start(this);
          } else {
            startStreamer();
          }

          showNotification();
        }
      }
    } else if (intent.getBooleanExtra(ScreenPublisherService.EXTRA_SET_MEDIA_PROJECTION, false)) {
      // 录屏权限返回结果，拿取媒体投影
      Logger.d("set media projection, mUrl: " + streamUrl);
      // A permission result with no URL means no start request is pending.
      if (streamUrl == null) {
        stopSelf(startId);
      } else if (mediaProjection == null) {
        int resultCode = intent.getIntExtra(ScreenPublisherService.EXTRA_RESULT_CODE, 0);
        Intent data = intent.getParcelableExtra(ScreenPublisherService.EXTRA_DATA);

        MediaProjectionManager projectionManager =
            (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Returns null when resultCode is not RESULT_OK, for example when the user declined.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        Logger.d("media projection: " + mediaProjection);
        if (mediaProjection == null) {
          Logger.d("media projection null");
          // stopSelf() without a startId stops the service even if newer commands were queued.
          stopSelf();
        } else {
          startStreamer();
          showNotification();
        }
      }
    } else if (intent.getBooleanExtra(ScreenPublisherService.EXTRA_STOP, false)) {
      stopSelf();
    } else {
      stopSelf(startId);
    }

    // Not restarted after the process is killed.
    return START_NOT_STICKY;
  }

  private static final int MSG_FINISHED = 0x00;

  private static final String EXTRA_URL = "extra_url";

  private static final String EXTRA_START = "extra_start";
  private static final String EXTRA_DATA = "extra_data";
  private static final String EXTRA_RESULT_CODE = "extra_result_code";
  private static final String EXTRA_SET_MEDIA_PROJECTION = "extra_set_media_projection";
  private static final String EXTRA_STOP = "extra_stop";
  private Handler handler =
      new Handler(
          new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
              switch (msg.what) {
                case MSG_FINISHED:
                  ToastUtils.makeToast(ScreenPublisherService.this, "分享屏幕失败");
                  stopSelf();
                  break;
              }
              return true;
            }
          });
}
