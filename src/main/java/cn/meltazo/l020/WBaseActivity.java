/*
 * Base screen that keeps Constant.context pointing at the current activity and closes the shared
 * Net connection when the screen turns off. Constant.context is set in onCreate, onRestart and
 * onResume. A subclass can set SocketClose so that onStop also closes the connection; onRestart
 * clears the flag again.
 */
package cn.meltazo.l020;

import android.os.Bundle;

import cn.meltazo.l020.net.Net;

import com.meltazo.ip6.BaseActivity;
import com.meltazo.ip6.screenLock.ScreenObserver;
import com.meltazo.ip6.utils.Constant;

public class WBaseActivity extends BaseActivity {
    ScreenObserver mScreenObserver;
    public boolean SocketClose = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.context = this;
        mScreenObserver = new ScreenObserver(this);
        // Screen-off always closes the connection; screen-on does nothing.
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                Net.getClose();
            }
        });
    }

    @Override
    protected void onStop() {
        System.out.println("onStop~~~~~");
        // The connection is closed on stop only while SocketClose is true, and onRestart sets it
        // back to false.
        if (SocketClose) {
            Net.getClose();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Constant.context = this;
        SocketClose = false;
        System.out.println("onRestart~~~~");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenObserver != null)
            mScreenObserver.stopScreenStateUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant.context = this;
    }
}
