package com.fensatro.hdclass.student.screen;

import android.os.IInterface;

/**
 * 屏幕快照服务
 */
public interface ScreenshotServiceApi extends IInterface {
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder
      implements com.fensatro.hdclass.student.screen.ScreenshotServiceApi {
    /**
     * Both sides must use the same string, because enforceInterface rejects calls with a different
     * token. It is not the Java interface name, and changing it breaks existing clients.
     */
    private static final String DESCRIPTOR =
        "com.fensatro.hdclass.student.screen.IScreenshotService";

    /** Construct the stub and attach it to the interface. */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an
     * com.fensatro.hdclass.student.screen.ScreenshotServiceApi interface, generating a proxy if needed.
     */
    public static com.fensatro.hdclass.student.screen.ScreenshotServiceApi asInterface(
        android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // In the same process this returns the stub itself, so calls go straight to it without
      // parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof com.fensatro.hdclass.student.screen.ScreenshotServiceApi))) {
        return ((com.fensatro.hdclass.student.screen.ScreenshotServiceApi) iin);
      }
      return new com.fensatro.hdclass.student.screen.ScreenshotServiceApi.Stub.Proxy(obj);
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
          // Answers descriptor queries made by the Binder framework.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_registerCallback: {
          data.enforceInterface(DESCRIPTOR);
          com.fensatro.hdclass.student.screen.ScreenshotCallback _arg0;
          // A null binder becomes a null callback, which is passed on to registerCallback.
          _arg0 = com.fensatro.hdclass.student.screen.ScreenshotCallback.Stub.asInterface(
              data.readStrongBinder());
          this.registerCallback(_arg0);
          // The proxy's readException reads this header first, and then the call returns normally.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback: {
          data.enforceInterface(DESCRIPTOR);
          com.fensatro.hdclass.student.screen.ScreenshotCallback _arg0;
          _arg0 = com.fensatro.hdclass.student.screen.ScreenshotCallback.Stub.asInterface(
              data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestScreenshot: {
          data.enforceInterface(DESCRIPTOR);
          this.requestScreenshot();
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes are passed to Binder, which returns false.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
        implements com.fensatro.hdclass.student.screen.ScreenshotServiceApi {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }

      /**
       * 注册回调
       */
      @Override
      public void registerCallback(com.fensatro.hdclass.student.screen.ScreenshotCallback callback)
          throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder.
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          // Throws again on the calling side any exception that the service wrote into the reply.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * 反注册回调
       */
      @Override
      public void unregisterCallback(com.fensatro.hdclass.student.screen.ScreenshotCallback callback)
          throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * 申请抓屏
       */
      @Override
      public void requestScreenshot() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_requestScreenshot, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    /**
     * Codes follow the order of the methods. Client and service must agree on them, so reordering
     * them breaks compatibility.
     */
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback =
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_requestScreenshot =
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }

  /**
   * 申请抓屏
   */
  public void requestScreenshot() throws android.os.RemoteException;

  /**
   * 注册回调
   */
  public void registerCallback(com.fensatro.hdclass.student.screen.ScreenshotCallback callback)
      throws android.os.RemoteException;

  /**
   * 反注册回调
   */
  public void unregisterCallback(com.fensatro.hdclass.student.screen.ScreenshotCallback callback)
      throws android.os.RemoteException;
}
