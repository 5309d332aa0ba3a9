// Stand-in for the camera cloud API that com.selnevik.SystemUtility's URLs name, on loopback only:
// account server "uac" (uac.camera-cloud.example) on 127.0.0.1:18480 and push server "psb"
// (psb.camera-cloud.example) on 127.0.0.1:18481; replies as SystemUtility's top comment lists them.
// Users and devices come from a data file (default stubs/server/camera-cloud-users.txt), state is kept in memory.
// Start: new CameraCloudStub(file).start() ... stop(), or run main [file].
package com.selnevik.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Both servers go through the one synchronized handle, so users, tokens, logins and subscriptions
 * change one request at a time. /push/sub is answered only on psb and every other listed path only
 * on uac; anything else gets an empty 404. A client first takes a token from /token. Apart from
 * signup and resetpwd, each path then needs a known token and an existing user. Login compares the
 * dcsn header with the stored password and marks the user logged in. Push subscription needs no
 * login, while info, photo and device list do.
 */
public class CameraCloudStub {
	public static final String HOST_IP = "127.0.0.1", MQTT_HOST = "mqtt.server.example";
	public static final int UAC_PORT = 18480, PSB_PORT = 18481;

	private final Map<String, String[]> users = new LinkedHashMap<>(); // email -> {password, nickname, photo path or null}
	private final Map<String, List<String>> devices = new HashMap<>(); // email -> device JSON objects
	private final Map<String, List<String>> subscribed = new HashMap<>();
	private final Set<String> tokens = new HashSet<>(), loggedIn = new HashSet<>();
	private HttpServer uac, psb;

	// Lines: "email password nickname [photo file, relative to the data file]" and
	// "device email gid name model online auth authEnd" (authEnd "-" = none); "#" starts a comment.
	public CameraCloudStub(File dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#"))
				continue;
			if (f[0].equals("device")) {
				devices.computeIfAbsent(f[1], k -> new ArrayList<>()).add("{\"gid\":" + q(f[2]) + ",\"name\":" + q(f[3])
						+ ",\"model\":" + q(f[4]) + ",\"online\":" + Integer.parseInt(f[5]) + ",\"auth\":" + Integer.parseInt(f[6])
						+ ",\"authEnd\":" + q(f[7].equals("-") ? "" : f[7]) + ",\"svr\":" + q(MQTT_HOST) + "}");
			} else {
				users.put(f[0], new String[] { f[1], f[2], f.length > 3 ? new File(dataFile.getAbsoluteFile().getParentFile(), f[3]).getPath() : null });
			}
		}
	}

	public static void main(String[] a) throws IOException {
		new CameraCloudStub(new File(a.length > 0 ? a[0] : "stubs/server/camera-cloud-users.txt")).start();
		System.out.println("Camera cloud stand-in on " + HOST_IP + ": uac " + UAC_PORT + ", psb " + PSB_PORT);
	}

	public void start() throws IOException {
		uac = HttpServer.create(new InetSocketAddress(HOST_IP, UAC_PORT), 0);
		psb = HttpServer.create(new InetSocketAddress(HOST_IP, PSB_PORT), 0);
		uac.createContext("/", ex -> handle(ex, false));
		psb.createContext("/", ex -> handle(ex, true));
		uac.start();
		psb.start();
	}

	public void stop() {
		if (uac != null)
			uac.stop(0);
		if (psb != null)
			psb.stop(0);
	}

	/** The devices the phone of this user last subscribed to on the push server, or null. */
	public synchronized List<String> getSubscribed(String user) {
		return subscribed.get(user);
	}

	public synchronized boolean isLoggedIn(String user) {
		return loggedIn.contains(user);
	}

	private synchronized void handle(HttpExchange ex, boolean onPsb) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) // loopj re-encodes the URL so a "+" arrives as "+": percent escapes only
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
		}
		String path = ex.getRequestURI().getPath(), user = p.getOrDefault("user", ""), token = p.getOrDefault("token", "");
		String[] u = users.get(user);
		System.out.println("CameraCloudStub " + ex.getRequestMethod() + " " + ex.getRequestURI());
		if (onPsb != path.equals("/push/sub") || !path.matches("/token|/user/(login|logout|info|photo|signup|resetpwd)|/device/list|/push/sub"))
			send(ex, 404, "text/plain", new byte[0]);
		else if (path.equals("/token")) {
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.add(t);
			reply(ex, "200", ",\"token\":" + q(t));
		} else if (path.equals("/user/signup")) {
			String pwd = p.getOrDefault("pwd", "");
			if (user.isEmpty() || pwd.isEmpty())
				reply(ex, "461", "");
			else if (u != null)
				reply(ex, "463", ""); // account exists
			else {
				users.put(user, new String[] { pwd, user.substring(0, Math.max(0, user.indexOf('@'))), null });
				reply(ex, "200", "");
			}
		} else if (path.equals("/user/resetpwd")) {
			reply(ex, user.isEmpty() ? "461" : u == null ? "466" : "200", "");
		} else if (user.isEmpty())
			reply(ex, "461", "");
		else if (!tokens.contains(token))
			reply(ex, "465", "");
		else if (u == null)
			reply(ex, "466", "");
		else if (path.equals("/user/login")) {
			String dcsn = ex.getRequestHeaders().getFirst("dcsn");
			String pwd = dcsn == null ? "" : URLDecoder.decode(dcsn, StandardCharsets.UTF_8);
			if (pwd.isEmpty())
				reply(ex, "461", "");
			else if (!pwd.equals(u[0]))
				reply(ex, "462", "");
			else {
				loggedIn.add(user);
				reply(ex, "200", ",\"token\":" + q(token));
			}
		} else if (path.equals("/user/logout")) {
			loggedIn.remove(user);
			reply(ex, "200", "");
		} else if (path.equals("/push/sub")) {
			List<String> gids = new ArrayList<>();
			// Everything up to the first "[" is dropped, and each quoted string after it, with its
			// backslash escapes undone, is taken as one gid; a body with no "[" keeps all its
			// quoted strings, keys included.
			Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body(ex).replaceFirst("(?s)^.*?\\[", ""));
			while (m.find())
				gids.add(m.group(1).replaceAll("\\\\(.)", "$1"));
			subscribed.put(user, gids);
			reply(ex, "200", "");
		} else if (!loggedIn.contains(user))
			reply(ex, "465", "");
		else if (path.equals("/user/info"))
			reply(ex, "200", ",\"nickname\":" + q(u[1]));
		else if (path.equals("/user/photo")) {
			File f = u[2] == null ? null : new File(u[2]);
			if (f == null || !f.isFile())
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
		} else if (path.equals("/device/list")) {
			List<String> list = devices.get(user);
			if (list == null || list.isEmpty())
				reply(ex, "467", "");
			else
				reply(ex, "200", ",\"reqAMSvr\":" + q(MQTT_HOST) + ",\"list\":[" + String.join(",", list) + "]");
		} else
			send(ex, 404, "text/plain", new byte[0]);
	}

	// HTTP status as the app's loopj handlers read it: 2xx to onSuccess, the rest (body and all) to onFailure.
	private static void reply(HttpExchange ex, String status, String fields) throws IOException {
		int code = switch (status) {
			case "200" -> 200;
			case "461" -> 400;
			case "462", "465" -> 403;
			case "463" -> 409;
			default -> 404; // 466, 467
		};
		send(ex, code, "application/json", ("{\"status\":" + q(status) + fields + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer there is no response body, which is what the empty 404
		// replies use.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
