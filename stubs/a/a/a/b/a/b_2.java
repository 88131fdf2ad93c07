package a.a.a.b.a;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the mDNS discovery library's Android platform: a(context) = create. Holds a Wi-Fi
 * multicast lock while a discovery runs (a() before, b() after).
 */
public final class b_2 {
    private final WifiManager.MulticastLock lock;

    private b_2(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifi.createMulticastLock("hdclass-discovery");
        lock.setReferenceCounted(false);
    }

    /** create */
    public static b_2 a(Context context) {
        return new b_2(context);
    }

    public void a() {
        lock.acquire();
    }

    public void b() {
        lock.release();
    }
}
