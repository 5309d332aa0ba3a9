/*
 * Builds a user-agent string from the app's label, version name, Android release and device model.
 */
package com.meltazo.ip6.recodePlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utils {

    /** "label/versionName;Android release;model", e.g. "L020/2.1;Android 15;Pixel". */
    public static String getUserAgent(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays empty if the package lookup fails, giving for example "L020/;Android 15;Pixel".
        String versionName = "";
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getApplicationInfo().loadLabel(pm) + "/" + versionName
                + ";Android " + Build.VERSION.RELEASE + ";" + Build.MODEL;
    }
}
