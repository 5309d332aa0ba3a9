/*
 * Drives the Wi-Fi change page of the main screen through the app's own message path: device
 * replies enter through NativeAgent.onServerMsgCallback as MQTT topic messages, and the requests
 * the page sends are caught as SendMessage events on the app's event bus. setUp fills the memory
 * cache with the camera's current SSID and signal, starts the push service, registers for events
 * and mounts the fragment, so the page's scan request is already in sent when a test begins. The
 * tests then feed scan results and online reports, and read the list, the dialogs and the timeout
 * that the clock drives.
 */
package com.selnevik.p70.fragment;

import static com.selnevik.p70.fragment.P70Run.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.event.SendMessage;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IP116sChangeWiFiFragmentTest {
	/**
	 * Created before the page and destroyed in tearDown.
	 */
	private ServiceController<PushMsgService> push;
	/**
	 * Each SendMessage posted on the bus since setUp, oldest first, so the last entry is the
	 * page's newest request.
	 */
	private final List<SendMessage> sent = new ArrayList<>();
	private IP116sMainActivity a;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// DEV must be current before the cache keys below are built from it; the page reads these
		// keys for its SSID line.
		device();
		NativeAgent.getInstance().getMemoryCache().set(DEV + "ssid", "OldNet");
		NativeAgent.getInstance().getMemoryCache().set(DEV + "rssi", "60");
		push = Robolectric.buildService(PushMsgService.class).create();
		// Registered before the page starts, so the scan request it sends on creation lands in
		// sent.
		EventBusFactory.getInstance().register(this);
		a = main().get();
		// a settings page of the main screen
		a.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new IP116sChangeWiFiFragment())
				.addToBackStack(null).commit();
		// Runs the pending commit so the fragment's views exist before the list is looked up.
		idle();
		list = view(a, R.id.ip116s_listview_wifi);
	}

	@After
	public void tearDown() {
		// Unregisters first so nothing the closing screens post is recorded; close() then ends the
		// activities that show() made.
		EventBusFactory.getInstance().unregister(this);
		push.destroy();
		close();
	}

	/** What the page hands to the push service. */
	public void onEvent(SendMessage m) {
		// Kept for the assertions on device id and body.
		sent.add(m);
	}

	/** A device message on its MQTT topic, as the native client hands it to the app. */
	private void fromDevice(JSONObject msg) {
		// The topic carries DEV and the body is the JSON text; idle() then runs what the page
		// posts to the main thread in answer.
		NativeAgent.getInstance().onServerMsgCallback(0, DEV, "00s/01/x/300/" + DEV + "/set/111", msg.toString());
		idle();
	}

	private static JSONObject response(JSONObject r) throws Exception {
		// The device's reply travels as JSON text inside message.response, so r is turned into a
		// string, not nested.
		return new JSONObject().put("message", new JSONObject().put("response", r.toString()));
	}

	private void scan() throws Exception {
		JSONArray arr = new JSONArray();
		// Signals are strings; sorted by strength the page must show Home 88, OldNet 60, Office
		// 40, Cafe 15, and Cafe's NONE makes it an open network shown without a lock.
		String[][] nets = { { "Cafe", "15", "NONE" }, { "Home", "88", "WPA2PSK" }, { "OldNet", "60", "WPA2PSK" }, { "Office", "40", "WPA" } };
		for (String[] n : nets)
			arr.put(new JSONObject().put("ssid", n[0]).put("rssi", n[1]).put("auth_mode", n[2]).toString());
		arr.put(new JSONObject().put("rssi", "70").toString()); // no name: not listed
		fromDevice(response(new JSONObject().put("scan_result_array", arr)));
	}

	private JSONObject online(String device, String param, String ssid) throws Exception {
		// The page must settle only when deviceID is the changed camera and param is "1", as the
		// second test checks; ssid tells which network the camera joined.
		return response(new JSONObject().put("online", "1").put("ssid", ssid)).put("deviceID", device).put("param", param);
	}

	private String ssidAt(int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ip116_wifi_ssid)).getText().toString();
	}

	private Dialog choose(int i, String password) {
		// Position and id are both i, so the click listener sees the same row the view was built
		// for.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.login_wifi_pass)).setText(password);
		click(d, R.id.wifi_login_dialog_ok_1);
		// After OK the newest dialog is the waiting one; it is returned to check its progress bar
		// and whether a reply replaced it.
		return dialog();
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.login_wifi_others)).getText().toString();
	}

	private static View shown(int id) {
		// Pop-ups such as the security type list are windows that ShadowDialog does not return, so
		// every root view registered with the window manager is searched for the id.
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		for (String n : g.getViewRootNames()) {
			View v = g.getRootView(n).findViewById(id);
			if (v != null)
				return v;
		}
		throw new AssertionError("not shown");
	}

	/** Scan request, the device's list by signal, a chosen network, another typed one, success, failure, timeout. */
	@Test
	public void changesTheCameraNetwork() throws Exception {
		// The page asked for a scan on creation, so the newest sent message is that request,
		// addressed to DEV.
		SendMessage asked = sent.get(sent.size() - 1);
		assertEquals(DEV, asked.getDeviceId());
		assertTrue(asked.getBody().contains("scan_result_array"));
		// Before any scan the SSID line shows "OldNet", cached in setUp.
		assertEquals("OldNet", ((TextView) view(a, R.id.ip116s_wifi_tv)).getText().toString());

		scan();
		assertEquals(View.GONE, view(a, R.id.ip116s_changewifi_pBar).getVisibility());
		assertEquals(View.VISIBLE, view(a, R.id.ip116_other_wifi_rlt).getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		// Five entries give 4 rows because the nameless one is dropped, in order of signal
		// strength.
		assertEquals("Home OldNet Office Cafe", ssidAt(0) + " " + ssidAt(1) + " " + ssidAt(2) + " " + ssidAt(3));
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.ip116_wifi_lock).getVisibility());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Row 1 is OldNet, the network the camera is already on.
		assertNull("the network in use is not offered", dialog());

		Dialog wait = choose(0, "secret99");
		assertEquals(View.VISIBLE, wait.findViewById(R.id.step3_progressBar).getVisibility());
		// DEV with param "1" settles the change: the waiting dialog closes, a success dialog opens
		// and the SSID line takes the new name.
		fromDevice(online(DEV, "1", "Home"));
		Dialog ok = dialog();
		assertFalse(wait.isShowing());
		assertEquals(a.getString(R.string.selnevik_toast_wangluoqiehuangchenggong), text(ok));
		assertEquals("Home", ((TextView) view(a, R.id.ip116s_wifi_tv)).getText().toString());
		click(ok, R.id.wifi_other_dialog_CANCEL_1);
		assertFalse(ok.isShowing());

		// another network, typed with its security type; the camera comes back on the old one
		view(a, R.id.ip116_other_wifi_rlt).performClick();
		Dialog other = dialog();
		((EditText) other.findViewById(R.id.login_wifi_other_name)).setText("Guest");
		other.findViewById(R.id.ip116_wifi_set_type_rl).performClick();
		shown(R.id.opne_tv).performClick();
		assertEquals(a.getString(R.string.selnevik_nothing), ((TextView) other.findViewById(R.id.type_tv)).getText().toString());
		assertEquals(View.GONE, other.findViewById(R.id.ip116_wifi_set_pwd_rl).getVisibility());
		click(other, R.id.wifi_other_dialog_ok_1);
		// The camera reports Home although Guest was asked for, so the page shows failure.
		fromDevice(online(DEV, "1", "Home"));
		assertEquals(a.getString(R.string.ip116s_fail), text(dialog()));

		// no answer within 60 s
		wait = choose(2, "office1");
		// 59 s after OK the waiting dialog is still the latest; one more second reaches 60 s and
		// the timeout dialog appears.
		later(59000);
		assertSame(wait, dialog());
		later(1000);
		Dialog late = dialog();
		assertEquals(a.getString(R.string.chaoshi), text(late));
		fromDevice(online(DEV, "1", "Office"));
		assertSame("an answer after the timeout is ignored", late, dialog());

		// Reconfiguration leaves the page for the access-point setup activity.
		view(a, R.id.ip116s_Reconfiguration_rl).performClick();
		assertEquals(P70ApWifiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Messages that must not settle a pending change or replace the list. */
	@Test
	public void onlyTheChangedCameraOnlineSettlesTheChange() throws Exception {
		scan();
		// "response" holds cut-off JSON text; the 4 rows of the last good scan must stay.
		fromDevice(new JSONObject().put("message", new JSONObject().put("response", "{\"scan_result_array\":")));
		assertEquals("a broken scan keeps the list", 4, list.getAdapter().getCount());
		// A scan_result_array that is a string, and one whose only entry has no ssid, also leave
		// the list as it was.
		fromDevice(response(new JSONObject().put("scan_result_array", "[")));
		fromDevice(response(new JSONObject().put("scan_result_array", new JSONArray().put("{\"rssi\":70}"))));
		assertEquals("a scan with no network keeps the list", 4, list.getAdapter().getCount());
		assertEquals("Home", ssidAt(0));

		Dialog wait = choose(0, "secret99");
		// Another device's online report, and DEV's with param "0", both leave the same waiting
		// dialog open.
		fromDevice(online("P70A0009", "1", "Home"));
		fromDevice(online(DEV, "0", "Home"));
		assertSame(wait, dialog());
		assertTrue(wait.isShowing());
		fromDevice(online(DEV, "1", "Home"));
		assertEquals(a.getString(R.string.selnevik_toast_wangluoqiehuangchenggong), text(dialog()));
	}
}
