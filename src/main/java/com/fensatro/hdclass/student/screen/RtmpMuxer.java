package com.fensatro.hdclass.student.screen;

import com.fensatro.hdclass.common.util.StringUtils;

public class RtmpMuxer {
    static {
        // The library has to be loaded before any native method below runs. If it cannot be found,
        // initializing this class fails.
        System.loadLibrary("RtmpMuxer-jni");
    }

    /**
     * Zero means no native instance. destroy() sets it back to zero, so a second call, including
     * the one from finalize(), does nothing.
     */
    private long nativeHandle;

    /** 创建实例 */
    private native static long nativeCreate();

    /** 释放实例 */
    private native static void nativeDestroy(long nativeHandle);

    private native static boolean nativeOpen(long nativeHandle, String rtmpUrl);

    private native static boolean nativeClose(long nativeHandle);

    private native static boolean nativeSendVideoData(long nativeHandle, byte[] nalData, int len, long timestampMs);

    private native static boolean nativeSendSpsAndPps(long nativeHandle,
                                                      byte[] sps, int spsLen,
                                                      byte[] pps, int ppsLen,
                                                      long timestampMs);

    public boolean close() {
        return nativeClose(nativeHandle);
    }

    public boolean open(String rtmpUrl) {
        if (StringUtils.isBlank(rtmpUrl)) {
            return false;
        }

        return nativeOpen(nativeHandle, rtmpUrl);
    }

    public boolean sendVideoData(byte[] nalData, int len, long timestampMs) {
        return nativeSendVideoData(nativeHandle, nalData, len, timestampMs);
    }

    public boolean sendSpsAndPps(byte[] sps, int spsLen, byte[] pps, int ppsLen, long timestampMs) {
        return nativeSendSpsAndPps(nativeHandle, sps, spsLen, pps, ppsLen, timestampMs);
    }

    public void destroy() {
        if (nativeHandle != 0) {
            nativeDestroy(nativeHandle);
            nativeHandle = 0L;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public RtmpMuxer() {
        // Each instance gets its native handle here and owns it until destroy() is called.
        nativeHandle = nativeCreate();
    }
}
