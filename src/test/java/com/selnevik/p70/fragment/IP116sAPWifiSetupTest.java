/*
 * Robolectric tests of the access-point Wi-Fi setup guide in P70ApWifiActivity. They cover paging
 * through the guide, the check that the phone has joined the camera's own network, the camera's
 * scan list arriving over P2P, sending the chosen network's password, and leaving through the
 * success page. IP116sAPGuideFragment keeps its page count and check result in static fields that
 * outlive each test's activity, so setUp resets them. In these tests AP reads 0 before any check,
 * 2 after a failed check and 1 after a good one.
 */
package com.selnevik.p70.fragment;

import static com.selnevik.p70.fragment.P70Run.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.AppRun;

import com.base.jninative.NativeAgent;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IP116sAPWifiSetupTest {
	@Before
	public void setUp() {
		device();
		// Reset before every test because these static values would otherwise carry over from the
		// previous test's guide.
		IP116sAPGuideFragment.pageCount = 1;
		IP116sAPGuideFragment.AP = 0;
	}

	@After
	public void tearDown() {
		close();
	}

	/** Guide pages, the device-network check, the device's Wi-Fi list, the chosen network, the success page. */
	@Test
	public void setsUpTheCameraThroughItsOwnNetwork() throws Exception {
		ActivityController<P70ApWifiActivity> c = show(Robolectric.buildActivity(P70ApWifiActivity.class));
		P70ApWifiActivity a = c.get();
		idle();
		View page1 = view(a, R.id.ip116_process_ly1), page2 = view(a, R.id.ip116_process_ly2);
		TextView next = view(a, R.id.ip116s_next_btn);
		// Next and back move between the first two guide pages, hiding the page that is left.
		next.performClick();
		assertEquals(View.VISIBLE, page2.getVisibility());
		view(a, R.id.ip116s_back_btn).performClick();
		assertEquals(View.VISIBLE, page1.getVisibility());
		assertEquals(View.GONE, page2.getVisibility());
		next.performClick();
		// On page 3 the first next button turns into the Wi-Fi list button.
		view(a, R.id.ip116s_next_btn2).performClick();
		assertEquals(a.getString(R.string.ip116_process_wifi_list), next.getText().toString());
		assertEquals(View.VISIBLE, view(a, R.id.ip116s_process_tv_3).getVisibility());
		// Back key: page 3 -> 2, then forward again
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, page2.getVisibility());
		view(a, R.id.ip116s_next_btn2).performClick();

		// phone on another network: the guide sends the user to the settings and checks on return
		ssid(a, "HomeNet");
		next.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, view(a, R.id.ip116_ap_connecting_pbar).getVisibility());
		assertEquals(View.GONE, next.getVisibility());
		// The first failure after 1 s only retries and keeps the same dialog; the second, a second
		// later, replaces it with the failure dialog and sets AP to 2.
		Dialog before = dialog();
		later(1000);
		assertSame("one retry before giving up", before, dialog());
		later(1000);
		Dialog fail = dialog();
		assertNotSame(before, fail);
		assertTrue(fail.isShowing());
		assertEquals(2, IP116sAPGuideFragment.AP);
		assertEquals(View.VISIBLE, next.getVisibility());
		click(fail, R.id.prv_dialog_ok);
		assertFalse(fail.isShowing());
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		// back from the settings on the camera's own network
		ssid(a, "selnevik P70 5A1C");
		c.pause().stop().restart().start().resume();
		later(1000);
		assertEquals(1, IP116sAPGuideFragment.AP);
		assertSame(fail, dialog());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		idle();
		assertEquals(a.getString(R.string.ip116_process_wifi_list), ((TextView) view(a, R.id.ip116s_title_center_tv)).getText().toString());

		// the camera's scan arrives over P2P, as the native side reports it
		NativeAgent.getInstance().onP2PMsgCallBack(10, "{\"message\":{\"response\":{\"scan_result_array\":["
				+ "{\"ssid\":\"Cafe\",\"rssi\":15,\"auth_mode\":\"NONE\"},{\"ssid\":\"Home\",\"rssi\":88,\"auth_mode\":\"WPA2PSK\"},"
				+ "{\"ssid\":\"\",\"rssi\":60}]}}}");
		idle();
		ListView list = view(a, R.id.ip116s_ap_wifi_lv);
		assertEquals(View.GONE, view(a, R.id.ip116s_ap_wifi_pbar).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Home", ((TextView) row.findViewById(R.id.ip116_wifi_ssid)).getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.ip116_wifi_lock).getVisibility());

		// Tapping a row asks for its password; confirming leads to the success page with the back
		// button hidden and AP back at 0.
		list.performItemClick(row, 0, 0);
		Dialog pass = dialog();
		assertEquals("Home", ((TextView) pass.findViewById(R.id.login_wifi_name)).getText().toString());
		((EditText) pass.findViewById(R.id.login_wifi_pass)).setText("secret99");
		click(pass, R.id.wifi_login_dialog_ok_1);
		assertFalse(pass.isShowing());
		assertEquals(a.getString(R.string.selnevik_email_sinup_congratulations1),
				((TextView) view(a, R.id.ip116s_title_center_tv)).getText().toString());
		assertEquals(View.GONE, a.back_button.getVisibility());
		assertEquals(0, IP116sAPGuideFragment.AP);

		// start: the device list is fetched again from the cloud and the activity closes
		try (AutoCloseable cloud = cloud()) {
			view(a, R.id.star_tbtn).performClick();
			assertTrue(a.isFinishing());
			later(200);
			assertTrue(AppRun.waitFor(() -> NativeAgent.AccountManager.getAccountList().size() == 3, 5000));
		}
	}

	/** Back key out of the guide after a good network check: the next guide checks again. */
	@Test
	public void backKeyOutOfTheGuideForgetsTheCheck() throws Exception {
		ActivityController<P70ApWifiActivity> c = show(Robolectric.buildActivity(P70ApWifiActivity.class));
		P70ApWifiActivity a = c.get();
		view(a, R.id.ip116s_next_btn).performClick();
		view(a, R.id.ip116s_next_btn2).performClick();
		ssid(a, "selnevik P70 5A1C");
		view(a, R.id.ip116s_next_btn).performClick();
		c.pause().stop().restart().start().resume();
		later(1000);
		assertEquals(1, IP116sAPGuideFragment.AP);
		// From page 3, three back presses step back through the pages and then out of the
		// activity.
		for (int i = 0; i < 3; i++)
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(0, IP116sAPGuideFragment.AP);
	}
}
