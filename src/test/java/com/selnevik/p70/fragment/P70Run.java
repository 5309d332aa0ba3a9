package com.selnevik.p70.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import cn.meltazo.l020.AppRun;

import com.base.jninative.NativeAgent;
import com.selnevik.Cache;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.database.Account;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.stub.CameraCloudStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the camera-part tests: the current device, the phone's Wi-Fi, the user's cloud login. */
public final class P70Run {
	public static final String DEV = "P70A0001";
	public static final String USER = "demo@camera-cloud.example", PWD = "demo1234";
	private static final List<ActivityController<?>> SHOWN = new ArrayList<>();

	/** User logged in (cache), current device DEV known to the device list, offline. */
	public static void device() {
		NativeAgent.getInstance();
		NativeAgent.getCache().setUsername(USER);
		NativeAgent.getCache().setPassword(PWD);
		NativeAgent.getCache().setIP116DeviceId(DEV);
		NativeAgent.AccountManager.clear();
		Account a = new Account();
		a.setGid(DEV);
		a.setNickName("Door");
		a.setOnline(0);
		NativeAgent.AccountManager.setAccount(DEV, a);
	}

	/** The album's date order kept in the camera part's settings (0 y/m/d, 1 m/d/y, 2 d/m/y); no screen sets it. */
	public static void dateOrder(int order) throws Exception {
		Field sp = Cache.class.getDeclaredField("sp");
		sp.setAccessible(true);
		((SharedPreferences) sp.get(NativeAgent.getCache())).edit().putInt("IP116DeviceTime", order).commit();
	}

	/** Empties the folder, then makes these files in it. */
	public static void files(String folder, String... names) throws Exception {
		File dir = new File(folder);
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
		for (String n : names)
			try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
				out.write(1);
			}
	}

	public static ActivityController<IP116sMainActivity> main() {
		return show(Robolectric.buildActivity(IP116sMainActivity.class));
	}

	public static <T extends Activity> ActivityController<T> show(ActivityController<T> c) {
		SHOWN.add(c.setup());
		idle();
		return c;
	}

	/** Ends the screens show() made, so they leave the app's event bus for the tests after. */
	public static void close() {
		for (ActivityController<?> c : SHOWN)
			c.pause().stop().destroy();
		SHOWN.clear();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The clock moves on by ms; what fell due runs (animation frames once, not every 16 ms). */
	public static void later(int ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		idle();
	}

	/** The phone's Wi-Fi is on the network with this SSID (quoted, as Android reports it). */
	public static void ssid(Context c, String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	public static <T extends View> T view(Activity a, int id) {
		return a.findViewById(id);
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	/** The camera cloud stand-in and the app's push service, USER logged in; close() stops them. */
	public static AutoCloseable cloud() throws Exception {
		CameraCloudStub stub = new CameraCloudStub(new File("stubs/server/camera-cloud-users.txt"));
		stub.start();
		ServiceController<PushMsgService> push = Robolectric.buildService(PushMsgService.class).create();
		cloudLogin();
		return () -> {
			push.destroy();
			stub.stop();
			SystemUtility.AMToken = null;
		};
	}

	/** Logs USER into the camera cloud stand-in, as LoginActivity would: a token from the app, then the login. */
	private static void cloudLogin() throws Exception {
		SystemUtility.AMToken = null;
		SystemUtility.doDownloadUacToken(null, false);
		if (!AppRun.waitFor(() -> SystemUtility.AMToken != null, 5000))
			throw new AssertionError("no token from the cloud");
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18480/user/login?user="
				+ USER.replace("@", "%40") + "&token=" + SystemUtility.AMToken).openConnection();
		http.setRequestProperty("dcsn", PWD);
		try (InputStream in = http.getInputStream()) {
			in.readAllBytes();
		}
	}
}
