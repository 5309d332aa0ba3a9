package com.meltazo.ip6;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the ip6 and l020 screens. Sets no content, so subclasses may still call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {
    public static boolean isInIp116;
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
