/*
 * A static front end that keeps one TCP client connection at a time in the static connect field,
 * and every callback writes through whatever connection that field holds at that moment. Each
 * start method stores the data to send in lastSendData, and the callback attached to the new
 * connection writes data when the socket comes up, so the start methods, the send methods and the
 * callbacks all share that field. Each received chunk becomes a String that is posted to handler
 * as Message.obj while CG.yao is true. getStartNeiWai first sends a UDP request through
 * UDPUtilNeiwai. The listener's reply then opens TCP either to the address parsed from the reply
 * or to a fixed host name on CG.PORT, and it sets boolNeiwai to match.
 */
package cn.meltazo.l020.net;

import android.os.Handler;
import android.os.Message;

import cn.meltazo.l020.entity.ObjService;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.selnevik.utils.Log;

public class Net {

    /**
     * Filled by CAccept.get_3 from the UDP reply in getStartNeiWai; its ip and port then become
     * the TCP address.
     */
    public static ObjService objService = new ObjService();

    /**
     * Must be assigned before any data arrives while CG.yao is true, because every tcp_receive
     * calls sendMessage on it.
     */
    public static Handler handler;
    /**
     * Set true by the UDP accept path and false by the UDP error path; tcpSocketCallbackNeiwai
     * reads it to choose what to write on connect.
     */
    public static boolean boolNeiwai = false;// 当前是否走的内网

    private static boolean isResetLogin = false;
    /**
     * Replaced by every start path after the previous connection is disconnected, and set to null
     * by getClose.
     */
    private static TCPSocketConnect connect;
    /**
     * Assigned by the start and send methods and cleared by getClose; a non-null value is what
     * lets the tcp_connected callbacks write anything on connect.
     */
    public static String lastSendData;// 最后一次发送的内容

