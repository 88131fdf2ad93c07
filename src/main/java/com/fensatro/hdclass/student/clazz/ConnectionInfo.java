/*
 * Holds a server's name, host and port plus a runtime connection state, and keeps one such entry
 * as JSON in private shared preferences. save writes only the three stored fields, load reads them
 * back through fromJson, and clear removes the entry. A non-null loaded entry starts DISCONNECTED;
 * callers in this package move it through setState, and equals ignores the state.
 */
package com.fensatro.hdclass.student.clazz;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ConnectionInfo {

    /**
     * Only these three fields carry a plain Expose, so save writes just them, under the given JSON
     * keys.
     */
    @Expose
    @SerializedName("name")
    private final String name;

    @Expose
    @SerializedName("host")
    private final String host;

    @Expose
    @SerializedName("port")
    private final int port;

    // Runtime-only state, not written to the stored JSON
    @Expose(serialize = false, deserialize = false)
    private ConnectionState state = ConnectionState.DISCONNECTED;

    public ConnectionInfo(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public static ConnectionInfo fromJson(String json) {
        ConnectionInfo connectionInfo;
        try {
            // Gson can fill this class without running its constructor or field initializer, so
            // state is set after parsing. A null or unreadable string makes this line or the next
            // throw, and the catch turns that into a null result.
            connectionInfo = new GsonBuilder().create().fromJson(json, ConnectionInfo.class);
            connectionInfo.setState(ConnectionState.DISCONNECTED);
        } catch (Exception e) {
            connectionInfo = null;
        }
        return connectionInfo;
    }

    static ConnectionInfo load(Context context) {
        // Gives null when nothing is stored or the stored text cannot be parsed.
        return fromJson(getPreferences(context).getString("pref_key_connection_info", null));
    }

    static void clear(Context context) {
        getPreferences(context).edit().remove("pref_key_connection_info").apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("pref_hdclass_connection_info", Context.MODE_PRIVATE);
    }

    public String getName() {
        return name;
    }

    void save(Context context) {
        String json;
        SharedPreferences preferences = getPreferences(context);
        try {
            // The Expose filter leaves state out, because its annotation turns serialization off.
            json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
        } catch (Exception e) {
            json = null;
        }
        // commit writes synchronously, unlike the apply in clear. If serialization failed, null is
        // written in place of the JSON.
        preferences.edit().putString("pref_key_connection_info", json).commit();
    }

    void setState(ConnectionState state) {
        this.state = state;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ConnectionState getState() {
        return state;
    }

    public boolean isConnectingOrReconnecting() {
        return this.state == ConnectionState.CONNECTING || this.state == ConnectionState.RECONNECTING;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectionInfo)) {
            return false;
        }
        ConnectionInfo connectionInfo = (ConnectionInfo) obj;
        // Two entries ("a", "h", 80), one CONNECTED and one DISCONNECTED, are equal. A null name
        // or host on this side always gives false, so such an entry equals only itself.
        if (this.name == null || !this.name.equals(connectionInfo.getName()) || this.host == null || !this.host.equals(connectionInfo.getHost()) || this.port != connectionInfo.getPort()) {
            equal = false;
        }
        return equal;
    }

    public boolean isConnected() {
        return this.state == ConnectionState.CONNECTED;
    }

    public boolean isDisconnectedOrFailed() {
        // CONNECTING, CONNECTED and RECONNECTING give false here.
        return this.state == ConnectionState.DISCONNECTED || this.state == ConnectionState.CONNECTION_LOST || this.state == ConnectionState.CONNECT_ERROR;
    }

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        CONNECTION_LOST,
        RECONNECTING,
        CONNECT_ERROR
    }
}
