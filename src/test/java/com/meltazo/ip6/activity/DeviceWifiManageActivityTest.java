/*
 * Drives the camera Wi-Fi settings screen against AVAPIs, whose setDeviceWifi sets the camera's
 * current network (first argument) and the access point records it reports (the rest). Every test
 * hands a Camera over through the NativeAgent cache and only then builds the activity. A camera
 * handed over with session -1 gets a session once the screen has connected, and @After closes
 * every non-negative session still listed. Checked here: the list with duplicates collapsed,
 * sending the chosen network and password, the toasts for missing networks, stale sessions and
 * overlong passwords, and how the phone's own network name is shown.
 */
package com.meltazo.ip6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.AppRun;

import com.base.jninative.NativeAgent;
import com.meltazo.ip6.R;
import com.meltazo.ip6.bean.Camera;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceWifiManageActivityTest {
	private final List<Camera> cameras = new ArrayList<Camera>();

	@After
	public void closeSessions() {
		for (Camera camera : cameras) {
			// -1 means no session was opened, so there is nothing to close.
			if (camera.getSessionId() >= 0) {
				IOTCAPIs.IOTC_Session_Close(camera.getSessionId());
			}
		}
	}

	/** Hands the camera over as the code reads it and opens the screen. */
	private DeviceWifiManageActivity open(int session, int channel) {
		// Session and channel -1 hand the camera over unconnected. Other values hand over an
		// existing session and channel.
		Camera camera = new Camera();
		camera.setDeviceId("UIDTEST0000000000001");
		camera.setDevicePassword("888888");
		camera.setSessionId(session);
		camera.setAvChannel(channel);
		cameras.add(camera);
		// This has to come before buildActivity, because the cached camera is read when the screen
		// is set up.
		NativeAgent.getInstance().putCache("device_play", camera);
		return Robolectric.buildActivity(DeviceWifiManageActivity.class).setup().get();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static boolean toasted(int id) {
		return string(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsAccessPointsAndSendsTheChosenOne() {
		AVAPIs.setDeviceWifi("Home", "Office", "Home", "Guest", "Office");
		DeviceWifiManageActivity screen = open(-1, -1);
		final ListView list = (ListView) screen.findViewById(R.id.lv_wifilist);
		final TextView current = (TextView) screen.findViewById(R.id.tv_current_wifi);
		// The list and the current network label are filled asynchronously, so the test waits up
		// to 5 s for both.
		assertEquals(true, AppRun.waitFor(() -> list.getAdapter() != null && current.getText().length() > 0, 5000));
		assertEquals("Home", current.getText().toString());
		// one row per SSID, the first record winning
		List<String> rows = new ArrayList<String>();
		// Each row's text is read from the adapter's own view for that row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
		}
		// Of the records Office, Home, Guest, Office, a repeated SSID keeps only its first row and
		// position. "Home" is listed even though it is also the current network.
		assertEquals("[Office, Home, Guest]", rows.toString());

		// Tapping a row opens a dialog that names its SSID and takes the password.
		shadowOf(list).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Office", ((TextView) dialog.findViewById(R.id.tv_set_wifi)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_set_wifipass)).setText("office-pass");
		dialog.findViewById(R.id.btn_ok).performClick();
		// Success means a success toast, a closed dialog, the camera now reporting the new network
		// and password, and the label updated to match.
		assertEquals(true, AppRun.waitFor(() -> toasted(R.string.operate_success), 5000));
		assertEquals(false, dialog.isShowing());
		assertEquals("Office", AVAPIs.getCurrentWifi());
		assertEquals("office-pass", AVAPIs.getCurrentWifiPassword());
		assertEquals("Office", current.getText().toString());

		screen.findViewById(R.id.iv_wifi_back).performClick();
		assertEquals(true, screen.isFinishing());
	}

	@Test
	public void errorsShowToasts() {
		// the camera sees no access point
		AVAPIs.setDeviceWifi(null);
		// With null, the camera reports no access point, so the screen shows the nowifi toast and
		// never sets an adapter.
		DeviceWifiManageActivity screen = open(-1, -1);
		assertEquals(true, AppRun.waitFor(() -> toasted(R.string.nowifi), 5000));
		assertNull(((ListView) screen.findViewById(R.id.lv_wifilist)).getAdapter());

		// handed over with a channel whose session has gone
		ShadowToast.reset();
		// The toast is reset, so the next wait only matches a toast from this step.
		AVAPIs.setDeviceWifi("Home", "Home");
		// Session 7 and channel 3 are handed over without being opened here, and the result is the
		// same nowifi toast.
		open(7, 3);
		assertEquals(true, AppRun.waitFor(() -> toasted(R.string.nowifi), 5000));
		// From here on @After closes only the camera opened below. The first camera's session 0
		// stays open, and the next step relies on that.
		cameras.clear();

		// the first camera keeps session 0, so this one connects as session 1;
		// a password longer than the device's 32-byte field is not sent
		ShadowToast.reset();
		// Session -1 again, so this screen connects on its own and gets the next free session.
		screen = open(-1, -1);
		final ListView list = (ListView) screen.findViewById(R.id.lv_wifilist);
		assertEquals(true, AppRun.waitFor(() -> list.getAdapter() != null, 5000));
		shadowOf(list).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_set_wifipass)).setText("0123456789012345678901234567890123");
		// The password has 34 characters, two over the 32-byte field. The screen shows the failure
		// toast, and the camera never receives a password, so it stays null.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(true, AppRun.waitFor(() -> toasted(R.string.operate_failed), 5000));
		assertNull(AVAPIs.getCurrentWifiPassword());
	}

	@Test
	public void phoneOnTheCameraHotspotShowsItsName() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Android reports the SSID in double quotes, and the label shows it without them.
		shadowOf(info).setSSID("\"selnevik-0042-IP6\"");
		shadowOf(wifi).setConnectionInfo(info);
		// When the phone's own network has this name, the label shows that name instead of the
		// camera's "Home". The two distinct access points still fill the list.
		AVAPIs.setDeviceWifi("Home", "Home", "Office");
		DeviceWifiManageActivity screen = open(-1, -1);
		final ListView list = (ListView) screen.findViewById(R.id.lv_wifilist);
		assertEquals(true, AppRun.waitFor(() -> list.getAdapter() != null, 5000));
		assertEquals("selnevik-0042-IP6", ((TextView) screen.findViewById(R.id.tv_current_wifi)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
	}
}
