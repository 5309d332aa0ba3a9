/*
 * Runs TCPSocketConnect on its own thread against a loopback ServerSocket, with a callback that
 * writes the comma-separated onConnect strings once connected and counts down a latch on
 * disconnect. The tests check four things: queued writes go out on their own connection, a dropped
 * or refused connection reports a disconnect, the thread ends after disconnect(), and a new
 * Net.getStart closes the previous connection. Plain JUnit is enough here, with no Robolectric.
 * After each test, close() disconnects both the direct connection and Net's.
 */
package cn.meltazo.l020.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's TCP connection against a plain loopback server. */
public class TCPSocketConnectTest {
	/**
	 * Has a count of one, so waits end at the first tcp_disconnect.
	 */
	private final CountDownLatch dropped = new CountDownLatch(1);
	private String onConnect;
	private TCPSocketConnect connect;
	private ServerSocket server;

	private final TCPSocketCallback callback = new TCPSocketCallback() {
		public void tcp_receive(byte[] data) {
		}

		public void tcp_out_time() {
		}

		public void tcp_disconnect() {
			dropped.countDown();
		}

		public void tcp_connected() { // as Net does: write what waits for the connection
			for (String s : onConnect.split(","))
				connect.write(s.getBytes());
		}

		public void tcp_connect_out_time() {
		}

		public void tcp_connect_fail() {
		}
	};

	private Thread start(int port) {
		connect = new TCPSocketConnect(callback);
		connect.setAddress("127.0.0.1", port);
		Thread t = new Thread(connect);
		t.start();
		return t;
	}

	private Socket accept() throws Exception {
		// Four-second limits on accept and reads keep a test from hanging if the app side never
		// connects or writes.
		server.setSoTimeout(4000);
		Socket s = server.accept();
		s.setSoTimeout(4000);
		return s;
	}

	@After
	public void close() throws Exception {
		if (connect != null)
			connect.disconnect();
		Net.getClose();
		if (server != null)
			server.close();
	}

	@Test
	public void messagesWrittenTogetherAreAllSentOnTheirOwnConnection() throws Exception {
		// A write on another TCPSocketConnect that never starts must not reach this socket;
		// exactly 20 bytes are read, so a stray "other" would break the equality.
		new TCPSocketConnect(callback).write("other".getBytes()); // another connection's queue
		onConnect = "CGW020CS50,CGW020CS54";
		// Port 0 lets the system pick a free port.
		server = new ServerSocket(0);
		start(server.getLocalPort());
		byte[] b = new byte[20];
		new DataInputStream(accept().getInputStream()).readFully(b);
		assertEquals("CGW020CS50CGW020CS54", new String(b));
	}

	@Test
	public void aDroppedConnectionEndsItsThreadOnDisconnect() throws Exception {
		onConnect = "x";
		server = new ServerSocket(0);
		Thread t = start(server.getLocalPort());
		// Closing the accepted socket at once makes the app side see end of stream and call
		// tcp_disconnect.
		accept().close(); // the server drops the connection
		assertTrue(dropped.await(4, TimeUnit.SECONDS));
		connect.disconnect();
		t.join(3000);
		assertFalse(t.isAlive());
	}

	@Test
	public void aNewStartClosesTheOldConnection() throws Exception {
		server = new ServerSocket(0);
		Net.getStart("127.0.0.1", server.getLocalPort(), "x");
		Socket old = accept();
		assertEquals('x', old.getInputStream().read()); // the old connection is up on the app's side too
		Net.getStart("127.0.0.1", server.getLocalPort(), null);
		accept();
		// The second getStart closed the first socket, so it reads end of stream.
		assertEquals(-1, old.getInputStream().read());
	}

	@Test
	public void anUnreachableServerIsTriedAgain() throws Exception {
		// Binding and then closing a socket gives a port that refuses connections until the server
		// binds it later.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		onConnect = "x";
		Thread t = start(port);
		assertTrue(dropped.await(4, TimeUnit.SECONDS)); // the first try was refused
		// The port is opened only after the refusal, so the x read here proves the thread tried
		// again and then wrote.
		server = new ServerSocket(port);
		assertEquals('x', accept().getInputStream().read());
		connect.disconnect();
		t.join(3000);
		assertFalse(t.isAlive());
	}
}
