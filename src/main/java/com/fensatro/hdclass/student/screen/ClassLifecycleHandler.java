package com.fensatro.hdclass.student.screen;

import android.content.Context;

/**
 * 课堂生命周期控制
 */
public interface ClassLifecycleHandler {
  /**
   * 显示锁屏
   */
  void showLockScreen(Context context);

  /**
   * 下课
   */
  void notifyClassOver(Context context);
}
