/*
 * Thin static wrappers that pass a tag and message straight to Android's Log.
 */
package com.meltazo.ip6.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
