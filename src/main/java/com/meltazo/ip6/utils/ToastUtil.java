/*
 * Shows a short toast of a string resource, using Meltazo's instance as the Context so callers
 * need none.
 */
package com.meltazo.ip6.utils;

import android.widget.Toast;

import com.meltazo.ip6.Meltazo;

public class ToastUtil {

    public static void showToast(int resId) {
        Toast.makeText(Meltazo.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
