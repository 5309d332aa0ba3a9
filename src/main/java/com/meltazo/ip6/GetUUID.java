package com.meltazo.ip6;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

public class GetUUID {

    /** A random id made on first use and kept in preferences, so it lasts for the install. */
    public static String id(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ip6_uuid", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).commit();
        }
        return id;
    }

    /** The Wi-Fi MAC address ("aa:bb:..."), or null when there is no Wi-Fi service. */
    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
