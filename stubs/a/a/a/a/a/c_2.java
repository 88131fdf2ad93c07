package a.a.a.a.a;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;

/**
 * Stand-in for the mDNS discovery library's JmDNS driver: b() = create. Each discovery gets its
 * own JmDNS bound to the loopback interface, so no multicast leaves the machine.
 */
public final class c_2 {

    private c_2() {
    }

    /** create */
    public static c_2 b() {
        return new c_2();
    }

    public JmDNS a() throws IOException {
        return JmDNS.create(InetAddress.getLoopbackAddress(), "hdclass-student");
    }

    /** Closing JmDNS sends its goodbyes and waits, so it runs off the caller's thread. */
    public void a(final JmDNS jmdns) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    jmdns.close();
                } catch (IOException ignored) {
                }
            }
        }, "jmdns-close").start();
    }
}
