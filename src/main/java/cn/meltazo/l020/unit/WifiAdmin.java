/*
 * Thin wrapper over the system WifiManager that starts a Wi-Fi scan and reads the scan results.
 */
package cn.meltazo.l020.unit;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiAdmin {

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        // Takes the service from the application context, so this object does not hold on to an
        // activity.
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * Returns the results of the last completed scan; startScan only requests a scan, so a read
     * right after it can still give older results.
     */
    public List<ScanResult> getWifiList() {
        return mWifiManager.getScanResults();
    }
}
