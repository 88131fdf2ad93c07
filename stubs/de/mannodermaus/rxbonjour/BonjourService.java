package de.mannodermaus.rxbonjour;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * Stand-in for RxBonjour 2's BonjourService (not served), made from a resolved JmDNS
 * ServiceInfo.
 */
public final class BonjourService {
    private final String type;
    private final Map<String, String> txtRecords;
    private final InetAddress host;
    private final int port;

    private BonjourService(String type, Map<String, String> txtRecords, InetAddress host, int port) {
        this.type = type;
        this.txtRecords = txtRecords;
        this.host = host;
        this.port = port;
    }

    /** Null while the info has no address yet. */
    static BonjourService from(ServiceInfo info) {
        InetAddress[] v4 = info.getInet4Addresses();
        InetAddress[] v6 = info.getInet6Addresses();
        InetAddress host = v4.length > 0 ? v4[0] : v6.length > 0 ? v6[0] : null;
        if (host == null) {
            return null;
        }
        Map<String, String> txt = new HashMap<>();
        for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            txt.put(name, info.getPropertyString(name));
        }
        return new BonjourService(info.getType(), Collections.unmodifiableMap(txt), host, info.getPort());
    }

    public InetAddress getHost() {
        return host;
    }

    public String getType() {
        return type;
    }

    public int getPort() {
        return port;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }

    @Override
    public String toString() {
        return type + " " + host + ":" + port + " " + txtRecords;
    }
}
