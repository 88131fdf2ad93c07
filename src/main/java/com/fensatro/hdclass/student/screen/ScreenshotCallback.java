package com.fensatro.hdclass.student.screen;

import android.os.IInterface;

/**
 * 屏幕快照服务回调
 */
public interface ScreenshotCallback extends IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder
      implements com.fensatro.hdclass.student.screen.ScreenshotCallback {
    /**
     * Must be the same in the service and the client process, or enforceInterface rejects the
     * call.
     */
    private static final String DESCRIPTOR =
        "com.fensatro.hdclass.student.screen.IScreenshotServiceCallback";

    /** Construct the stub and attach it to the interface. */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an
     * com.fensatro.hdclass.student.screen.ScreenshotCallback interface,
     * generating a proxy if needed.
     */
    public static com.fensatro.hdclass.student.screen.ScreenshotCallback asInterface(
        android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // In the same process the stub itself is returned and calls skip parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null)
          && (iin instanceof com.fensatro.hdclass.student.screen.ScreenshotCallback))) {
        return ((com.fensatro.hdclass.student.screen.ScreenshotCallback) iin);
      }
      return new com.fensatro.hdclass.student.screen.ScreenshotCallback.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
        throws android.os.RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onScreenshotSaved: {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          // No reply is written, because the proxy sends this call one-way with a null reply
          // parcel.
          _arg0 = data.readString();
          this.onScreenshotSaved(_arg0);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
        implements com.fensatro.hdclass.student.screen.ScreenshotCallback {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }

      /**
       * 截图保存完成回调
       *
       * @param imgPath 保存图片的路径，如果截屏失败，该值为空
       */
      @Override
      public void onScreenshotSaved(java.lang.String imgPath) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null path is written and read back as null, which tells the client the capture
          // failed.
          _data.writeString(imgPath);
          // With FLAG_ONEWAY the service does not wait for the client, so a slow client cannot
          // hold up the broadcast loop in ScreenshotService.
          mRemote.transact(Stub.TRANSACTION_onScreenshotSaved, _data, null,
              android.os.IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }

    /**
     * Must stay the same on both sides. It is the first call code.
     */
    static final int TRANSACTION_onScreenshotSaved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }

  /**
   * 截图保存完成回调
   *
   * @param imgPath 保存图片的路径，如果截屏失败，该值为空
   */
  public void onScreenshotSaved(java.lang.String imgPath) throws android.os.RemoteException;
}
