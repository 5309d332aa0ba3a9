package com.selnevik;

import android.app.Activity;
import android.widget.EditText;

import cn.meltazo.l020.AppRun;

import com.base.jninative.NativeAgent;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.database.SelnevikManager;
import com.selnevik.p70.R;
import com.selnevik.stub.CameraCloudStub;
import com.selnevik.utils.EventBusFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support for the camera part: a freshly started app process with the camera cloud stand-in. */
public final class CameraRun {
	public static final String USER = "demo@camera-cloud.example", PWD = "demo1234";
	public static CameraCloudStub cloud;
	// no head photo: under the tests' graphics mode ImageView cannot decode a file (the start command can)
	private static final String DATA = USER + " " + PWD + " Demo\n"
			+ "device " + USER + " P70A0001 Door P70 1 0 -\ndevice " + USER + " P70A0002 Garage P70 0 2 2030-12-31\n"
			+ "device " + USER + " IP116S0003 Hall IP116s 2 1 -\ndevice " + USER + " P70A0004 Shed P70 1 2 2020-01-31\n";

	private CameraRun() {
	}

	/** Clears what a new process would not have (event bus, settings of an earlier app, token) and starts the stand-in. */
	public static void start() throws Exception {
		setStatic(EventBusFactory.class, "instance");
		setStatic(NativeAgent.class, "mCache");
		SystemUtility.AMToken = SystemUtility.AMuacIP = SystemUtility.AMpsbIP = null;
		NativeAgent.isSendGCMNotifiaction = null;
		SelnevikManager.getAccountManager(RuntimeEnvironment.getApplication()).clear();
		File data = File.createTempFile("camera-cloud", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), DATA.getBytes(StandardCharsets.UTF_8));
		cloud = new CameraCloudStub(data);
		cloud.start();
	}

	public static void stop() {
		cloud.stop();
	}

	private static void setStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** AppRun.waitFor, moving the main looper's clock on as time passes (the app posts delayed messages). */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		return AppRun.waitFor(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return cond.getAsBoolean();
		}, ms);
	}

	/** Waits for the next activity the app starts and shows it. */
	public static Activity next(long ms) {
		final Activity[] shown = new Activity[1];
		waitFor(() -> (shown[0] = AppRun.next()) != null, ms);
		return shown[0];
	}

	/** Logs USER in through the login screen; the main screen once its device list has come. */
	public static IP116sMainActivity login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppRun.startServices();
		((EditText) login.findViewById(R.id.loginEditEmail)).setText(USER);
		((EditText) login.findViewById(R.id.loginEditPass)).setText(PWD);
		login.findViewById(R.id.loginBtnLogin).performClick();
		IP116sMainActivity main = (IP116sMainActivity) next(5000);
		waitFor(() -> main.accountsList.size() == 4, 5000);
		return main;
	}
}
