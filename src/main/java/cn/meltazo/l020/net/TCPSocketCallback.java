/*
 * The event interface through which TCPSocketFactory and TCPSocketConnect report received data,
 * connects, disconnects, timeouts and failures; it also holds three state constants.
 */
package cn.meltazo.l020.net;

public interface TCPSocketCallback {
	public static final int TCP_DISCONNECTED = 0;// 未连接
	public static final int TCP_CONNECTED = 1;// 已连接
	public static final int TCP_DATA = 2;// 接收的数据

	void tcp_receive(byte[] data);

	void tcp_out_time();

	void tcp_disconnect();

	void tcp_connected();

	void tcp_connect_out_time();

	void tcp_connect_fail();
}
