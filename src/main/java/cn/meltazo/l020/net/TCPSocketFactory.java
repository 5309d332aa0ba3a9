/*
 * Wraps one java.net.Socket at a time for TCPSocketConnect. connect opens a fresh socket with data
 * streams, write sends and flushes, read loops and hands each chunk to the callback, and
 * disconnect tears everything down. A successful connect fires tcp_connected, while exceptions
 * from the connect itself go to the caller. disconnect sets the socket and streams to null, so
 * isConnected is false afterwards.
 */
package cn.meltazo.l020.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TCPSocketFactory {

	private Socket mSocket;
	private DataOutputStream out;
	private DataInputStream in;
	private byte[] tmpBuffer;
	/**
	 * Each read delivers at most 1024 bytes, so a 3000-byte reply reaches the callback in at least
	 * three chunks.
	 */
	private byte[] buffer = new byte[1024];
	/**
	 * In milliseconds, used only by connect; setTimeOut affects only later connects.
	 */
	private int timeOut = 10000;
	private TCPSocketCallback callback; // 回调

	private TCPSocketFactory() {
	}

	public TCPSocketFactory(TCPSocketCallback callback) {
		this.callback = callback;
	}

	public void connect(String ip, int port) throws IOException {
		mSocket = new Socket();
		SocketAddress serverAddress = new InetSocketAddress(ip, port);
		// Throws SocketTimeoutException when timeOut elapses, which TCPSocketConnect treats as
		// final.
		mSocket.connect(serverAddress, timeOut);
		if (isConnected()) {
			out = new DataOutputStream(mSocket.getOutputStream());
			in = new DataInputStream(mSocket.getInputStream());
			// Runs on the connecting thread after the streams exist, so writes it queues can be
			// sent.
			callback.tcp_connected();
		} else {
			callback.tcp_connect_fail();
			System.out.println("tcp_connect_fail");
		}
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public boolean isConnected() {
		if (mSocket == null || mSocket.isClosed())
			return false;
		return mSocket.isConnected();
	}

	public void write(byte[] data) throws IOException {
		if (out != null) {
			out.write(data);
			out.flush();
		}
	}

	/**
	 * 设置长连接模式
	 */
	public void setUnOutTime() {
		try {
			// A timeout of 0 makes reads block with no limit; setReadOutTime's 5000 ms makes read
			// throw SocketTimeoutException, which read handles by disconnecting.
			mSocket.setSoTimeout(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置断线模式
	 */
	public void setReadOutTime() {
		try {
			mSocket.setSoTimeout(5000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The finally block fires tcp_disconnect and clears the fields on every call, even when
	 * nothing was open or closing failed.
	 */
	public void disconnect() {
		try {
			if (mSocket != null) {
				if (!mSocket.isInputShutdown()) {
					mSocket.shutdownInput();
				}
				if (!mSocket.isOutputShutdown()) {
					mSocket.shutdownOutput();
				}
			}
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (mSocket != null && !mSocket.isClosed())
				mSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			callback.tcp_disconnect();
			out = null;
			in = null;
			mSocket = null;
		}
	}

	public void read() {
		try {
			if (in != null) {
				int len;
				while (true) {
					len = in.read(buffer);
					// in.read returns -1 at end of stream, so the loop ends when the peer closes.
					if (len <= 0) {
						return;
					}
					// Copies exactly len bytes, so the callback gets its own array while buffer is
					// reused.
					tmpBuffer = new byte[len];
					System.arraycopy(buffer, 0, tmpBuffer, 0, len);
					callback.tcp_receive(tmpBuffer);
					tmpBuffer = null;
				}
			}
		} catch (IOException e) {
			// Covers failures as well as a socket closed by writes or disconnect;
			// TCPSocketConnect's finally then disconnects once more, so tcp_disconnect fires
			// again.
			disconnect();
		}
	}
}
