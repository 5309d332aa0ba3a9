/*
 * Robolectric tests for the handling of MQTT push messages and of the device-list reply. Most
 * tests log in through CameraRun, which setUp starts and tearDown stops. They then feed messages
 * through NativeAgent's server callback and check the accounts, the native memory cache, the
 * dialog shown and the notifications posted. Whether a message gives a dialog or a notification
 * depends on the process importance that background() sets: checks made before that call expect
 * dialogs, and checks made after it expect notifications. The parser tests register this object on
 * the event bus and read the events its onEvent methods collect, in arrival order.
 */
package com.selnevik.mqttServer;

import static com.selnevik.CameraRun.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.CameraRun;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.LoginMessage;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushMsgServiceTest {
	/**
	 * Topic prefix; a device id and a suffix follow it, with /set/200 carrying online state and
	 * /set/101 an alarm in these tests.
	 */
	private static final String DEV = "00s/01/x/300/";
	private IP116sMainActivity main;
	/**
	 * Synchronized so that events added from a posting thread other than the test's leave the list
	 * consistent.
	 */
	private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void setUp() throws Exception {
		CameraRun.start();
	}

	@After
	public void tearDown() {
		CameraRun.stop();
	}

	/** An MQTT message as the native side delivers it, from its own thread. */
	private static void feed(String topic, String msg) throws InterruptedException {
		// The callback runs on a fresh thread and join waits for it to return, so the message
		// arrives off the test thread as it would from the native side.
		Thread t = new Thread(() -> NativeAgent.getInstance().onServerMsgCallback(0, "", topic, msg));
		t.start();
		t.join();
		// The condition is never true, so this waits the full 300 ms and gives work the callback
		// posted time to run before the assertions.
		CameraRun.waitFor(() -> false, 300);
	}

	private static void background() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		// A cached importance for this package makes the app look backgrounded, so the handlers
		// then post notifications instead of showing dialogs.
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceOnlineAndOfflineMessagesUpdateTheList() throws Exception {
		main = CameraRun.login();
		Account garage = NativeAgent.AccountManager.getAccount("P70A0002");
		// The msg field carries its JSON as a string; online "1" sets the account's online value
		// to 1, seen both on the account and in the main list, where this device sits at index 1.
		feed(DEV + "P70A0002/set/200", "{\"msg\":\"{\\\"online\\\":\\\"1\\\"}\"}");
		assertEquals(1, garage.getOnline());
		assertEquals(1, main.accountsList.get(1).getOnline());
		// the device state is kept for the pages that read it (ChangeWiFi)
		assertEquals("1", NativeAgent.getInstance().getMemoryCache().get("P70A0002online"));
		// The offline form comes nested in message.response; it sets the online value to 0 and
		// stores the flag under the id followed by "offline".
		feed(DEV + "P70A0001/set/200", "{\"message\":{\"response\":\"{\\\"offline\\\":\\\"1\\\"}\"}}");
		assertEquals(0, NativeAgent.AccountManager.getAccount("P70A0001").getOnline());
		assertEquals("1", NativeAgent.getInstance().getMemoryCache().get("P70A0001offline"));
		// A device with no account stores nothing under its key, so the cache returns an empty
		// string.
		feed(DEV + "UNKNOWN1/set/200", "{\"msg\":\"{\\\"online\\\":\\\"1\\\"}\"}");
		assertEquals("", NativeAgent.getInstance().getMemoryCache().get("UNKNOWN1online"));
	}

	@Test
	public void userMessagesRemindOrNotifyAndReloadTheList() throws Exception {
		main = CameraRun.login();
		String topic = PushMsgService.USER_TOPIC + USER;
		// A login reported with this phone's own UUID is ignored; the same message with another
		// udid shows the reminder dialog.
		feed(topic, "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"" + SystemUtility.getMyUUID() + "\"}}");
		assertNull(ShadowDialog.getLatestDialog());
		feed(topic, "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"other-phone\"}}");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Your account has just logged in on another device.", text(d, R.id.user_login_name));
		// In the background the same message becomes a notification keyed by the app-name string
		// resource, and tapping it opens the main activity.
		background();
		feed(topic, "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"other-phone\"}}");
		Notification n = notifications().getNotification(R.string.app_name_l020);
		assertEquals("Your account has just logged in on another device.", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(IP116sMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// a device added or removed elsewhere: the list is fetched again
		NativeAgent.AccountManager.clear();
		// The reload runs asynchronously, so the test waits up to 3 s for the four accounts to
		// come back.
		feed(topic, "{\"msg\":\"devmv\",\"param\":{\"deviceID\":\"P70A0002\"}}");
		assertTrue(CameraRun.waitFor(() -> NativeAgent.AccountManager.getAccountList().size() == 4, 3000));
	}

	@Test
	public void alarmMessagesShowDialogOrNotification() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// UTC is pinned so times format the same on any machine: 1700000000 s is 19675 days plus
		// 80000 s, which is 22:13:20 UTC. The finally block restores the default zone for later
		// tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			main = CameraRun.login();
			feed(DEV + "P70A0001/set/101", "{\"timeStamp\":\"1700000000\"}");
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("Alarm from Door at", text(d, R.id.pushmsg_name));
			assertEquals("22:13:20 UTC", text(d, R.id.pushmsg_time));

			background();
			feed(DEV + "P70A0002/set/101", "{\"timeStamp\":\"1700000000\"}");
			// Alarm notifications use the device id's hashCode as their id, so each device keeps a
			// notification of its own.
			Notification n = notifications().getNotification("P70A0002".hashCode());
			assertEquals("Alarm from Garage at", n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("22:13:20 UTC", n.extras.getString(Notification.EXTRA_TEXT));
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(IP116sMainActivity.class.getName(), tap.getComponent().getClassName());
			assertEquals("P70A0002", tap.getStringExtra("notificationDeviceID"));

			// each device's notification opens that device
			feed(DEV + "P70A0001/set/101", "{\"timeStamp\":\"1700000060\"}");
			// Sixty seconds later gives 22:14:20, and P70A0002's notification still carries its
			// own device id rather than P70A0001's.
			assertEquals("22:14:20 UTC", notifications().getNotification("P70A0001".hashCode()).extras.getString(Notification.EXTRA_TEXT));
			assertEquals("P70A0002", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notificationDeviceID"));

			// logged out (no stored password): alarms are dropped
			NativeAgent.getCache().setPassword("");
			feed(DEV + "P70A0004/set/101", "{\"timeStamp\":\"1700000000\"}");
			assertNull(notifications().getNotification("P70A0004".hashCode()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// a device's alarm dialog made on a screen that is gone is not shown again on another one
	@Test
	public void alarmDialogGoesWithItsScreen() {
		// Both activities start as if coming from the login screen; the dialog for P70A0001 is
		// first built on the one that is then destroyed.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), IP116sMainActivity.class).putExtra("from", "login");
		IP116sMainActivity other = Robolectric.buildActivity(IP116sMainActivity.class, start).setup().get();
		ActivityController<IP116sMainActivity> gone = Robolectric.buildActivity(IP116sMainActivity.class, start).setup();
		PushMsgService.showBuild("P70A0001", "22:13:20 UTC", "Alarm from Door at", gone.get());
		gone.pause().stop().destroy();
		PushMsgService.showBuild("P70A0001", "22:14:20 UTC", "Alarm from Door at", other);
		Dialog d = ShadowDialog.getLatestDialog();
		// The second call must build its dialog on the living activity instead of reusing the one
		// tied to the destroyed screen.
		assertSame(other, ((ContextWrapper) d.getContext()).getBaseContext());
		assertTrue(d.isShowing());
		assertEquals("22:14:20 UTC", text(d, R.id.pushmsg_time));
		d.dismiss(); // a dialog left up would be dismissed by the next test's alarm, on a reset window manager
	}

	/**
	 * Event bus handlers, found once a test registers this object; each one stores its event in
	 * arrival order.
	 */
	public void onEvent(LoginMessage e) {
		events.add(e);
	}

	public void onEvent(DeviceListEvent e) {
		events.add(e);
	}

	public void onEvent(OnAlarmPushMsgEvent e) {
		events.add(e);
	}

	@Test
	public void alarmWithoutTimeOrNameIsStillRaised() {
		EventBusFactory.getInstance().register(this);
		Account account = new Account();
		account.setGid("P70A0005");
		// A payload that is not JSON still posts an alarm, with the default camera name and the
		// current time as HH:mm:ss followed by the zone.
		new alarmAnalyzeMsg(RuntimeEnvironment.getApplication()).AnalyzeMsg(account, "P70A0005", "not json");
		OnAlarmPushMsgEvent e = (OnAlarmPushMsgEvent) events.get(0);
		assertEquals("P70A0005", e.getDeviceId());
		assertEquals("Alarm from HD WiFi Camera at", e.getName());
		assertTrue(e.getTime().matches("\\d\\d:\\d\\d:\\d\\d " + SystemUtility.getCurrentTimeZone()));
	}

	// new devices get an MQTT client, known ones keep their object, missing fields have defaults
	@Test
	public void deviceListReplyIsParsed() {
		EventBusFactory.getInstance().register(this);
		AccountManager acMger = new AccountManager();
		devicesAnalyzeMsg parser = new devicesAnalyzeMsg(RuntimeEnvironment.getApplication(), acMger);
		// The second entry has only a gid, so its online value defaults to -1 and its model to
		// null. Three events follow: the first is a LoginMessage carrying svr as its IP, and the
		// last is the DeviceListEvent.
		parser.AnalyzeMsg("[{\"gid\":\"P70A0001\",\"name\":\"Door\",\"model\":\"P70\",\"online\":1,\"auth\":2,\"authEnd\":\"2030-12-31\",\"svr\":\"mq\"},"
				+ "{\"gid\":\"P70A0009\"}]");
		Account door = acMger.getAccount("P70A0001"), bare = acMger.getAccount("P70A0009");
		assertEquals(2, door.getAuth());
		assertEquals("2030-12-31", door.getAuthEnd());
		assertEquals(-1, bare.getOnline());
		assertNull(bare.getModel());
		assertEquals(3, events.size());
		assertEquals("mq", ((LoginMessage) events.get(0)).getIP());
		assertTrue(events.get(2) instanceof DeviceListEvent);

		events.clear();
		// A known gid keeps its Account object and takes the new name and online state. Devices
		// missing from the reply are dropped, and only one event is posted.
		parser.AnalyzeMsg("[{\"gid\":\"P70A0001\",\"name\":\"Front\",\"online\":0}]");
		assertTrue(door == acMger.getAccount("P70A0001") && door.getOnline() == 0 && "Front".equals(door.getNickName()));
		assertEquals(1, acMger.getAccountList().size());
		assertEquals(1, events.size());

		// A reply that is not JSON leaves the list as it was and posts no event.
		parser.AnalyzeMsg("not json");
		assertEquals(1, acMger.getAccountList().size());
		assertEquals(1, events.size());
	}
}
