package com.meltazo.ip6.module;

import com.meltazo.ip6.bean.Camera;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;

import java.io.UnsupportedEncodingException;

/**
 * The camera's Wi-Fi IO-controls over its AV channel.
 */
public class AV_Method {
    private static AV_Method instance;

    public static synchronized AV_Method getInstance() {
        if (instance == null) {
            instance = new AV_Method();
        }
        return instance;
    }

    /** Sends the list request; the caller reads the reply with avRecvIOCtrl. */
    public boolean getWifiList(Camera camera) {
        return AVAPIs.avSendIOCtrl(camera.getAvChannel(),
                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, new byte[4], 4) >= 0;
    }

    /** Reconnects after the camera dropped the session; the new session and channel go on the camera. */
    public boolean remoteDisconnect(Camera camera) {
        AVAPIs.avClientStop(camera.getAvChannel());
        IOTCAPIs.IOTC_Session_Close(camera.getSessionId());
        camera.setAvChannel(-1);
        int session = IOTCAPIs.IOTC_Connect_ByUID(camera.getDeviceId());
        camera.setSessionId(session);
        if (session < 0) {
            return false;
        }
        camera.setAvChannel(AVAPIs.avClientStart2(session, "admin", camera.getDevicePassword(), 20,
                new int[1], 0, new int[1]));
        return camera.getAvChannel() >= 0;
    }

    /**
     * Sends ssid[32] password[32] mode enctype reserved[10] and waits for the answer (result 0 = joined).
     * A name or password longer than its 32-byte field cannot be sent and fails.
     */
    public boolean setCurrentWifi(int avChannel, String ssid, String password) {
        byte[] req = new byte[76];
        try {
            byte[] name = ssid.getBytes("UTF-8");
            byte[] pass = password.getBytes("UTF-8");
            if (name.length > 32 || pass.length > 32) {
                return false;
            }
            System.arraycopy(name, 0, req, 0, name.length);
            System.arraycopy(pass, 0, req, 32, pass.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if (AVAPIs.avSendIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, req, req.length) < 0) {
            return false;
        }
        int[] ioType = new int[1];
        byte[] resp = new byte[8];
        while (true) {
            if (AVAPIs.avRecvIOCtrl(avChannel, ioType, resp, resp.length, 10000) < 0) {
                return false;
            }
            if (ioType[0] == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP) {
                // int result, little-endian
                return (resp[0] | resp[1] | resp[2] | resp[3]) == 0;
            }
        }
    }
}
