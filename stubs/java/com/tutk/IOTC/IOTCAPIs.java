// Stand-in for the TUTK IOTC SDK's IOTCAPIs (native P2P sessions), not the vendor's code: one plain device in this JVM.
package com.tutk.IOTC;

import java.util.HashSet;
import java.util.Set;

/**
 * Sessions to the stand-in device, whatever the UID. A connect hands out the lowest free session
 * id, so the first open session is 0 and a closed id is given again (the SDK reuses its slots).
 */
public class IOTCAPIs {
    public static final int IOTC_ER_INVALID_SID = -14;

    private static final Set<Integer> sessions = new HashSet<Integer>();

    public static synchronized int IOTC_Connect_ByUID(String uid) {
        int sid = 0;
        while (sessions.contains(sid)) {
            sid++;
        }
        sessions.add(sid);
        return sid;
    }

    public static synchronized int IOTC_Session_Check(int sid, St_SInfo info) {
        return sessions.contains(sid) ? 0 : IOTC_ER_INVALID_SID;
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (IOTCAPIs.class) {
            sessions.remove(sid);
        }
        AVAPIs.sessionClosed(sid);
    }

    static synchronized boolean isOpen(int sid) {
        return sessions.contains(sid);
    }
}
