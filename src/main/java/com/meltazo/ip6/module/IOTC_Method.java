/*
 * Lazily created singleton that asks the IOTC library whether a camera's session is still alive.
 */
package com.meltazo.ip6.module;

import com.meltazo.ip6.bean.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

public class IOTC_Method {
    private static IOTC_Method instance;

    public static synchronized IOTC_Method getInstance() {
        if (instance == null) {
            instance = new IOTC_Method();
        }
        return instance;
    }

    /**
     * Alive means IOTC_Session_Check returned zero or more; the session info it fills is thrown
     * away.
     */
    public boolean CheckSessionAlive(Camera camera) {
        return IOTCAPIs.IOTC_Session_Check(camera.getSessionId(), new St_SInfo()) >= 0;
    }
}
