package com.meltazo.ip6.utils;

import android.content.Context;

public class Constant {
    /** The current activity, set by the l020 screens for the static helpers. */
    public static Context context;
    public static boolean AppIsOpen = true;
}
