/*
 * Robolectric tests of HostPageActivity, the home screen, talking over real sockets to an
 * AlarmCloudStub server on loopback. setUp starts the server, retrying while ports are still
 * taken, and sets the phone's Wi-Fi to 127.0.0.1. It also captures every AsyncTask in timeouts and
 * stores the host as one-key setup leaves it; home() then opens the screen and waits until its
 * busy dialog closes. Tests press buttons, drag views or inject reply frames through Net.handler,
 * then read drawables, texts, dialogs and stored values. elapse() drives the 15 s refresh timeouts
 * on demand.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.stub.AlarmCloudStub;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.meltazo.ip6.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The home screen against the alarm cloud stand-in, with the host stored as one-key setup leaves it. */
@RunWith(RobolectricTestRunner.class)
public class HostPageActivityTest {
	/**
	 * The same ID and PSEUDO are given to the AlarmCloudStub constructor and to the stored host,
	 * so the screen addresses the host the server holds.
	 */
	static final String ID = "L020000001", PSEUDO = "PS00000001";
	// the alarm time as the dialogs show it: MM.dd.yyyy HH.mm.ss
	static final String TIME = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d\\.\\d\\d\\.\\d\\d";
	private AlarmCloudStub stub;
	/**
	 * These are runnables the AsyncTask executor received. They stay queued until elapse() runs
	 * them, so each test decides when a timeout fires.
	 */
	private final List<Runnable> timeouts = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		stub = new AlarmCloudStub(ID, PSEUDO, "123456");
		// the last test's stand-in may still be releasing its ports
		for (int i = 0; !started(stub); i++) {
			// started() returns false when the bind fails; 100 tries at 20 ms each give the ports
			// about two seconds to free up.
			assertTrue("stand-in ports stay taken", i < 100);
			Thread.sleep(20);
		}
		AppRun.wifiAt("127.0.0.1");
		// the screen's 15 s refresh timeouts wait here until a test lets them elapse
		timeouts.clear();
		// Every AsyncTask the app executes is only recorded here, not run.
		ShadowPausedAsyncTask.overrideExecutor(timeouts::add);
		Constant.context = RuntimeEnvironment.getApplication();
		CG.freshLaunch = false;
		// HostPageActivity.zhuji is static, so a new ObjZhujiData drops any settings an earlier
		// test's screen read.
		HostPageActivity.zhuji = new ObjZhujiData();
		// Any connection left open is closed, so the screen under test opens its own to the new
		// server.
		Net.getClose();
		CGF.setSaveData(CG.DeviceID, ID);
		CGF.setSaveData(CG.DevicePseudoID, PSEUDO);
		// ServerIp and ServerPort point the app at the AlarmCloudStub's listening address.
		CGF.setSaveData("ServerIp", AlarmCloudStub.HOST_IP);
		CGF.setSaveData("ServerPort", "" + AlarmCloudStub.CLOUD_PORT);
	}

	@After
	public void tearDown() {
		Net.getClose();
		stub.stop();
	}

	static boolean started(AlarmCloudStub s) {
		try {
			s.start();
			return true;
		} catch (java.io.IOException e) {
			// On IOException the server is stopped before returning false, releasing whatever it
			// did open before the next try.
			s.stop();
			return false;
		}
	}

	/** Opens the home screen and waits for the answer to its status request (50, then 54). */
	static HostPageActivity home() {
		// setup() runs create, start and resume, which sends the first requests to the server.
		HostPageActivity a = Robolectric.buildActivity(HostPageActivity.class).setup().get();
		assertTrue(AppRun.waitFor(() -> !busy(), 5000));
		return a;
	}

	/** Ends the pending 15 s waits at once (their sleep is interrupted) and delivers their results. */
	void elapse() throws InterruptedException {
		for (Runnable r : timeouts) {
			// Each task runs on its own thread, which is interrupted at once; join then waits
			// until its background part has finished.
			Thread t = new Thread(r);
			t.start();
			t.interrupt();
			t.join();
		}
		// A zero wait still idles the main looper once, delivering the results the tasks posted.
		AppRun.waitFor(() -> true, 0);
	}

	static boolean busy() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the newest dialog counts: a showing ProgressDialog means a request is still waiting
		// for its reply.
		return d instanceof ProgressDialog && d.isShowing();
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null for a missing or hidden alert, or for a ProgressDialog (which extends
		// AlertDialog), so a spinner never reads as a message.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	static int bg(View v) {
		// Backgrounds are compared by the resource id Robolectric recorded when the drawable was
		// created, e.g. R.drawable.buttom_bg_arm.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String text(HostPageActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void confirm() {
		// The button's handler may post work, so the zero wait idles the looper to run it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> true, 0);
	}

	static void touch(View v, int action, float x, float y) {
		// Both times and the meta state are 0; the event goes through the view's normal touch
		// handling, as a finger's would.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void mode(HostPageActivity a, int button, String mode, int picture, int clicked) {
		// Presses one mode button and waits for its reply. It then checks the mode string the
		// server now holds, the large picture's drawable and the pressed button's drawable.
		a.findViewById(button).performClick();
		assertTrue(AppRun.waitFor(() -> !busy(), 5000));
		assertEquals(mode, stub.getMode());
		assertEquals(picture, bg(a.findViewById(R.id.hostpage1ImageTupian)));
		assertEquals(clicked, bg(a.findViewById(button)));
	}

	@Test
	public void armHomeModeAndDisarmSetTheHostAndRedrawTheButtons() {
		HostPageActivity a = home();
		// the 50 reply stored the intranet address before the status request went out
		assertEquals(AlarmCloudStub.HOST_IP, CGF.getSaveData(CG.IntranetIP));
		// Before any press, the status reply leaves the picture on the disarm drawable.
		assertEquals(R.drawable.buttom_bg_disarm, bg(a.findViewById(R.id.hostpage1ImageTupian)));
		mode(a, R.id.hostPage1ImageShefang, "1", R.drawable.buttom_bg_arm, R.drawable.btn_click_shefang);
		mode(a, R.id.hostPage1ImageZaijia, "2", R.drawable.buttom_bg_zaijia, R.drawable.btn_click_zaijia);
		// Choosing home mode also returns the arm button to its default drawable, so only one
		// button looks pressed.
		assertEquals(R.drawable.btn_default_shefang, bg(a.findViewById(R.id.hostPage1ImageShefang)));
		mode(a, R.id.hostPage1ImageChefang, "0", R.drawable.buttom_bg_disarm, R.drawable.btn_click_chefang);
		// No alert appeared during the three mode changes.
		assertNull(message());
	}

	@Test
	public void statusRefreshShowsTheAlarmTheHostRaised() {
		// The alarm is raised before the screen opens, so the very first status reply already
		// carries it.
		stub.raiseAlarm("03", "01", "00");
		HostPageActivity a = home();
		// The zone appears as 3, without the leading zero of "03". Only the alarm time follows
		// this head.
		String alarm = a.getString(R.string.jinjibaojing) + "\n" + a.getString(R.string.fangqu) + "3\n";
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog text serves as the assertion message, so a failure shows what actually
		// appeared.
		assertTrue(message(), message().startsWith(alarm) && message().substring(alarm.length()).matches(TIME));
		assertEquals(a.getString(R.string.baojing), shadowOf(first).getTitle().toString());
		// the reply carries a record time: the history row shows from now on
		assertEquals("1", CGF.getSaveData("HisIsShow"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.hostpage2Linear10).getVisibility());
		// Dismissing the first alert lets message() detect a new one. The drag from y 10 down to
		// 300 then pulls the list to request a status refresh.
		first.dismiss();
		View pull = a.findViewById(R.id.pull_to_refresh);
		touch(pull, MotionEvent.ACTION_DOWN, 100, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 300);
		touch(pull, MotionEvent.ACTION_UP, 100, 300);
		assertTrue(AppRun.waitFor(() -> message() != null, 5000));
		// A different dialog object shows the refresh fetched the alarm again, rather than
		// reshowing the old alert.
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(message().startsWith(alarm));
	}

	@Test
	public void swipingToTheSettingsPageReadsTheHostSettings() throws Exception {
		HostPageActivity a = home();
		((ViewPager) a.findViewById(R.id.hostpagePager)).setCurrentItem(1);
		// Swiping to page 1 starts the settings read. Each delay arrives as three digits followed
		// by " s".
		assertTrue(AppRun.waitFor(() -> "000 s".equals(text(a, R.id.hostpage2Text4)), 5000));
		assertEquals("000 s", text(a, R.id.hostpage2Text5));
		assertEquals(1, CGF.GetCurrentItem());
		ObjZhujiData z = HostPageActivity.zhuji;
		// The parsed settings fill the static zhuji: the siren's function state and the first two
		// timing entries.
		assertEquals("1", z.getZhujiNeizhijinhaoData().getGongnengState());
		assertEquals("0800", z.getListTiming().get(0).getTime1());
		assertEquals("1111111", z.getListTiming().get(1).getWeek());
		// the reply came in time: the request's timeout shows nothing
		elapse();
		assertNull(message());
	}

	/** Opens a delay's wheel dialog, turns it by rows items as a finger sliding up does, then taps button. */
	private static void edit(HostPageActivity a, int row, int rows, int button) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		View wheel = d.findViewById(R.id.delayWheel1);
		// Rows are taken as 40 dp, so h is in pixels and scales with density. For example, at
		// density 1 and 3 rows, the finger moves from y 400 to 279.
		float h = 40 * wheel.getResources().getDisplayMetrics().density;
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 400);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 399 - rows * h);
		d.findViewById(button).performClick();
		// Both save and cancel close the dialog; the busy wait covers the save's round trip to the
		// server.
		assertFalse(d.isShowing());
		assertTrue(AppRun.waitFor(() -> !busy(), 5000));
	}

	@Test
	public void exitAndEntryDelaysAreChosenOnTheWheelAndSavedOnTheHost() {
		HostPageActivity a = home();
		// before any settings reply the delays cannot be edited
		a.findViewById(R.id.hostpage2Linear4).performClick();
		assertEquals(a.getString(R.string.shujuqingqiushibai), message());
		confirm();
		// Refresh reads the settings, after which the delay rows can be edited.
		a.findViewById(R.id.hostpage2ImageRefresh).performClick();
		assertTrue(AppRun.waitFor(() -> "000 s".equals(text(a, R.id.hostpage2Text5)), 5000));
		// Each wheel row is 10 s: three rows from 000 give 030, and five give 050.
		edit(a, R.id.hostpage2Linear4, 3, R.id.delayTextSave);
		assertEquals("030 s", text(a, R.id.hostpage2Text4));
		edit(a, R.id.hostpage2Linear5, 5, R.id.delayTextSave);
		assertEquals("050 s", text(a, R.id.hostpage2Text5));
		// cancel puts back the saved value; the wheel opens on it (030 + 2 rows = 050)
		edit(a, R.id.hostpage2Linear4, 2, R.id.delayTextQuxiao);
		assertEquals("030 s", text(a, R.id.hostpage2Text4));
		// Starting from the saved 030, four rows give 070.
		edit(a, R.id.hostpage2Linear4, 4, R.id.delayTextSave);
		assertEquals("070 s", text(a, R.id.hostpage2Text4));
		assertNull(message());
		// read back from the host
		((TextView) a.findViewById(R.id.hostpage2Text4)).setText("");
		((TextView) a.findViewById(R.id.hostpage2Text5)).setText("");
		// The texts were just cleared, so the wait below succeeds only once the refresh writes
		// them again.
		a.findViewById(R.id.hostpage2ImageRefresh).performClick();
		assertTrue(AppRun.waitFor(() -> "070 s".equals(text(a, R.id.hostpage2Text4)), 5000));
		assertEquals("050 s", text(a, R.id.hostpage2Text5));
	}

	@Test
	public void timeSyncAsksThenReportsTheHostsAnswer() {
		HostPageActivity a = home();
		a.findViewById(R.id.hostpage2Linear11).performClick();
		// The confirmation question is the SynTime string with "?" appended.
		assertEquals(a.getString(R.string.SynTime) + "?", message());
		confirm();
		// The host's answer is reported in the operate_success dialog.
		assertTrue(AppRun.waitFor(() -> a.getString(R.string.operate_success).equals(message()), 5000));
	}

	@Test
	public void reconfigureClearsTheStoredHostAndOpensOneKeySetup() {
		HostPageActivity a = home();
		// Reconfiguring must clear each of these stored values: a zone name, the pager page and
		// the history flag.
		CGF.setSaveName("03", "Kitchen");
		CGF.SaveCurrentItem(1);
		CGF.setSaveData("HisIsShow", "1");
		a.findViewById(R.id.hostpage1BtnWifi).performClick();
		assertEquals(a.getString(R.string.quedingchongxinpeiwang), message());
		confirm();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OneKeyConfigActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("", CGF.getSaveData(CG.DevicePseudoID));
		assertEquals("", CGF.getSaveData("HisIsShow"));
		assertEquals("", CGF.getSaveName("03"));
		// The stored pager page returns to 0.
		assertEquals(0, CGF.GetCurrentItem());
	}

	@Test
	public void lockSwitchOpensTheLockScreenToSetOrTurnOffThePassword() {
		HostPageActivity a = home();
		View slip = a.findViewById(R.id.hostpage2SlipButton);
		// The switch alternates between taps: the first opens the lock screen with ONOFF "1", the
		// second with "0".
		for (String onoff : new String[] { "1", "0" }) {
			touch(slip, MotionEvent.ACTION_DOWN, 5, 5);
			touch(slip, MotionEvent.ACTION_UP, 5, 5);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(L020_PassActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(onoff, next.getStringExtra("ONOFF"));
		}
	}

	@Test
	public void ip116ButtonOpensTheCameraTypeChoice() {
		HostPageActivity a = home();
		a.findViewById(R.id.EnterIP6).performClick();
		// AppRun.next builds the started activity, so its class can be checked; the home screen is
		// not finished.
		assertTrue(AppRun.next() instanceof IP116TypeActivity);
		assertFalse(a.isFinishing());
	}

	@Test
	public void backClosesTheConnectionFinishesTheScreensAndExits() {
		HostPageActivity a = home();
		SecurityManager old = System.getSecurityManager();
		// This SecurityManager allows everything except exit, which turns System.exit into an
		// exception the test can catch while the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app did not exit");
		} catch (SecurityException e) {
			// The app exited with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// Constant.AppIsOpen is static, so after the check it is set back for later tests.
		assertFalse(Constant.AppIsOpen);
		Constant.AppIsOpen = true;
		assertTrue(a.isFinishing());
		// A null Net.lastSendData is what this test takes as the connection having been closed.
		assertNull(Net.lastSendData);
	}

	@Test
	public void alarmPushedByTheHostIsShownOnTheHomeScreen() {
		HostPageActivity a = home();
		// The alarm is raised after the screen is open, so it arrives as a push from the server
		// rather than in a status reply.
		stub.raiseAlarm("02", "00", "F9");
		String alarm = a.getString(R.string.zhujifangchaibaojing) + "\n" + a.getString(R.string.yaokongqi) + "\n";
		assertTrue(AppRun.waitFor(() -> message() != null, 5000));
		assertTrue(message(), message().startsWith(alarm) && message().substring(alarm.length()).matches(TIME));
	}

	@Test
	public void settingsRefreshTimesOutWhenTheHostIsGone() throws Exception {
		// With the server stopped nothing answers, so home() is not used: it waits for the busy
		// dialog to close.
		stub.stop();
		HostPageActivity a = Robolectric.buildActivity(HostPageActivity.class).setup().get();
		a.findViewById(R.id.hostpage2ImageRefresh).performClick();
		// 300 ms of looping confirms that no message appears before the timeout runs.
		AppRun.waitFor(() -> false, 300);
		assertNull(message());
		elapse();
		assertEquals(a.getString(R.string.chaoshishibai), message());
		// Once the timeout is handled, the refresh icon's rotation animation is removed.
		assertNull(((ImageView) a.findViewById(R.id.hostpage2ImageRotate)).getAnimation());
	}

	private static void reply(String frame) {
		// Hands the frame to Net.handler with what set to 0, as a received reply would be. The 50
		// ms loop lets the screen handle it.
		Net.handler.obtainMessage(0, frame).sendToTarget();
		AppRun.waitFor(() -> false, 50);
	}

	@Test
	public void failedRepliesShowOperationFailedForResult01AndOfflineOtherwise() {
		HostPageActivity a = home();
		String failed = a.getString(R.string.caozuoshibai), offline = a.getString(R.string.shebeibuzaixian);
		// Each pair holds a reply frame body and the message it must raise. Results 01 show the
		// failed text; the other results listed show the offline text.
		String sc = "CGW020SC", id = "5555" + PSEUDO;
		String[][] replies = { { "53" + id + "101", failed }, { "53" + id + "102", offline },
				{ "54" + id + "101", failed }, { "54" + id + "199", offline }, { "51" + id + "101", failed },
				{ "51" + id + "103", offline }, { "50" + id + "101", failed }, { "50" + id + "102", offline },
				{ "58" + "5555" + "101", failed } };
		for (String[] r : replies) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			reply(sc + r[0]);
			// Each frame must raise a new dialog, not leave the previous one showing.
			assertNotSame(r[0], before, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(r[0], r[1], message());
		}
		// None of the failure replies changes the mode picture.
		assertEquals(R.drawable.buttom_bg_disarm, bg(a.findViewById(R.id.hostpage1ImageTupian)));
	}

	@Test
	public void statusAndModeRepliesSetTheButtonsAndTheHistoryRow() {
		HostPageActivity a = home();
		// With the server stopped, only the injected frames drive the screen from here on.
		stub.stop();
		View picture = a.findViewById(R.id.hostpage1ImageTupian), history = a.findViewById(R.id.hostpage2Linear10);
		// This prefix is shared by the status reply frames injected below.
		String head = "CGW020SC545555" + PSEUDO + "0";
		// home mode, no alarm, no record: the history row stays hidden
		reply(head + "20" + "0000000");
		assertEquals(R.drawable.buttom_bg_zaijia, bg(picture));
		assertEquals(View.GONE, history.getVisibility());
		// an unknown mode keeps the buttons; a record time shows the history row and keeps it shown
		reply(head + "70" + "0000000" + "1" + "202401021304051");
		reply(head + "20" + "0000000");
		assertEquals(R.drawable.buttom_bg_zaijia, bg(picture));
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("1", CGF.getSaveData("HisIsShow"));
		// arm pressed (the host is gone): a 53 answer other than "1" keeps the buttons, "1" redraws them
		a.findViewById(R.id.hostPage1ImageShefang).performClick();
		reply("CGW020SC535555" + PSEUDO + "00");
		assertEquals(R.drawable.buttom_bg_zaijia, bg(picture));
		// The "1" answer redraws the buttons, and also closes the busy dialog the press opened
		// without raising any message.
		reply("CGW020SC535555" + PSEUDO + "01");
		assertEquals(R.drawable.buttom_bg_arm, bg(picture));
		assertFalse(busy());
		assertNull(message());
	}
}
