package de.mannodermaus.rxbonjour.platforms.android;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Stand-in for RxBonjour 2's AndroidPlatform (not served). Holds a Wi-Fi multicast lock while
 * a discovery runs.
 */
public final class AndroidPlatform {
    private final WifiManager.MulticastLock lock;

    private AndroidPlatform(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifi.createMulticastLock("hdclass-discovery");
        lock.setReferenceCounted(false);
    }

    public static AndroidPlatform create(Context context) {
        return new AndroidPlatform(context);
    }

    public void acquireMulticastLock() {
        lock.acquire();
    }

    public void releaseMulticastLock() {
        lock.release();
    }
}
