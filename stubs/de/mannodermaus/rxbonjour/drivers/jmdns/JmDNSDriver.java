package de.mannodermaus.rxbonjour.drivers.jmdns;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;

/**
 * Stand-in for RxBonjour 2's JmDNSDriver (not served). Each discovery gets its
 * own JmDNS bound to the loopback interface, so no multicast leaves the machine.
 */
public final class JmDNSDriver {

    private JmDNSDriver() {
    }

    public static JmDNSDriver create() {
        return new JmDNSDriver();
    }

    public JmDNS open() throws IOException {
        return JmDNS.create(InetAddress.getLoopbackAddress(), "hdclass-student");
    }

    /** Closing JmDNS sends its goodbyes and waits, so it runs off the caller's thread. */
    public void close(final JmDNS jmdns) {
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
