// Stand-in for the L020 alarm cloud and the alarm host it commands, on loopback only: the config
// server and alarm server (TCP 127.0.0.1:30010, the port the app names for www.config-server.example,
// www.alarm-server.example and service.example), the host's GETID answer (UDP 127.0.0.255:20003, where
// the app's broadcast lands when the phone's Wi-Fi address is 127.0.0.1) and the host's access-point
// side (TCP 127.0.0.1:20003, frame 48). It keeps the host's state and answers in the layouts
// net/CAccept.java reads. Start: new AlarmCloudStub(id, pseudoId, password).start() ... stop(),
// or run main [id [pseudoId [password]]] (defaults below), which serves until killed.
package cn.meltazo.l020.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlarmCloudStub {
	public static final String HOST_IP = "127.0.0.1", BROADCAST_IP = "127.0.0.255";
	public static final int CLOUD_PORT = 30010, HOST_PORT = 20003, REPLY_PORT = 20004;
	static final String CS = "CGW020CS", SC = "CGW020SC", FAIL = "01", WRONG_PASSWORD = "03";
	static final int HISTORY_PAGE = 10;

	private final String id, pseudoId, password;
	// The host's state
	private String mode = "0"; // 0 disarmed, 1 armed, 2 home mode
	private String neizhi = "1211", wuxian = "111", outTime = "000", entryTime = "000";
	private final String[] timings = { "008001180001111100", "022001060001111111" };
	private List<String> accessories = new ArrayList<String>(); // xuhao 2 + type 2 + zone 1 each
	private final List<String> history = new ArrayList<String>(); // newest first, as get_51_history reads them
	private String lastEvent; // time of the newest record, yyyyMMddHHmmss + weekday
	private String[] alarm; // active alarm: xuhao, zone, type, time; cleared by disarming
	private final Set<String> users = new LinkedHashSet<String>(); // push tokens of registered phones
	private String wifi; // SSID the host was told in frame 48
	private long clockOffset; // host clock minus this machine's, set by frame 58

	private ServerSocket cloud, ap;
	private DatagramSocket udp;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final List<Thread> listeners = new ArrayList<Thread>();

	public AlarmCloudStub(String id, String pseudoId, String password) {
		this.id = id;
		this.pseudoId = pseudoId;
		this.password = password;
	}

	public static void main(String[] a) throws Exception {
		new AlarmCloudStub(a.length > 0 ? a[0] : "L020000001", a.length > 1 ? a[1] : "PS00000001",
				a.length > 2 ? a[2] : "123456").start();
		System.out.println("Alarm cloud stand-in on TCP " + HOST_IP + ":" + CLOUD_PORT + ", " + HOST_IP + ":"
				+ HOST_PORT + " and UDP " + BROADCAST_IP + ":" + HOST_PORT);
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		cloud = listen(CLOUD_PORT);
		ap = listen(HOST_PORT);
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(BROADCAST_IP, HOST_PORT));
		accept(cloud, false);
		accept(ap, true);
		thread(new Runnable() {
			public void run() {
				udpLoop();
			}
		});
	}

	public void stop() {
		close(cloud);
		close(ap);
		close(udp);
		for (Socket s : clients)
			close(s);
		// a listening socket is released only once its accept thread has left accept()
		for (Thread t : listeners) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				break;
			}
		}
		listeners.clear();
	}

	/** Raises an alarm on the host: kept for frame 54, put in the history and pushed as frame 01. */
	public void raiseAlarm(String xuhao, String zone, String type) {
		String push;
		synchronized (this) {
			String t = hostTime();
			alarm = new String[] { xuhao, zone, type, t };
			record("11" + xuhao + type + t);
			push = SC + "01" + "5555" + pseudoId + xuhao + zone + type + t;
		}
		for (Socket s : clients)
			write(s, push);
	}

	public synchronized String getMode() {
		return mode;
	}

	public synchronized List<String> getUsers() {
		return new ArrayList<String>(users);
	}

	public synchronized String getWifi() {
		return wifi;
	}

	/** One frame from the app to the cloud; the reply, or null for none. */
	synchronized String cloud(String f) {
		if (f.startsWith("CGC")) {
			String req = strip(f.substring(3));
			return req.length() == 8 && id.startsWith(req) ? "CGS1" + two(HOST_IP.length()) + HOST_IP
					+ two(String.valueOf(CLOUD_PORT).length()) + CLOUD_PORT : "CGS01";
		}
		if (!f.startsWith(CS) || f.length() < 10)
			return null;
		String cmd = f.substring(8, 10);
		if (cmd.equals("49")) {
			String dev = f.substring(10, Math.min(18, f.length()));
			if (dev.length() < 8 || !id.startsWith(dev))
				return SC + "49" + String.format("%-10s", dev) + "1" + FAIL;
			register(f);
			return SC + "49" + pseudoId + "0" + two(HOST_IP.length()) + HOST_IP + "1";
		}
		String to = f.length() >= 24 ? f.substring(14, 24) : String.format("%-10s", "");
		String head = SC + cmd + "5555" + to;
		if (cmd.equals("58"))
			head = SC + cmd + "5555"; // 58's status sits at offset 14
		if (!f.startsWith("5555", 10) || !to.equals(pseudoId))
			return head + "1" + FAIL;
		String body = strip(f.substring(24));
		try {
			if (cmd.equals("50")) {
				register(f);
				return head + "0" + two(HOST_IP.length()) + HOST_IP + "1";
			} else if (cmd.equals("51")) {
				String data = answer51(body);
				return data == null ? head + "1" + FAIL : head + "0" + four(data.length()) + data;
			} else if (cmd.equals("53")) {
				if (!body.matches("[012]"))
					return head + "1" + FAIL;
				mode = body;
				record("10" + (body.equals("1") ? "00" : body.equals("0") ? "01" : "02") + hostTime());
				if (body.equals("0"))
					alarm = null;
				return head + "0" + "1";
			} else if (cmd.equals("54")) {
				String a = alarm == null ? "0" + "000000" : "1" + alarm[0] + alarm[1] + alarm[2];
				String last = alarm != null ? alarm[3] : lastEvent;
				return head + "0" + mode + "0" + a + (last == null ? "" : "1" + last);
			} else if (cmd.equals("55")) {
				if (!body.substring(2).equals(password))
					return head + "1" + WRONG_PASSWORD;
				users.clear();
				return head + "0";
			} else if (cmd.equals("58")) {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				fmt.setLenient(false);
				clockOffset = fmt.parse(body.substring(0, 14)).getTime() - System.currentTimeMillis();
				return head + "0";
			}
		} catch (Exception e) {
			// a malformed request gets the failure result below
		}
		return head + "1" + FAIL;
	}

	/** Body of a 51 reply for a 51 request body (4-digit length + data), or null when it is wrong. */
	private String answer51(String body) {
		String data = body.substring(4);
		if (Integer.parseInt(body.substring(0, 4)) != data.length() || data.length() < 3)
			return null;
		String type = data.substring(0, 2), d = data.substring(2);
		if (type.equals("00") && d.equals("0")) {
			return "00" + neizhi + outTime + entryTime + timings[0] + timings[1];
		} else if (type.equals("01") && d.length() >= 10 && (d.length() - 10) % 18 == 0) {
			neizhi = d.substring(0, 4);
			outTime = d.substring(4, 7);
			entryTime = d.substring(7, 10);
			for (int i = 0; i < 2 && 10 + 18 * i < d.length(); i++)
				timings[i] = d.substring(10 + 18 * i, 28 + 18 * i);
			return "010";
		} else if (type.equals("03") && d.equals("0")) {
			return "03" + (accessories.isEmpty() ? "00000" : accessories.get(0));
		} else if ((type.equals("04") || type.equals("09")) && d.equals("0")) {
			String r = type + two(accessories.size());
			for (String o : accessories)
				r += type.equals("04") ? o.substring(0, 4) : o;
			return r;
		} else if (type.equals("05") && d.length() == 7) {
			neizhi = d.substring(0, 4);
			wuxian = d.substring(4);
			return "050";
		} else if (type.equals("06") && d.equals("0")) {
			return "06" + neizhi + wuxian;
		} else if (type.equals("10") && d.length() == 2 + 5 * Integer.parseInt(d.substring(0, 2))) {
			accessories = new ArrayList<String>();
			for (int i = 2; i < d.length(); i += 5)
				accessories.add(d.substring(i, i + 5));
			return "100";
		} else if (type.equals("12") && d.length() == 3) {
			int from = Math.min(Math.max(Integer.parseInt(d) - 1, 0), history.size());
			List<String> page = history.subList(from, Math.min(from + HISTORY_PAGE, history.size()));
			return "12" + d + two(page.size()) + String.join("", page);
		}
		return null;
	}

	/** One frame 48 to the host's access-point side: the host keeps the Wi-Fi and answers its id. */
	synchronized String accessPoint(String f) {
		if (!f.startsWith(CS + "48"))
			return null;
		int n = Integer.parseInt(f.substring(10, 12));
		String ssid = f.substring(12, 12 + n);
		int m = Integer.parseInt(f.substring(13 + n, 15 + n));
		if (f.charAt(12 + n) != '1' || f.length() < 15 + n + m)
			return null;
		wifi = ssid;
		return SC + "48" + id;
	}

	private void udpLoop() {
		byte[] b = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(b, b.length);
				udp.receive(p);
				String f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				if (!f.startsWith(CS + "UDPGETID"))
					continue;
				byte[] r = (SC + "UDP" + id).getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(r, r.length, p.getAddress(), REPLY_PORT));
				udp.send(new DatagramPacket(r, r.length, p.getAddress(), p.getPort()));
			} catch (IOException e) {
				// closed by stop(), or one datagram failed
			}
		}
	}

	private void accept(final ServerSocket server, final boolean apSide) {
		listeners.add(thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						thread(new Runnable() {
							public void run() {
								serve(s, apSide);
							}
						});
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}));
	}

	/** Each read is one or more frames, as the app writes one frame at a time without a terminator. */
	private void serve(Socket s, boolean apSide) {
		if (!apSide)
			clients.add(s);
		try {
			InputStream in = s.getInputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				String chunk = new String(b, 0, n, StandardCharsets.UTF_8);
				for (String f : chunk.startsWith("CGC") ? new String[] { chunk } : chunk.split("(?=" + CS + ")")) {
					String r = null;
					try {
						r = apSide ? accessPoint(f) : cloud(f);
					} catch (RuntimeException e) {
						// malformed frame 48: no answer
					}
					if (r != null)
						write(s, r);
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			clients.remove(s);
			close(s);
		}
	}

	private void register(String f) {
		int i = f.indexOf('$');
		try {
			int n = i < 0 ? 0 : Integer.parseInt(f.substring(i + 1, i + 4));
			if (n > 0 && i + 4 + n <= f.length())
				users.add(f.substring(i + 4, i + 4 + n));
		} catch (RuntimeException e) {
			// no token in the frame
		}
	}

	private void record(String r) {
		history.add(0, r);
		lastEvent = r.substring(r.length() - 15);
	}

	/** The host's clock as the app's frames carry it: yyyyMMddHHmmss + weekday (Monday 1 .. Sunday 7). */
	private String hostTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		int day = c.get(Calendar.DAY_OF_WEEK);
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(c.getTime()) + (day == Calendar.SUNDAY ? 7 : day - 1);
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(HOST_IP, port));
		return s;
	}

	private static void write(Socket s, String r) {
		try {
			synchronized (s) {
				s.getOutputStream().write(r.getBytes(StandardCharsets.UTF_8));
				s.getOutputStream().flush();
			}
		} catch (IOException e) {
			close(s);
		}
	}

	private static Thread thread(Runnable r) {
		Thread t = new Thread(r, "AlarmCloudStub");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static String strip(String s) {
		return s.endsWith("\r\n") ? s.substring(0, s.length() - 2) : s;
	}

	private static String two(int n) {
		return String.format(Locale.US, "%02d", n);
	}

	private static String four(int n) {
		return String.format(Locale.US, "%04d", n);
	}
}
