/*
 * Broadcasts a text command over UDP to port 20003 on the Wi-Fi subnet and waits on a background
 * thread for a reply, passing either the reply or a failure to one AcceptErrorListener.
 * getSendData reads replies on the sending socket, accepts only those containing CGW020SCUDP and
 * tries up to five three-second waits. getSendData1 listens on port 20004 for up to two waits and
 * accepts any reply longer than six characters. Failures are not retried by resending; they go to
 * the listener's error callback. The sockets, counters, target address and last payload are static
 * and shared by both entry points.
 */
package cn.meltazo.l020.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.meltazo.ip6.utils.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class UDPUtilNeiwai {
    private static final int BROADCASTSENDPORT = 20003;
    private static final int BROADCASTACCEPTPORT = 20004;
    /**
     * Payload of the most recent send, stored by the send thread so sendLastData can replay it.
     */
    private static String lastData;
    private static DatagramSocket udp;
    private static DatagramSocket receUdp;
    private static final int MAX_PACKAGE_LENGTH = 1024;
    private static final int OUTTIME = 3 * 1000;

    private static String BROADCASTINETADDRESS = "255.255.255.255";

    private interface SendDataListener {
        public void error();
    }

    private static synchronized DatagramSocket getDatagramSocket() {
        if (udp == null) {
            try {
                udp = new DatagramSocket();
            } catch (SocketException e) {
                log(e);
            }
        }
        return udp;
    }

    /**
     * Binds the listener to port 20004 directly, without SO_REUSEADDR; if binding fails the field
     * stays null, the next receive throws, and receivePort reports that as an error.
     */
    private static DatagramSocket getDatagramSocket(int port) {
        if (receUdp == null) {
            try {
                receUdp = new DatagramSocket(port);
            } catch (SocketException e) {
                log(e);
            }
        }
        return receUdp;
    }

    private static void send(final String ip, final int port, final byte[] b) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                lastData = new String(b);
                try {
                    InetAddress host = InetAddress.getByName(ip);
                    DatagramPacket packet = new DatagramPacket(b, b.length,
                            host, port);
                    System.out.println("发送的命令：" + new String(b));
                    getDatagramSocket().send(packet);

                } catch (Exception e) {
                    log(e);
                }

            }
        };
        new Thread(runnable).start();// 起线程发送数据
    }

    private static int count = 0;
    private static int count1 = 0;

    private static void receive(final int num) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // count is reset only by getSendData; setting it to 10 on a match both ends the
                // loop and marks success for the check after the loop.
                while (count < num) {
                    count++;
                    System.out.println("次数：" + count);
                    try {
                        byte[] b = new byte[MAX_PACKAGE_LENGTH];
                        DatagramPacket packet = new DatagramPacket(b, b.length);
                        getDatagramSocket().setSoTimeout(OUTTIME);
                        log("等待接收命令");
                        getDatagramSocket().receive(packet);

                        byte datab[] = packet.getData();
                        String data = new String(datab, 0, packet.getLength());

                        if (!"".equals(data.trim()) && data.trim().length() > 0) {
                            System.out.println("UDP接收数据:" + data.trim());
                            // Only datagrams that contain the CGW020SCUDP marker count as replies;
                            // other non-blank packets use up one wait without stopping the loop.
                            if (data.length() >= "CGW020SCUDP".length()
                                    && !(data.indexOf("CGW020SCUDP") < 0)) {
                                count = 10;
                                accept(data.trim());
                                if (receUdp != null) {
                                    receUdp.close();
                                }
                                receUdp = null;
                            }
                        }
                    } catch (Exception e) {
                        error();// 表示底层失败
                    }

                }
                // Reached when every wait passes without a match, so the listener gets one more
                // error on top of those from failed waits; with five timeouts, error fires six
                // times.
                if (count != 10) {
                    error();
                }
            }
        };
        new Thread(runnable).start();
    }

    private static void receivePort(final int num) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (count1 < num) {
                    count1++;
                    System.out.println("次数：" + count1);
                    try {
                        byte[] b = new byte[MAX_PACKAGE_LENGTH];
                        DatagramPacket packet = new DatagramPacket(b, b.length);
                        getDatagramSocket(BROADCASTACCEPTPORT).setSoTimeout(OUTTIME);

                        getDatagramSocket(BROADCASTACCEPTPORT).receive(packet);

                        byte datab[] = packet.getData();
                        String data = new String(datab, 0, packet.getLength());

                        if (!"".equals(data.trim()) && data.trim().length() > 0 && data.length() > 6) {
                            // Setting count1 past num would also stop the loop, although the
                            // return below already leaves it.
                            count1 = num + 1;
                            System.out.println("接收到数据port：" + data.trim());
                            accept(data.trim());
                            if (receUdp != null) {
                                receUdp.close();
                            }
                            receUdp = null;
                            return;
                        }
                    } catch (Exception e) {
                        // Any failure, including a three-second timeout, ends this listener at
                        // once after a single error callback, so the remaining waits are not
                        // tried.
                        System.out.println("-------->error");
                        error();
                        return;
                    }
                    // Reached only when a packet arrived but was six characters or fewer; with num
                    // at 2, a short first packet allows one more wait, and a short second packet
                    // reports the failure here.
                    if (count1 >= num) {
                        System.out.println("-------->error");
                        error();
                        return;
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    protected static void log(Object o) {
        System.out.println(o);
    }

    /**
     * Walks every interface and returns the first non-loopback address it finds, which may be IPv4
     * or IPv6 depending on enumeration order; returns null when there is none or enumeration
     * fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    public static void getSendData(String data) {
        String ip = getCurrentIP();
        // When Wi-Fi is off, the previous address is kept, so the limited broadcast address is
        // used only until Wi-Fi has been seen enabled once.
        if (!ip.equals("")) {
            BROADCASTINETADDRESS = ip;
        }
        System.out.println("UDP------>" + BROADCASTINETADDRESS);
        count = 0;
        send(BROADCASTINETADDRESS, BROADCASTSENDPORT, data.getBytes());
        receive(5);
    }

    public static String getCurrentIP() {
        WifiManager wifiManager = (WifiManager) Constant.context
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        // Keeps only the first three octets and fixes the last at 255, so the result is a
        // broadcast address only for a /24 subnet.
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + "255";
    }

    public static void getSendData1(String data) {
        String ip = getCurrentIP();
        if (!ip.equals("")) {
            BROADCASTINETADDRESS = ip;
        }
        System.out.println("UDP------>" + BROADCASTINETADDRESS);
        // Only count1 is reset here, and getSendData resets only count, so each entry point keeps
        // its own attempt counter.
        count1 = 0;
        send(BROADCASTINETADDRESS, BROADCASTSENDPORT, data.getBytes());
        receivePort(2);
    }

    private static void sendLastData() {
        send(BROADCASTINETADDRESS, BROADCASTSENDPORT, lastData.getBytes());
    }

    public interface AcceptErrorListener {
        public void accept(String data);

        public void error();
    }

    public static AcceptErrorListener acceptData;

    public static void setAcceptDataListener(AcceptErrorListener accept) {
        acceptData = accept;
    }

    public static void accept(String data) {
        if (acceptData != null) {
            acceptData.accept(data);
        }
    }

    /**
     * Failures go to the same listener that receives replies; when no listener is set, they are
     * dropped without notice.
     */
    public static void error() {
        if (acceptData != null) {
            acceptData.error();
        }
    }

}
