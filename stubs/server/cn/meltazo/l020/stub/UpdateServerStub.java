// Stand-in for the L020 update server (www.updateserver.example), on loopback only: HTTP on
// 127.0.0.1:80 answers the splash's version request (path /Verson/) with the bare versionCode it is
// told, and FTP on 127.0.0.1:21 (Apache FtpServer, anonymous login) serves the folder it is given,
// where the APK sits at L020Apk/Alarm_L020.apk. Ports below 1024 need root (or CAP_NET_BIND_SERVICE).
// Start: new UpdateServerStub(versionCode, folder).start() ... stop(), or run main versionCode folder.
package cn.meltazo.l020.stub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServerStub {
	public static final String HOST_IP = "127.0.0.1";
	public static final int HTTP_PORT = 80, FTP_PORT = 21;

	private final int versionCode;
	private final File folder;
	private HttpServer http;
	private FtpServer ftp;

	public UpdateServerStub(int versionCode, File folder) {
		this.versionCode = versionCode;
		this.folder = folder;
	}

	public static void main(String[] a) throws Exception {
		new UpdateServerStub(Integer.parseInt(a[0]), new File(a[1])).start();
		System.out.println("Update server stand-in on " + HOST_IP + ": HTTP " + HTTP_PORT + ", FTP " + FTP_PORT);
		Thread.currentThread().join();
	}

	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress(HOST_IP, HTTP_PORT), 0);
		http.createContext("/Verson/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] b = String.valueOf(versionCode).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		});
		http.start();

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST_IP);
		listener.setPort(FTP_PORT);
		factory.addListener("default", listener.createListener());
		ConnectionConfigFactory config = new ConnectionConfigFactory();
		config.setAnonymousLoginEnabled(true);
		factory.setConnectionConfig(config.createConnectionConfig());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(folder.getAbsolutePath());
		factory.getUserManager().save(anonymous);
		ftp = factory.createServer();
		ftp.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (ftp != null)
			ftp.stop();
	}
}
