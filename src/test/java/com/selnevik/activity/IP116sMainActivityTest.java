/*
 * Exercises the main device screen after a real login through the login screen against the camera
 * cloud that CameraRun starts fresh for each test and stops afterwards. setUp returns only once
 * all four devices have arrived. The tests cover row states, refreshing by pull-down, what tapping
 * each kind of row does, the drawer's account, shares and about pages, the two-step logout, and
 * that a destroyed screen unregisters its network receiver.
 */
package com.selnevik.activity;

import static com.selnevik.CameraRun.USER;
import static com.selnevik.CameraRun.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.CameraRun;
import com.selnevik.database.Account;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116AuthFragment;
import com.selnevik.p70.fragment.IP116sLiveVideoFragment;
import com.selnevik.utils.BroadcastMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IP116sMainActivityTest {
	private IP116sMainActivity main;

	@Before
	public void setUp() throws Exception {
		CameraRun.start();
		main = CameraRun.login();
	}

	@After
	public void tearDown() {
		CameraRun.stop();
	}

	private View row(int i) {
		ListView list = main.findViewById(R.id.ip116_devices_list_lv);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * colour 0 stands for a row still connecting: the status icon is hidden and the progress bar
	 * is shown. Any other colour must be the icon's tint, applied with SRC_ATOP.
	 */
	private void assertRow(int i, String name, int colour, boolean shared) {
		View row = row(i);
		ImageView status = row.findViewById(R.id.device_status_ic);
		assertEquals(name, ((TextView) row.findViewById(R.id.device_name_tv)).getText().toString());
		if (colour == 0) {
			assertEquals(View.GONE, status.getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar_connecting).getVisibility());
		} else {
			assertEquals(View.VISIBLE, status.getVisibility());
			assertEquals(new PorterDuffColorFilter(main.getResources().getColor(colour), PorterDuff.Mode.SRC_ATOP), status.getColorFilter());
		}
		assertEquals(shared ? View.VISIBLE : View.GONE, row.findViewById(R.id.device_share).getVisibility());
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.ip116s_title_center_tv)).getText().toString();
	}

	@Test
	public void deviceListShowsStatesRefreshesAndConnectsARow() {
		// Door, Garage and Hall show three different states, and only Door has no share badge.
		assertRow(0, "Door", R.color.ip116_share_back, false);
		assertRow(1, "Garage", R.color.aw1s_border, true);
		assertRow(2, "Hall", 0, true);

		// pull the list down: it is fetched again and the server's states come back
		Account door = NativeAgent.AccountManager.getAccount("P70A0001");
		// Door is marked offline locally, so a later online value of 1 can only have come from the
		// server's list.
		door.setOnline(0);
		View pull = main.findViewById(R.id.pull_to_refresh);
		// A touch-down at y 5 dragged to y 400 and released pulls the list 395 pixels, which is
		// enough to trigger a refresh.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		assertTrue(CameraRun.waitFor(() -> door.getOnline() == 1, 5000));
		assertRow(0, "Door", R.color.ip116_share_back, false);

		// a camera row connects it; another kind of device does nothing; an expired share shows the auth page
		row(2).performClick();
		row(3).performClick();
		// A condition that never holds just lets 200 ms of main-looper time pass, so the posted
		// work of the taps can run.
		CameraRun.waitFor(() -> false, 200);
		// Neither tap made a device current.
		assertNull(NativeAgent.getCache().getIP116DeviceId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116AuthFragment);
		// Door's tap makes it current in both the cache and current_gid, and the live video
		// fragment replaces the auth page.
		row(0).performClick();
		CameraRun.waitFor(() -> false, 200);
		assertEquals("P70A0001", NativeAgent.getCache().getIP116DeviceId());
		assertEquals("P70A0001", main.current_gid);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sLiveVideoFragment);
	}

	@Test
	public void drawerOpensAccountSharesAndAboutPages() {
		// The account page shows the nickname, so the test waits for the server to deliver it
		// before opening the page.
		CameraRun.waitFor(() -> "Demo".equals(NativeAgent.getCache().getUserNickname()), 3000);
		main.findViewById(R.id.profile_image).performClick();
		CameraRun.waitFor(() -> false, 200);
		assertEquals("Account", title());
		assertEquals(USER, ((TextView) main.findViewById(R.id.account_email)).getText().toString());
		assertEquals("Demo", ((TextView) main.findViewById(R.id.account_nickname)).getText().toString());

		main.findViewById(R.id.tvMyShares).performClick();
		CameraRun.waitFor(() -> false, 200);
		assertEquals("My shares", title());
		ListView shares = main.findViewById(R.id.shares_lv);
		// Three shares are listed, and only the order of the first two is checked.
		assertEquals(3, shares.getAdapter().getCount());
		assertEquals("Garage", shares.getAdapter().getItem(0));
		assertEquals("Hall", shares.getAdapter().getItem(1));

		main.findViewById(R.id.tvAbout).performClick();
		CameraRun.waitFor(() -> false, 200);
		assertEquals("About", title());
		assertTrue(((TextView) main.findViewById(R.id.others_version)).getText().toString().startsWith("Version"));
	}

	@Test
	public void logoutAsksThenLogsOutAndShowsLogin() {
		// The first logout is cancelled: the dialog closes and the main screen stays.
		main.findViewById(R.id.tvLogout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Do you want to log out?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing() || main.isFinishing());

		// Confirming starts the login screen and finishes this one. The server logs the user out
		// and drops every subscription, and locally the cached password and the account list are
		// cleared.
		main.findViewById(R.id.tvLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(CameraRun.next(3000) instanceof LoginActivity);
		assertTrue(main.isFinishing());
		assertTrue(CameraRun.waitFor(() -> !cloud.isLoggedIn(USER) && Collections.emptyList().equals(cloud.getSubscribed(USER)), 3000));
		assertNull(NativeAgent.getCache().getPassword());
		assertTrue(NativeAgent.AccountManager.getAccountList().isEmpty());
	}

	@Test
	public void aDestroyedScreenTakesItsNetworkReceiverAlong() {
		// A second main screen is built and then taken through pause, stop and destroy.
		Intent start = new Intent(main, IP116sMainActivity.class).putExtra("from", "login");
		Robolectric.buildActivity(IP116sMainActivity.class, start).setup().pause().stop().destroy();
		// Exactly one BroadcastMonitor stays registered, the one belonging to the screen from
		// setUp, so the destroyed screen removed its own.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof BroadcastMonitor).count());
	}
}
