/*
 * Wraps a runtime-registered receiver for the screen on and off broadcasts.
 * requestScreenStateUpdate stores the listener and registers a new receiver that forwards each
 * broadcast, and stopScreenStateUpdate unregisters it. The two calls are meant to be used as a
 * pair on the same context.
 */
package com.meltazo.ip6.screenLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on/off broadcasts to a listener until stopScreenStateUpdate.
 */
public class ScreenObserver {
    private Context mContext;
    private BroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public ScreenObserver(Context context) {
        mContext = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        // The receiver reads mScreenStateListener when a broadcast arrives, so it always uses the
        // listener stored last.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // Receivers registered without a handler get onReceive on the main thread, so
                    // the listener runs there.
                    mScreenStateListener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    mScreenStateListener.onScreenOff();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered in code like this, not ones
        // declared in the manifest.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public void stopScreenStateUpdate() {
        // Call only after requestScreenStateUpdate and once per registration; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
