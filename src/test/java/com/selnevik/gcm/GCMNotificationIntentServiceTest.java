/*
 * Turns push messages, built as intents with "gcm.notification." extras, into notifications with
 * the app name as their id. One test sends a message as a broadcast, and the others hand it
 * straight to the service through handle. setUp caches a password, because without one no alarm is
 * notified. Covered: the title and time text, the per-device ringtone, what a tap opens, and the
 * cases that post nothing.
 */
package com.selnevik.gcm;

import static com.selnevik.CameraRun.PWD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.meltazo.l020.AppRun;

import com.base.jninative.NativeAgent;
import com.selnevik.CameraRun;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.p70.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CameraRun.start();
		NativeAgent.getCache().setPassword(PWD);
	}

	@After
	public void tearDown() {
		CameraRun.stop();
	}

	private static Intent message(String... keysAndValues) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("cn.meltazo.l020");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Arguments come in key, value pairs, and each key gets the "gcm.notification."
			// prefix.
			intent.putExtra("gcm.notification." + keysAndValues[i], keysAndValues[i + 1]);
		}
		return intent;
	}

	private static Intent alarm(String deviceId) {
		// 1700000000 seconds is 22:13:20 UTC, so the "+8" zone shows it as 06:13:20.
		return message("deviceID", deviceId, "itemEvent", "A0", "timeStamp", "1700000000", "timeZone", "+8", "deviceAlias", "Door");
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The service handles one message to the end; the notification it posted, or null. */
	private Notification handle(Intent intent) {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The message is handed over with start id 7. The service stopping itself with that id
		// means it has finished with this message.
		GCMNotificationIntentService service = Robolectric.buildService(GCMNotificationIntentService.class, intent).create().startCommand(0, 7).get();
		assertTrue(CameraRun.waitFor(() -> shadowOf(service).getStopSelfId() == 7, 3000));
		// Every notification here is posted under R.string.app_name as its id. cancelAll
		// beforehand makes null mean that this message posted nothing.
		return notifications().getNotification(R.string.app_name);
	}

	@Test
	public void pushMessageIsNotifiedWithTheDeviceRingtone() {
		// A per-device ringtone setting chooses the bleep, and the notification then plays
		// R.raw.bleep.
		app.getSharedPreferences("selnevik_cache", Context.MODE_PRIVATE).edit()
				.putString("ringtone_P70A0001", app.getString(R.string.ip116_set_bleep)).commit();
		// The message goes in as a broadcast, and the notification is awaited only after the main
		// looper has run and AppRun.startServices has been called.
		app.sendBroadcast(alarm("P70A0001"));
		CameraRun.waitFor(() -> false, 100);
		AppRun.startServices();
		assertTrue(CameraRun.waitFor(() -> notifications().getNotification(R.string.app_name) != null, 3000));
		Notification n = notifications().getNotification(R.string.app_name);
		assertEquals("Alarm from Door at", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("06:13:20  GMT+08:00", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.bleep), n.sound);
		// Tapping the notification opens the login screen with the device's ID in the intent.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("P70A0001", tap.getStringExtra("notificationDeviceID"));
	}

	@Test
	public void broadcastsAndTheGates() {
		// A "cmsg" message uses its text as the title, and its tap also opens the login screen.
		Notification n = handle(message("cmsg", "Service notice"));
		assertEquals("Service notice", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// default ringtone: the system sound; summer time; an alarm of another kind of device: nothing
		n = handle(alarm("P70A0001").putExtra("gcm.notification.dst", "1"));
		// With "dst" set to "1", the time moves one hour later, from 06:13:20 to 07:13:20, and "
		// DST" is added. Without a ringtone setting, no sound URI is set and the default sound
		// flag is used instead.
		assertEquals("07:13:20  GMT+08:00 DST", n.extras.getString(Notification.EXTRA_TEXT));
		assertNull(n.sound);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		// An alarm from IP116S0003 posts no notification.
		assertNull(handle(alarm("IP116S0003")));

		// while the main screen is in the foreground it shows alarms itself
		ActivityController<IP116sMainActivity> main = Robolectric.buildActivity(IP116sMainActivity.class,
				new Intent(app, IP116sMainActivity.class).putExtra("from", "login")).setup();
		// While the main screen is resumed, the alarm gets no notification. Once the screen is
		// paused and stopped, the same alarm is notified.
		assertNull(handle(alarm("P70A0001")));
		main.pause().stop();
		assertNotNull(handle(alarm("P70A0001")));

		NativeAgent.getCache().setPassword(null);
		// Once the cached password is cleared, alarms are no longer notified.
		assertNull(handle(alarm("P70A0001")));
	}
}
