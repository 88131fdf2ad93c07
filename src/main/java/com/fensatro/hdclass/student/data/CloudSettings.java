/*
 * Saves and reads one cloud service address in a private preferences file. The getter returns null
 * until an address is set, and apply writes in the background while the new value can be read at
 * once.
 */
package com.fensatro.hdclass.student.data;

import android.content.Context;

/**
 * The cloud service address set on the service settings screen.
 */
public class CloudSettings {
    private static final String PREFS = "pref_hdclass_cloud";
    private static final String KEY_ADDRESS = "pref_key_cloud_service_address";

    public static String getCloudServiceAddress(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ADDRESS, null);
    }

    public static void setCloudServiceAddress(Context context, String address) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ADDRESS, address).apply();
    }
}
