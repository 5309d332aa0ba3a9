/*
 * Checks how the main screen's pages switch in answer to the device list, the launch intent and
 * later notification intents. device() makes DEV ("Door") the current device, share() adds shared
 * devices to NativeAgent.AccountManager with auth 2 and an end date, and each test builds the
 * activity through P70Run so that close() in tearDown can end it. Pages are told apart by the
 * fragment held in content_frame and by the texts read from their views.
 */
package com.selnevik.p70.fragment;

import static com.selnevik.p70.fragment.P70Run.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.AppRun;

import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.database.Account;
import com.selnevik.p70.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class IP116sMainPagesTest {
	/**
	 * Set inside each test, because the state the activity reads on creation must be prepared
	 * first.
	 */
	private IP116sMainActivity a;

	@After
	public void tearDown() {
		close();
	}

	private Fragment page() {
		// The page shown is whichever fragment sits in content_frame at the time.
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String text(int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/**
	 * Auth 2 with an end date marks a share; the tests rely on an authEnd in the past counting as
	 * expired and one far ahead as valid.
	 */
	private static void share(String gid, String name, String authEnd) {
		Account s = new Account();
		s.setGid(gid);
		s.setNickName(name);
		s.setAuth(2);
		s.setAuthEnd(authEnd);
		NativeAgent.AccountManager.setAccount(gid, s);
	}

	/** The live page tells how many devices the list has once the cloud sent it. */
	@Test
	public void livePageCountsTheDevices() throws Exception {
		device();
		// An empty device list makes the page show its no-device text until the cloud sends the
		// list.
		NativeAgent.AccountManager.clear();
		// cloud() starts the local camera cloud and the push service and logs USER in; closing it
		// stops both and clears the token.
		try (AutoCloseable cloud = cloud()) {
			a = main().get();
			assertTrue(page() instanceof IP116sLiveVideoFragment);
			assertEquals(a.getString(R.string.ip116_live_video), text(R.id.ip116s_title_center_tv));
			assertEquals(a.getString(R.string.ip116_live_no_device), text(R.id.ip116s_live_device_tv));
			a.freshData(); // what pulling the device list down does
			String three = a.getString(R.string.ip116_live_devices) + " 3";
			// The list arrives asynchronously from the cloud, so the text is polled for up to 5 s;
			// 3 is the device count the cloud serves for USER.
			assertTrue(AppRun.waitFor(() -> text(R.id.ip116s_live_device_tv).equals(three), 5000));
		}
	}

	/** The live page plays the current device on its own surface; its album button opens the pictures. */
	@Test
	public void livePagePlaysTheDeviceAndOpensTheAlbum() throws Exception {
		device();
		// Two snapshot files of DEV, which the album grid must show as 2 items.
		files(SystemUtility.getSnapshotPath(DEV, ""), "IMG_20240105_093000.png", "IMG_20240106_093000.png");
		// Async tasks run on the calling thread, so the album's loading does not wait on a
		// background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Field paused = NativeAgent.class.getDeclaredField("isPause"); // startPlayer clears it
		paused.setAccessible(true);
		// isPause starts true, so finding it false proves that the page started the player.
		paused.set(NativeAgent.getInstance(), true);
		a = main().get();
		assertSame(view(a, R.id.ip116s_live_surface), NativeAgent.getInstance().mGLSurfaceView);
		assertFalse("player started", (Boolean) paused.get(NativeAgent.getInstance()));
		view(a, R.id.ip116s_live_album_btn).performClick();
		idle();
		assertTrue(page() instanceof IP116sAlbumFragment);
		GridView grid = view(a, R.id.gridView);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 3000));
	}

	/** A share whose time ended opens the auth page and keeps the current device; a valid one switches to it. */
	@Test
	public void expiredShareShowsTheAuthPage() {
		device();
		share("P70A0002", "Garage", "2020-01-31");
		share("P70A0003", "Porch", "2099-01-31");
		a = main().get();
		ListView devices = view(a, R.id.ip116_devices_list_lv);
		// Row 1 is taken to be Garage, whose share ended in 2020.
		devices.getAdapter().getView(1, null, devices).performClick();
		idle();
		assertTrue(page() instanceof IP116AuthFragment);
		assertEquals(a.getString(R.string.ip116_auth_expired), text(R.id.ip116s_message_tv));
		// The expired share leaves the current device unchanged.
		assertEquals(DEV, NativeAgent.getCache().getIP116DeviceId());
		view(a, R.id.ip116s_title_left_imgb).performClick();
		idle();
		assertTrue(page() instanceof IP116sLiveVideoFragment);

		// Row 2, Porch, valid until 2099, becomes the current device while the live page stays
		// shown.
		devices.getAdapter().getView(2, null, devices).performClick();
		idle();
		assertTrue(page() instanceof IP116sLiveVideoFragment);
		assertEquals("P70A0003", NativeAgent.getCache().getIP116DeviceId());
	}

	/** An alarm notification opens the page of its P70 device, at start and while running; Back returns. */
	@Test
	public void notificationOpensItsDevicePage() {
		device();
		share("P70A0002", "Garage", "2099-01-31");
		// At launch the device comes in the notificationGid extra.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), IP116sMainActivity.class).putExtra("notificationGid", DEV);
		ActivityController<IP116sMainActivity> c = show(Robolectric.buildActivity(IP116sMainActivity.class, start));
		a = c.get();
		assertTrue(page() instanceof IP116sNotificationFragment);
		assertEquals(a.getString(R.string.ip116_notification_from) + " Door", text(R.id.ip116s_message_tv));
		assertEquals(a.getString(R.string.ip116_notification_title), text(R.id.ip116s_title_center_tv));
		// Back from the notification page returns to the live page.
		a.onBackPressed();
		idle();
		assertTrue(page() instanceof IP116sLiveVideoFragment);

		// While running, new intents name the device by notificationDeviceID; an IP116S id, not a
		// P70 device, leaves the live page shown.
		c.newIntent(new Intent().putExtra("notificationDeviceID", "IP116S0003"));
		idle();
		assertTrue("not a P70 device", page() instanceof IP116sLiveVideoFragment);
		// A P70 share opens its notification page and becomes the current device.
		c.newIntent(new Intent().putExtra("notificationDeviceID", "P70A0002"));
		idle();
		assertEquals(a.getString(R.string.ip116_notification_from) + " Garage", text(R.id.ip116s_message_tv));
		assertEquals("P70A0002", NativeAgent.getCache().getIP116DeviceId());
	}
}
