/*
 * Tests the splash screen against a local update server stub, where the version the stub reports
 * decides whether the splash routes on or offers a download. serve starts the stub with a version
 * code and a folder of files to serve, and stopServer shuts it after each test. route builds the
 * splash and polls the application's queue of started intents for one with a component. Intents
 * without one, such as permission requests, are consumed and skipped. Other tests cover the
 * download and retry dialog chain, the permission request, and the push token reaching the camera
 * library's cache.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meltazo.l020.stub.UpdateServerStub;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.base.jninative.NativeAgent;
import com.selnevik.Cache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/** Splash: update check, routing, download with retry, permission request, push token. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UpdateServerStub update;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		// Not every test starts the stub, and the first test stops it and clears the field itself.
		if (update != null)
			update.stop();
	}

	private void serve(int versionCode, File folder) throws Exception {
		update = new UpdateServerStub(versionCode, folder);
		update.start();
	}

	/** Starts the splash and returns the class name of the screen it routes to. */
	private String route() {
		Robolectric.buildActivity(MainActivity.class).setup();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it took; the poll gives up
		// after 8000 ms.
		AppRun.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null, 8000);
		// Returns null when nothing with a component was started in time.
		return next[0] == null ? null : next[0].getComponent().getClassName();
	}

	@Test
	public void sameVersionRoutesToGuideThenSetupThenHomeAndUnreachableServerRoutesOn() throws Exception {
		// The test treats version 12 as the installed one, so no update is offered.
		serve(12, tmp.newFolder());
		// Each launch routes one step further: the guide first, then one-key setup, and once a
		// pseudo id is saved, home.
		assertEquals(PageGuideActivity.class.getName(), route());
		assertEquals(OneKeyConfigActivity.class.getName(), route());
		// With the stub stopped the version check cannot connect, and the splash still routes on.
		update.stop();
		update = null;
		CGF.setSaveData(CG.DevicePseudoID, "PS00000001");
		assertEquals(HostPageActivity.class.getName(), route());
	}

	@Test
	public void versionReplyThatIsNoNumberSkipsTheUpdate() throws Exception {
		// A bare HTTP server on the stub's address answers the version path with an HTML page, so
		// the reply parses to no number and the splash skips the update.
		HttpServer http = HttpServer.create(new InetSocketAddress(UpdateServerStub.HOST_IP, UpdateServerStub.HTTP_PORT), 0);
		http.createContext("/Verson/", ex -> {
			byte[] b = "<html><body>Service unavailable</body></html>".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		try {
			assertEquals(PageGuideActivity.class.getName(), route());
		} finally {
			// Stopping with no delay in finally frees the port even when the assertion fails.
			http.stop(0);
		}
	}

	/**
	 * Polls up to 10000 ms for the latest alert dialog that differs from not, is showing and has
	 * the given text. The check then repeats as assertions, so a timeout fails with a clear
	 * message. Passing the previous dialog as not lets two dialogs with the same text be told
	 * apart.
	 */
	private AlertDialog waitDialog(int message, AlertDialog not) {
		final String text = app.getString(message);
		AppRun.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != not && d.isShowing() && text.equals(shadowOf(d).getMessage().toString());
		}, 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d != not && d.isShowing());
		assertEquals(text, shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void newerVersionPromptsDownloadsWithProgressAndOffersRetryOnFailure() throws Exception {
		File ftp = tmp.newFolder();
		File apk = new File(ftp, "L020Apk/Alarm_L020.apk");
		apk.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[300000]); // not an APK of this package
		}
		// Version 13 is above the installed version, so the update prompt appears.
		serve(13, ftp);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File local = tmp.newFolder();
		// The download goes to a temporary folder, where the size check below finds it as
		// Alarm_L020.apk.
		main.Localpath = local.getPath() + "/";

		AlertDialog prompt = waitDialog(R.string.IsUpdateToTheNewestApk, null);
		// The prompt cannot be dismissed without choosing.
		assertFalse(shadowOf(prompt).isCancelable());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The file downloads in full but cannot be installed, so a retry dialog follows.
		AlertDialog retry = waitDialog(R.string.Retry, prompt);
		assertEquals(View.GONE, main.findViewById(R.id.main_Image).getVisibility());
		assertEquals(View.VISIBLE, main.Progresslayout.getVisibility());
		assertEquals(app.getString(R.string.Updating) + "  100%", main.ShowProgress.getText().toString());
		assertEquals(100, ((ProgressBar) main.findViewById(R.id.progress_horizontal_color)).getProgress());
		// The local copy has the same 300000 bytes that were served.
		assertEquals(apk.length(), new File(local, "Alarm_L020.apk").length());
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) // nothing installed, no route
			assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());

		// Without the served file the retry download fails at once, so progress stays at 0%.
		assertTrue(apk.delete());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first retry dialog is passed as not, since the new one has the same text.
		waitDialog(R.string.Retry, retry);
		assertEquals(app.getString(R.string.Updating) + "  0%", ((TextView) main.findViewById(R.id.processshow)).getText().toString());
		assertFalse(main.isFinishing());
	}

	@Test
	public void splashAsksForTheMissingPermissionsAndVerifiesTheResult() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(PermissionUtils.PERMISSIONS_REQUEST_CODE, asked.requestCode);
		List<String> perms = Arrays.asList(asked.requestedPermissions);
		assertTrue(perms.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS)));
		// Before anything is granted, the check reports the permissions as not open.
		assertFalse(PermissionUtils.isPermissionOpen(main));

		shadowOf(app).grantPermissions(asked.requestedPermissions);
		assertTrue(PermissionUtils.isPermissionOpen(main));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(null, shadowOf(again).getLastRequestedPermission()); // nothing left to ask

		int ok = PackageManager.PERMISSION_GRANTED;
		// The check is true only when every result is granted; one denial, or no results at all,
		// gives false.
		assertTrue(PermissionUtils.verifyPermissions(ok, ok));
		assertFalse(PermissionUtils.verifyPermissions(ok, PackageManager.PERMISSION_DENIED));
		assertFalse(PermissionUtils.verifyPermissions());
	}

	@Test
	public void splashRegistersThePushTokenAndHandsItToTheCameraPart() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to 3000 ms for a push token to be saved.
		AppRun.waitFor(() -> !CGF.getRegId().equals(""), 3000);
		String token = CGF.getRegId();
		assertTrue(token.length() > 99);
		// Cache.get is private, so reflection reads the token the camera library stored as
		// "FCMToken".
		Method get = Cache.class.getDeclaredMethod("get", String.class);
		get.setAccessible(true);
		assertEquals(token, get.invoke(NativeAgent.getCache(), "FCMToken"));
		// The registration string prefixes the token with its decimal length: a 152-character
		// token gives "152" followed by the token.
		assertEquals(token.length() + token, CGF.RegDeviceToken());
	}
}
