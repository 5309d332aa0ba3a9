/*
 * Sends a text command as a UDP datagram to the Wi-Fi subnet broadcast address on port 20003, then
 * listens for a reply on a background thread. The trimmed reply goes to the registered
 * AcceptDataListener. getSendData listens on port 20004 through a bound socket that can be reused,
 * while getSendData1 reads from the same unbound socket that sent the command. Each listen makes
 * up to five waits of three seconds, and every timeout or read failure resends the last command
 * through sendListener. The counters, sockets, target address and last command are all static, so
 * every caller shares them.
 */
package cn.meltazo.l020.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meltazo.ip6.utils.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDPUtil {
	private static final int BROADCASTSENDPORT = 20003;
	private static final int BROADCASTACCEPTPORT = 20004;
	/**
	 * Payload of the most recent send, set by the send thread and replayed by sendLastData after a
	 * timeout.
	 */
	private static String lastData;
	private static DatagramSocket udp;
	private static DatagramSocket receUdp;
	private static final int MAX_PACKAGE_LENGTH = 1024;
	private static final int OUTTIME = 3 * 1000;

	/**
	 * Starts as the limited broadcast address and is replaced by the subnet broadcast address
	 * whenever Wi-Fi is enabled; after that it keeps the last such value.
	 */
	private static String BROADCASTINETADDRESS = "255.255.255.255";

	private interface SendDataListener {
		public void error();
	}

	// Resends the last command when no reply arrives
	private static SendDataListener sendListener = new SendDataListener() {
		@Override
		public void error() {
			sendLastData();
		}
	};

	/**
	 * Creates the sending socket on first use on an ephemeral port; if creation fails the field
	 * stays null, so the caller's send or receive throws inside its own catch.
	 */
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

	private static DatagramSocket getDatagramSocket(int port) {
		if (receUdp == null) {
			try {
				// The socket is created unbound so SO_REUSEADDR can be set before binding, letting
				// port 20004 be bound again after the socket is closed and recreated.
				receUdp = new DatagramSocket(null);
				receUdp.setReuseAddress(true);
				receUdp.bind(new InetSocketAddress(port));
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
		new Thread(runnable).start();
	}

	private static int count = 0;
	private static int count1 = 0;

	private static void receive(final int num) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// count is static and shared; getSendData1 resets it to 0 first, and assigning 5
				// below ends the loop because the only caller passes 5.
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
							if (data.length() <= 6) {
								// too short to be a reply, keep waiting
							} else if (!(data.indexOf("CGW020SCUDP") < 0)) {
								count = 5;
								accept(data.trim());
								if (receUdp != null) {
									receUdp.close();
								}
								receUdp = null;
							} else if (!(data.indexOf("CGW020SC02") < 0)) {
								// Rewrites the reply into the CGW020SCUDP form using the ten
								// characters at indexes 14 to 23; a trimmed reply shorter than 24
								// characters throws and goes to the catch, which resends the
								// command.
								accept("CGW020SCUDP"
										+ data.trim().substring(14, 24));
								count = 5;
								if (receUdp != null) {
									receUdp.close();
								}
								receUdp = null;
							}
						}
					} catch (Exception e) {
						// A three-second timeout also lands here, so each empty wait resends
						// lastData and the loop tries again until count reaches num.
						outTime(sendListener);
						if (receUdp != null) {
							receUdp.close();
						}
						receUdp = null;
					}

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
						getDatagramSocket(BROADCASTACCEPTPORT).setSoTimeout(
								OUTTIME);

						getDatagramSocket(BROADCASTACCEPTPORT).receive(packet);

						byte datab[] = packet.getData();
						String data = new String(datab, 0, packet.getLength());

						// Any non-blank reply longer than six characters is accepted on this port,
						// with no prefix check.
						if (!"".equals(data.trim()) && data.trim().length() > 0 && data.length() > 6) {
							count1 = 5;
							System.out.println("接收到数据port：" + data.trim());
							accept(data.trim());
							if (receUdp != null) {
								receUdp.close();
							}
							receUdp = null;
						}
					} catch (Exception e) {
						outTime(sendListener);
						if (receUdp != null) {
							receUdp.close();
						}
						receUdp = null;
					}

				}
			}
		};
		new Thread(runnable).start();
	}

	protected static void log(Object o) {
		System.out.println(o);
	}

	public static void getSendData(String data) {
		String ip = getCurrentIP();
		if (!ip.equals("")) {
			BROADCASTINETADDRESS = ip;
		}
		System.out.println("UDP------>" + BROADCASTINETADDRESS);
		count = 0;
		count1 = 0;
		// The listener starts right after the send thread is launched, so both threads run at the
		// same time.
		send(BROADCASTINETADDRESS, BROADCASTSENDPORT, data.getBytes());
		receivePort(5);
	}

	public static String getCurrentIP() {
		WifiManager wifiManager = (WifiManager) Constant.context
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return "";
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();

		// WifiInfo holds the IPv4 address with the first octet in the low byte, so 0x0A01A8C0
		// becomes 192.168.1, and the last octet is fixed at 255.
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + "255";
	}

	public static void getSendData1(String data) {
		String ip = getCurrentIP();
		if (!ip.equals("")) {
			BROADCASTINETADDRESS = ip;
		}
		count = 0;
		count1 = 0;
		send(BROADCASTINETADDRESS, BROADCASTSENDPORT, data.getBytes());
		receive(5);
	}

	private static void sendLastData() {
		send(BROADCASTINETADDRESS, BROADCASTSENDPORT, lastData.getBytes());
	}

	public static void outTime(SendDataListener listener) {
		if (listener != null) {
			listener.error();
		}
	}

	public interface AcceptDataListener {
		public void accept(String data);
	}

	public static AcceptDataListener acceptData;

	public static void setAcceptDataListener(AcceptDataListener accept) {
		acceptData = accept;
	}

	public static void accept(String data) {
		if (acceptData != null) {
			acceptData.accept(data);
		}
	}

}
