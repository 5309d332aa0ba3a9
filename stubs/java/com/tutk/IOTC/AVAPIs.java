// Stand-in for the TUTK IOTC SDK's AVAPIs (native AV channels and IO-controls), not the vendor's code: one plain device in this JVM.
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * AV channels to the stand-in device. The device answers the Wi-Fi list request with the access
 * points given by setDeviceWifi and acknowledges a set-Wi-Fi request by joining that SSID. Replies
 * wait in the channel's queue; avRecvIOCtrl with an empty queue returns AV_ER_TIMEOUT at once.
 */
public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;

    private static final Map<Integer, Integer> channels = new HashMap<Integer, Integer>();
    private static final Map<Integer, LinkedList<Object[]>> replies = new HashMap<Integer, LinkedList<Object[]>>();
    private static List<String> deviceAps = new LinkedList<String>();
    private static String currentSsid;
    private static String currentPassword;

    /** Stand-in only: the SSIDs the device sees, and the one it is joined to (or null). */
    public static synchronized void setDeviceWifi(String current, String... ssids) {
        deviceAps = new LinkedList<String>();
        for (String ssid : ssids) {
            deviceAps.add(ssid);
        }
        currentSsid = current;
        currentPassword = null;
    }

    /** Stand-in only: the SSID the device is joined to. */
    public static synchronized String getCurrentWifi() {
        return currentSsid;
    }

    /** Stand-in only: the password of the last set-Wi-Fi request. */
    public static synchronized String getCurrentWifiPassword() {
        return currentPassword;
    }

    public static int avClientStart2(int sid, String account, String password, int timeoutSec,
            int[] servType, int channelId, int[] resend) {
        if (!IOTCAPIs.isOpen(sid)) {
            return AV_ER_INVALID_SID;
        }
        synchronized (AVAPIs.class) {
            int av = 0;
            while (channels.containsKey(av)) {
                av++;
            }
            channels.put(av, sid);
            replies.put(av, new LinkedList<Object[]>());
            return av;
        }
    }

    public static synchronized void avClientStop(int avIndex) {
        channels.remove(avIndex);
        replies.remove(avIndex);
    }

    public static synchronized int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int size) {
        LinkedList<Object[]> queue = replies.get(avIndex);
        if (queue == null) {
            return AV_ER_INVALID_SID;
        }
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ) {
            // unsigned int number (little-endian), then 36-byte SWifiAp records
            byte[] resp = new byte[4 + deviceAps.size() * 36];
            int n = deviceAps.size();
            for (int b = 0; b < 4; b++) {
                resp[b] = (byte) (n >> (8 * b));
            }
            for (int i = 0; i < n; i++) {
                byte[] ssid = deviceAps.get(i).getBytes(AVIOCTRLDEFs.UTF8);
                System.arraycopy(ssid, 0, resp, 4 + i * 36, Math.min(32, ssid.length));
                resp[4 + i * 36 + 35] = (byte) (deviceAps.get(i).equals(currentSsid) ? 1 : 0);
            }
            queue.add(new Object[]{AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, resp});
        } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ) {
            // ssid[32] password[32] mode enctype reserved[10]; answered with int result 0
            currentSsid = AVIOCTRLDEFs.cString(buf, 0, 32);
            currentPassword = AVIOCTRLDEFs.cString(buf, 32, 32);
            queue.add(new Object[]{AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, new byte[8]});
        }
        return 0;
    }

    public static synchronized int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int bufMaxSize, int timeoutMs) {
        LinkedList<Object[]> queue = replies.get(avIndex);
        if (queue == null) {
            return AV_ER_INVALID_SID;
        }
        if (queue.isEmpty()) {
            return AV_ER_TIMEOUT;
        }
        Object[] reply = queue.removeFirst();
        byte[] data = (byte[]) reply[1];
        int length = Math.min(data.length, bufMaxSize);
        ioType[0] = (Integer) reply[0];
        System.arraycopy(data, 0, buf, 0, length);
        return length;
    }

    static synchronized void sessionClosed(int sid) {
        for (Integer av : new LinkedList<Integer>(channels.keySet())) {
            if (channels.get(av) == sid) {
                avClientStop(av);
            }
        }
    }
}
