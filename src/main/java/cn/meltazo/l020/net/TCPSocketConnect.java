/*
 * Runs a TCP client on its own thread. run connects through TCPSocketFactory, starts WriteRunnable
 * to drain the datas queue onto the socket, then blocks in read until the stream ends and waits on
 * lock to be woken. Callers must set the address first, either with setAddress or with
 * isAddressYuming plus setAddressPort. Bytes can be queued with write from any thread. disconnect
 * ends the loop by clearing isConnect and notifying lock, while resetConnect wakes it to connect
 * again.
 */
package cn.meltazo.l020.net;

import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

public class TCPSocketConnect implements Runnable {

	private boolean isConnect = false; // 是否在链接中
	private boolean isWrite = false; // 是否在写
	private WriteRunnable writeRunnable; // 写的线程
	private TCPSocketFactory mSocket; // socket链接
	private TCPSocketCallback callback;
	/**
	 * The run loop holds this lock while connecting and reading, and waits on it after a failure
	 * or after the read ends; disconnect and resetConnect notify it.
	 */
	private Object lock = new Object();
	/**
	 * Filled by write and emptied by WriteRunnable; it is cleared when a read ends, so data not
	 * yet sent on a dropped connection is discarded.
	 */
	private Vector<byte[]> datas = new Vector<byte[]>(); // 保存写的数据

	private String ip = null;
	private int port = -1;

	/**
	 * Set by resetConnect so that the next successful connect queues resetSend.
	 */
	private boolean isResetSend = false;
	private String resetSend = "";

	public TCPSocketConnect(TCPSocketCallback callback) {
		this.callback = callback;
		mSocket = new TCPSocketFactory(callback);
		writeRunnable = new WriteRunnable();
	}

	@Override
	public void run() {
		// port stays -1 until setAddress or setAddressPort is called; without an address the
		// thread ends and no callback fires.
		if (ip == null || port == -1) {
			return;
		}
		isConnect = true;
		while (isConnect) {
			synchronized (lock) {
				try {
					System.out.println(">TCP连接服务器<");
					mSocket.connect(ip, port);
					System.out.println("mSocket------------>" + mSocket);
					System.out.println("ip------------>" + ip);
					System.out.println("port------------>" + port);
				} catch (SocketTimeoutException e) {
					callback.tcp_connect_out_time();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						System.out.println(">TCP连接服务器失败,断开链接<");
						mSocket.disconnect();
						// Waits up to 1000 ms, or until notified, and then retries for as long as
						// isConnect stays true.
						lock.wait(1000);
					} catch (Exception e1) {
					}
					continue;
				}
				System.out.println(">TCP连接服务器成功<");
				// tcp_connected already ran inside mSocket.connect, so whatever it queued sits in
				// datas and is written before resetSend.
				isWrite = true;
				new Thread(writeRunnable).start();

				if (isResetSend) {
					write(resetSend.getBytes());
				}
				isResetSend = false;

				try {
					// Blocks until the peer closes the stream or the socket fails or is closed.
					mSocket.read();
				} finally {
					System.out.println(">TCP连接中断<");
					mSocket.disconnect();
					datas.clear();
					try {
						// Waits with no time limit: resetConnect leaves isConnect true, so the
						// loop reconnects, while disconnect clears it, so the loop exits.
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		System.out.println(">=TCP结束连接线程=<");
	}

	/**
	 * 判断是否连接
	 */
	public boolean getIsConnect() {
		// Reports the socket state, not isConnect.
		return mSocket.isConnected();
	}

	/**
	 * 断开链接
	 */
	public void disconnect() {
		isConnect = false;
		if (mSocket.isConnected()) {
			mSocket.disconnect();
		} else {
			mSocket.disconnect();
		}
		writeRunnable.stop();
		// The notify runs on a new thread because run keeps lock while blocked in read; this
		// thread gets the lock only once the closed socket ends the read and run starts waiting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					lock.notify();
				}
			}
		}).start();
	}

	/**
	 * 重置连接
	 */
	public void resetConnect(String send) {
		System.out.println(">TCP重置连接<");
		// Closing the socket ends the blocked read; isConnect stays true, so the woken loop
		// connects again.
		writeRunnable.stop();
		mSocket.disconnect();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						lock.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		isResetSend = true;
		resetSend = send;
	}

	/**
	 * 给侦听的IP端口写数据
	 *
	 * @param data
	 */
	public void write(byte[] data) {
		System.out.println("发送数据：" + new String(data));
		// Only queues the bytes; the writer thread sends them, and bytes queued before a connect
		// are sent once the writer starts.
		writeRunnable.write(data);
	}

	/**
	 * 设置需要侦听的地址和端口号
	 *
	 * @param ip
	 * @param port
	 */
	public void setAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 写线程
	 *
	 */
	private class WriteRunnable implements Runnable {

		private Object wlock = new Object();

		@Override
		public void run() {
			System.out.println(">TCP发送线程开启<");
			while (isWrite) {
				synchronized (wlock) {
					// Sleeps only when the queue is empty; write and stop both notify wlock.
					if (datas.size() <= 0) {
						try {
							wlock.wait();
						} catch (InterruptedException e) {
							continue;
						}
					}
					byte b[] = null;
					// Drains the whole queue; once isWrite is false, the remaining items are
					// removed without being written.
					while (datas.size() > 0) {
						b = datas.remove(0);
						if (isWrite) {
							writes(b);
						} else {
							wlock.notify();
						}
					}
				}
			}
			System.out.println(">TCP发送线程结束<");
		}

		public void write(byte[] data) {
			synchronized (wlock) {
				datas.add(data);
				wlock.notify();
			}
		}

		public void stop() {
			synchronized (wlock) {
				isWrite = false;
				wlock.notify();
			}
		}
	}

	/**
	 * 写数据
	 *
	 * @param data
	 */
	private boolean writes(byte[] data) {
		try {
			mSocket.write(data);
			// On any exception the socket is closed, which ends the blocked read so the run loop
			// goes to its wait.
			Thread.sleep(1);
		} catch (Exception e) {
			mSocket.disconnect();
			return false;
		}
		return true;
	}

	/**
	 * 是否为域名
	 *
	 * @param domain
	 */
	public boolean isAddressYuming(String domain) {
		// InetAddress.getByName also accepts literal IPs; on success ip is overwritten with the
		// resolved address, and on failure ip is left unchanged.
		try {
			InetAddress address = InetAddress.getByName(domain);
			ip = address.getHostAddress();
			return true;
		} catch (UnknownHostException e) {
			callback.tcp_connect_fail();
			return false;
		}
	}

	/**
	 * 设置IP
	 *
	 * @param ip
	 */
	public void setAddressIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 设置端口
	 *
	 * @param port
	 */
	public void setAddressPort(int port) {
		this.port = port;
	}
}