    /**
     * Attached by getStart; when the socket connects it resends lastSendData unchanged.
     */
    private static TCPSocketCallback tcpSocketCallback = new TCPSocketCallback() {

        @Override
        public void tcp_receive(byte[] data) {
            // Each chunk from a single socket read becomes its own message, so a reply longer than
            // one read arrives as several messages.
            String d = new String(data);
            System.out.println("返回的数据1:" + d);

            if (CG.yao) {
                Message msg = new Message();
                msg.obj = d;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void tcp_out_time() {
            System.out.println("读取数据超时");
        }

        @Override
        public void tcp_disconnect() {
            System.out.println("断开链接");
        }

        @Override
        public void tcp_connected() {
            // The write only queues the bytes; they go out once TCPSocketConnect starts its writer
            // thread right after connect returns.
            if (lastSendData != null)
                connect.write(lastSendData.getBytes());
        }

        @Override
        public void tcp_connect_out_time() {
            System.out.println("链接超时");
        }

        @Override
        public void tcp_connect_fail() {
            System.out.println("链接失败");
        }
    };

    /**
     * Attached by getStartNeiWai on both the UDP accept path and the UDP error path.
     */
    private static TCPSocketCallback tcpSocketCallbackNeiwai = new TCPSocketCallback() {

        @Override
        public void tcp_receive(byte[] data) {
            String d = new String(data);
            System.out.println("返回的数据2:" + d);

            if (CG.yao) {
                Message msg = new Message();
                msg.obj = d;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void tcp_out_time() {
            System.out.println("读取数据超时");
        }

        @Override
        public void tcp_disconnect() {
            System.out.println("断开链接");
        }

        @Override
        public void tcp_connected() {
            if (lastSendData != null) {
                // When boolNeiwai is false, the get_50 payload is written instead of lastSendData,
                // so lastSendData only gates whether anything is sent.
                if (boolNeiwai) {
                    Log.e("TCPSocketCallback ", "boolNeiwai lastSendData ="
                            + lastSendData);
                    connect.write(lastSendData.getBytes());
                } else {
                    String saveData = CSend.get_50(
                            CGF.getSaveData(CG.DevicePseudoID),
                            CGF.getMacAddress());
                    Log.e("TCPSocketCallback ", " Data =" + saveData);
                    connect.write(saveData.getBytes());
                }
            }
        }

        @Override
        public void tcp_connect_out_time() {
            System.out.println("链接超时");
        }

        @Override
        public void tcp_connect_fail() {
            System.out.println("链接失败");
        }
    };

    public static void getStart(final String ip, final int port,
            String lastSendData) {
        getClose();
        connect = new TCPSocketConnect(tcpSocketCallback);
        // Must follow getClose, which sets lastSendData to null; the other order would drop the
        // data to send.
        Net.lastSendData = lastSendData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ip.indexOf("www.") >= 0) {
                    System.out.println("域名IP：" + ip);

                    // isAddressYuming stores the resolved address in the connection; if resolution
                    // fails it reports tcp_connect_fail and no connection thread is started.
                    if (connect.isAddressYuming(ip)) {
                        connect.setAddressPort(port);
                        try {
                            // Waits 500 ms before starting; an interrupt only prints the stack
                            // trace and the start goes ahead.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The connection loop runs on its own thread, so this starter thread ends
                        // at once.
                        new Thread(connect).start();
                    }
                } else {
                    System.out.println("iP：" + ip + ";端口号：" + port);
                    connect.setAddress(ip, port);
                    new Thread(connect).start();
                }
            }
        }).start();

    }

    /**
     * Unlike getStart, this does not call getClose; the old connection is disconnected inside
     * whichever listener method fires.
     */
    public static void getStartNeiWai(String lastSendData) {
        Net.lastSendData = lastSendData;
        String send3 = CSend.get_3(CGF.getSaveData(CG.DevicePseudoID));
        UDPUtilNeiwai.getSendData1(send3);
        UDPUtilNeiwai.setAcceptDataListener(new UDPUtilNeiwai.AcceptErrorListener() {

            // Fallback path: connects by name to the fixed host on CG.PORT, with boolNeiwai set
            // false.
            @Override
            public void error() {
                System.out.println("走外网");
                boolNeiwai = false;
                if (connect != null)
                    connect.disconnect();
                connect = new TCPSocketConnect(tcpSocketCallbackNeiwai);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (connect.isAddressYuming("www.alarm-server.example")) {
                            connect.setAddressPort(CG.PORT);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            new Thread(connect).start();
                        }
                    }
                }).start();
            }

            @Override
            public void accept(String data) {
                System.out.println("走内网");
                CAccept.get_3(data, objService);
                // Set before the new connection exists, so tcp_connected on that connection sees
                // true and resends lastSendData.
                boolNeiwai = true;
                if (connect != null)
                    connect.disconnect();
                connect = new TCPSocketConnect(tcpSocketCallbackNeiwai);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connect.setAddress(objService.getIp(),
                                objService.getPort());
                        new Thread(connect).start();
                    }
                }).start();
            }
        });

    }

    /**
     * connect must already be non-null, so a start method has to run first; when the socket is
     * down, the data is only stored for the next tcp_connected.
     */
    public static void getSend(String lastSendData) {
        Log.e("aaaaaa===", "send = " + lastSendData);
        Net.lastSendData = lastSendData;
        if (connect.getIsConnect()) {
            connect.write(lastSendData.getBytes());
        }
    }

    /**
     * Reconnects through getStart1 with the saved ServerIp and ServerPort whenever no live socket
     * exists; Integer.parseInt throws NumberFormatException if the saved port is not numeric.
     */
    public static void getSendNeiwai(String str) {
        if (connect == null) {
            getStart1(CGF.getSaveData("ServerIp"), Integer.parseInt(CGF
                    .getSaveData("ServerPort")), str);
        } else {
            if (connect.getIsConnect()) {
                connect.write(str.getBytes());
            } else {
                getStart1(CGF.getSaveData("ServerIp"), Integer.parseInt(CGF
                        .getSaveData("ServerPort")), str);
            }
        }

    }

    /**
     * Attached by getStart1; on connect it always writes the get_50 payload, so the str that
     * getSendNeiwai passes only decides whether that write happens.
     */
    private static TCPSocketCallback tcpSocketCallback1 = new TCPSocketCallback() {

        @Override
        public void tcp_receive(byte[] data) {
            String d = new String(data);
            System.out.println("返回的数据3:" + d);

            if (CG.yao) {
                Message msg = new Message();
                msg.obj = d;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void tcp_out_time() {
            System.out.println("读取数据超时");
        }

        @Override
        public void tcp_disconnect() {
            System.out.println("断开链接");
        }

        @Override
        public void tcp_connected() {
            if (lastSendData != null) {
                String saveData = CSend.get_50(
                        CGF.getSaveData(CG.DevicePseudoID), CGF.getMacAddress());
                connect.write(saveData.getBytes());
            }
        }

        @Override
        public void tcp_connect_out_time() {
            System.out.println("链接超时");
        }

        @Override
        public void tcp_connect_fail() {
            System.out.println("链接失败");
        }
    };

    /**
     * Same flow as getStart but with tcpSocketCallback1 attached.
     */
    public static void getStart1(final String ip, final int port,
                                 String lastSendData) {
        getClose();
        connect = new TCPSocketConnect(tcpSocketCallback1);
        Net.lastSendData = lastSendData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ip.indexOf("www.") >= 0) {
                    System.out.println("域名IP：" + ip);

                    if (connect.isAddressYuming(ip)) {
                        connect.setAddressPort(port);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        new Thread(connect).start();
                    }
                } else {
                    System.out.println("iP：" + ip + ";端口号：" + port);
                    connect.setAddress(ip, port);
                    new Thread(connect).start();
                }
            }
        }).start();
    }

    /**
     * With no connection open, this only clears the fields.
     */
    public static void getClose() {

        if (connect != null) {
            connect.disconnect();
        }

        connect = null;

        lastSendData = null;
        System.out.println("关闭整个网络通信");
    }
}
