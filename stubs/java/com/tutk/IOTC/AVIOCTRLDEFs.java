// Stand-in for the TUTK IOTC SDK's AVIOCTRLDEFs (IO-control types and structs), not the vendor's code.
package com.tutk.IOTC;

import java.nio.charset.Charset;

public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** NUL-terminated text in buf[off, off + len). */
    static String cString(byte[] buf, int off, int len) {
        int end = off;
        while (end < off + len && buf[end] != 0) {
            end++;
        }
        return new String(buf, off, end - off, UTF8);
    }

    /** One access point: ssid[32] (NUL-padded), mode, enctype, signal, status (1 = connected). */
    public static class SWifiAp {
        private byte[] ssid = new byte[32];
        private byte status;

        public SWifiAp(byte[] data) {
            System.arraycopy(data, 0, ssid, 0, 32);
            status = data[35];
        }

        public String getSsid() {
            return cString(ssid, 0, 32);
        }

        public byte getStatus() {
            return status;
        }
    }
}
