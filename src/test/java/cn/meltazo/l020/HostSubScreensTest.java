/*
 * Robolectric tests of the host settings screens reached from the home screen (accessories,
 * built-in and wireless sirens, timed arm/disarm), plus reconnects, failure results and alarm
 * pushes, all against an AlarmCloudStub server on loopback. setUpHost stores the host and ask()
 * sends one frame over a separate socket to set or read the server's state. Each test drives a
 * screen, saves, waits for the success dialog, then reads back what the server holds with ask,
 * comparing the reply after its first 29 characters. Several helpers are static so
 * DeleteUserActivityTest can share them.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjMessType;
import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.net.CAccept;
import cn.meltazo.l020.net.CSend;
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

import java.io.InputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The host's settings screens opened from HostPage: accessories, sirens, timed arm/disarm, and their reply rules. */
@RunWith(RobolectricTestRunner.class)
public class HostSubScreensTest {
	static final String ID = "L020000001", PSEUDO = "PS00000001", PASSWORD = "123456";
	/**
	 * JUnit creates a new instance for each test, so each test gets its own server object.
	 */
	private final AlarmCloudStub stub = stub();

	@Before
	public void setUp() throws Exception {
		setUpHost();
		stub.start();
	}

	@After
	public void tearDown() {
		// Net's static connection is closed so that no later test inherits it.
		Net.getClose();
		stub.stop();
	}

	@Test
	public void accessoriesListRenameAndSave() throws Exception {
		// accessories() splits each entry by position, so the host now holds number 01, type 03,
		// zone 1 and number 02, type 05, zone 2.
		ask(CSend.get_51(PSEUDO, 10, null, null, null, accessories("01031", "02052")));
		// A stored name for zone 02 replaces "Zone 2" in that row.
		CGF.setSaveName("02", "Garage");
		AccessoriesActivity a = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.accessoriesList);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 2, 5000));
		// Zone 1 has no stored name, so its row shows "Zone 1"; the second row takes the stored
		// name.
		assertEquals("No. 01 Type 03 Zone 1", row(list, 0));
		assertEquals("No. 02 Type 05 Garage", row(list, 1));

		// Tapping a row opens a name dialog whose view is an EditText.
		list.performItemClick(null, 0, 0);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Front door");
		ok(name);
		// The name is stored under the row's number, 01.
		assertEquals("Front door", CGF.getSaveName("01"));
		assertEquals("No. 01 Type 03 Front door", row(list, 0));

		ask(CSend.get_51(PSEUDO, 10, null, null, null, accessories())); // the host's list changes meanwhile
		a.findViewById(R.id.titleTextSave).performClick(); // type 10 writes the screen's list back
		assertTrue(AppRun.waitFor(() -> "Operation succeeded".equals(message()), 5000));
		// Type 9 reads the list back. After 29 characters the reply holds 0902 followed by both
		// entries the screen wrote, not the empty list set in between.
		assertEquals("0902" + "01031" + "02052", ask(CSend.get_51(PSEUDO, 9, null, null, null, null)).substring(29));
	}

	@Test
	public void builtInSirenReadChangedAndSaved() throws Exception {
		NeizhijinghaoActivity n = Robolectric.buildActivity(NeizhijinghaoActivity.class).setup().get();
		// The save button appears only once the siren settings have been read from the host.
		assertTrue(AppRun.waitFor(() -> n.findViewById(R.id.titleTextSave).getVisibility() == View.VISIBLE, 5000));
		Spinner volume = (Spinner) n.findViewById(R.id.jinghaoSpinnerVolume);
		assertEquals("High", volume.getSelectedItem()); // host "1211": on, volume 2, ring, 1
		assertTrue(((CheckBox) n.findViewById(R.id.jinghaoCheckOn)).isChecked());
		CheckBox ring = (CheckBox) n.findViewById(R.id.jinghaoCheckRing);
		assertTrue(ring.isChecked());
		Spinner time = (Spinner) n.findViewById(R.id.jinghaoSpinnerTime);
		assertEquals("1", time.getSelectedItem());

		// Volume goes to the first choice, ring is turned off, and time goes to the sixth entry.
		volume.setSelection(0);
		ring.setChecked(false);
		time.setSelection(5);
		n.findViewById(R.id.titleTextSave).performClick();
		// The success dialog shows the write was answered before the server's state is read back.
		assertTrue(AppRun.waitFor(() -> "Operation succeeded".equals(message()), 5000));
		assertEquals("06" + "1005" + "111", sirens()); // the wireless siren unchanged
	}

	@Test
	public void wirelessSirenReadChangedAndSaved() throws Exception {
		WuxianjinghaoActivity w = Robolectric.buildActivity(WuxianjinghaoActivity.class).setup().get();
		assertTrue(AppRun.waitFor(() -> w.findViewById(R.id.titleTextSave).getVisibility() == View.VISIBLE, 5000));
		CheckBox on = (CheckBox) w.findViewById(R.id.jinghaoCheckOn);
		assertTrue(on.isChecked()); // host "111": on, ring, 1
		assertTrue(((CheckBox) w.findViewById(R.id.jinghaoCheckRing)).isChecked());
		Spinner time = (Spinner) w.findViewById(R.id.jinghaoSpinnerTime);
		assertEquals("1", time.getSelectedItem());

		// Turning the siren off and picking the fourth time entry gives the expected "013" below.
		on.setChecked(false);
		time.setSelection(3);
		w.findViewById(R.id.titleTextSave).performClick();
		assertTrue(AppRun.waitFor(() -> "Operation succeeded".equals(message()), 5000));
		assertEquals("06" + "1211" + "013", sirens()); // the built-in siren unchanged
	}

	@Test
	public void timedArmDisarmShownEditedAndSaved() throws Exception {
		AutoArmDisarm a = autoArm();
		ViewGroup items = (ViewGroup) a.findViewById(R.id.autoarmLinear);
		View first = items.getChildAt(0), second = items.getChildAt(1);
		assertEquals("08:00 Arm 18:00 Disarm Workdays", timing(first)); // host "0 0800 1 1800 0 1111100"
		assertEquals("22:00 Arm 06:00 Disarm Every day", timing(second));
		assertFalse(((CheckBox) first.findViewById(R.id.itemAutoCheck)).isChecked());

		((CheckBox) first.findViewById(R.id.itemAutoCheck)).setChecked(true);
		// Tapping the first time opens a TimePickerDialog; 07:30 replaces 08:00.
		first.findViewById(R.id.itemAutoTime1).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		ok(picker);
		((Spinner) first.findViewById(R.id.itemAutoAction2)).setSelection(2);
		// Tapping the week text opens a multi-choice dialog of days.
		second.findViewById(R.id.itemAutoWeek).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the day rows show, checked
		for (int day : new int[] { 1, 3, 5 }) { // Tue, Thu, Sat off
			days.getListView().performItemClick(null, day, day);
		}
		ok(days);
		// The first entry changes its arm time and second action; the second entry changes only
		// its days.
		assertEquals("07:30 Arm 18:00 Home mode Workdays", timing(first));
		assertEquals("22:00 Arm 06:00 Disarm Mon Wed Fri Sun", timing(second));

		a.findViewById(R.id.titleTextSave).performClick();
		assertTrue(AppRun.waitFor(() -> "Operation succeeded".equals(message()), 5000));
		// Both entries are written in one type 00 frame, in the shape 0 0800 1 1800 0 1111100. The
		// first becomes 1 0730 1 1800 2 1111100 (checked, action 2 being Home mode), and the
		// second 0 2200 1 0600 0 1010101 (Mon, Wed, Fri, Sun).
		assertEquals("00" + "1211000000" + "107301180021111100" + "022001060001010101",
				ask(CSend.get_51(PSEUDO, 0, null, null, null, null)).substring(29));
	}

	@Test
	public void lostConnectionResendsAfter50AndFailResultsShowFailDialog() throws Exception {
		AccessoriesActivity a = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
		assertTrue(AppRun.waitFor(() -> !busy(), 5000)); // 50 on connecting, then type 09 sent again
		stub.stop(); // the cloud restarts: the connection drops and the host's list is empty
		// The new server uses the same ports and the same host, so the app can reconnect to it.
		AlarmCloudStub again = stub();
		again.start();
		try {
			a.findViewById(R.id.titleTextSave).performClick(); // reconnects, 50, then type 10 again
			assertTrue(AppRun.waitFor(() -> "Operation succeeded".equals(message()), 5000));

			CGF.setSaveData(CG.DevicePseudoID, "PS99999999"); // no longer this phone's host
			a.findViewById(R.id.titleTextSave).performClick(); // 51 answered with result 01
			assertTrue(AppRun.waitFor(() -> "Operation failed".equals(message()) && !busy(), 5000));

			// Closing the connection means the next screen must reconnect and send 50 again, this
			// time with a pseudo id the server does not know.
			Net.getClose();
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			NeizhijinghaoActivity n = Robolectric.buildActivity(NeizhijinghaoActivity.class).setup().get();
			assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before // 50 answered with 01
					&& "Operation failed".equals(message()) && !busy(), 5000));
			// A failed 50 leaves the save button hidden, so nothing can be written.
			assertEquals(View.GONE, n.findViewById(R.id.titleTextSave).getVisibility());
		} finally {
			again.stop();
		}
	}

	@Test
	public void alarmPushShowsAlarmDialogOnTheseScreens() throws Exception {
		CGF.setSaveName("05", "Garage");
		Robolectric.buildActivity(QueryHistory.class).setup(); // opens the connection, as HostPage had
		assertTrue(AppRun.waitFor(() -> !busy(), 5000));
		List<Class<? extends Activity>> screens = Arrays.asList(QueryHistory.class, AccessoriesActivity.class,
				NeizhijinghaoActivity.class, AutoArmDisarm.class, DeleteUserActivity.class);
		for (Class<? extends Activity> screen : screens) {
			// AutoArmDisarm needs the zhuji extra, so it is opened through autoArm().
			if (screen == AutoArmDisarm.class) {
				autoArm();
			} else if (screen != QueryHistory.class) {
				Robolectric.buildActivity(screen).setup();
			}
			assertTrue(AppRun.waitFor(() -> !busy(), 5000));
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// The same alarm is raised each time. The expected text shows the stored name Garage
			// in place of zone 05.
			stub.raiseAlarm("05", "02", "FB");
			assertTrue(screen.getName(), AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000));
			assertTrue(message(), message().matches("Accessory low battery\\nGarage\\n\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d\\.\\d\\d\\.\\d\\d"));
		}
	}

	/** AutoArmDisarm as HostPage opens it: the "zhuji" extra filled from the host's 51 type 00 reply. */
	private AutoArmDisarm autoArm() throws Exception {
		ObjZhujiData zhuji = new ObjZhujiData();
		// CAccept.get_51 parses the type 00 reply into zhuji; the other holders are fresh or null
		// and are not read afterwards.
		CAccept.get_51(ask(CSend.get_51(PSEUDO, 0, null, null, null, null)), new ObjMessType(), zhuji,
				new ArrayList<ObjOurlet>(), null, null, null, new ObjResult());
		// zhuji is passed to the screen as an intent extra, as the home screen would pass it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoArmDisarm.class).putExtra("zhuji", zhuji);
		return Robolectric.buildActivity(AutoArmDisarm.class, intent).setup().get();
	}

	private static String timing(View item) {
		// Joins the five views of a timing row with spaces, e.g. "08:00 Arm 18:00 Disarm
		// Workdays".
		return text(item, R.id.itemAutoTime1) + " " + ((Spinner) item.findViewById(R.id.itemAutoAction1)).getSelectedItem()
				+ " " + text(item, R.id.itemAutoTime2) + " " + ((Spinner) item.findViewById(R.id.itemAutoAction2)).getSelectedItem()
				+ " " + text(item, R.id.itemAutoWeek);
	}

	private static String row(ListView list, int i) {
		// The row view is built straight from the adapter, so its text does not depend on the list
		// having laid out its children.
		View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.itemAccessoryNum) + " " + text(v, R.id.itemAccessoryType) + " " + text(v, R.id.itemAccessoryZone);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<ObjOurlet> accessories(String... entries) {
		List<ObjOurlet> list = new ArrayList<ObjOurlet>();
		for (String e : entries) {
			ObjOurlet o = new ObjOurlet();
			// Entries are split by position: two characters of number, two of type, then the zone,
			// e.g. "02052" gives 02, 05, 2.
			o.setXuhao(e.substring(0, 2));
			o.setType(e.substring(2, 4));
			o.setZone(e.substring(4));
			list.add(o);
		}
		return list;
	}

	private static String sirens() throws Exception {
		// Type 6 reads both sirens. After 29 characters the reply holds 06, then four characters
		// for the built-in siren and three for the wireless one.
		return ask(CSend.get_51(PSEUDO, 6, null, null, null, null)).substring(29);
	}

	/** Taps the dialog's OK; its answer runs from the main looper, as on a phone. */
	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> true, 0);
	}

	/** The busy dialog of MeltazoDialog.showUploading is up. */
	static boolean busy() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Unlike HostPageActivityTest.message, this returns the newest alert's text even when it
		// is hidden or a progress dialog. String.valueOf gives "null" for a missing message.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static AlarmCloudStub stub() {
		return new AlarmCloudStub(ID, PSEUDO, PASSWORD);
	}

	/** The stored host as one-key setup leaves it (OneKeyConfigActivity), with no connection open yet. */
	static void setUpHost() throws Exception {
		Constant.context = RuntimeEnvironment.getApplication();
		CGF.setSaveData(CG.DeviceID, ID);
		CGF.setSaveData("ServerIp", AlarmCloudStub.HOST_IP);
		CGF.setSaveData("ServerPort", "" + AlarmCloudStub.CLOUD_PORT);
		CGF.setSaveData(CG.DevicePseudoID, PSEUDO);
		// The intranet address is written directly, in place of the value the home screen stores
		// from its 50 reply.
		CGF.setSaveData(CG.IntranetIP, AlarmCloudStub.HOST_IP);
		AppRun.wifiAt("127.0.0.1");
		CG.yao = true;
		CG.language = Locale.getDefault().getLanguage(); // set by HostPage, the way to these screens
		// Closing Net's connection makes the first screen in each test connect afresh.
		Net.getClose();
	}

	/** One frame straight to the stand-in (another phone, or a look at the host's state); its reply. */
	static String ask(String frame) throws Exception {
		// This socket is separate from the app's, so the server sees it as another client.
		try (Socket s = new Socket(AlarmCloudStub.HOST_IP, AlarmCloudStub.CLOUD_PORT)) {
			// The 3 s read timeout makes a missing reply throw instead of blocking the test.
			s.setSoTimeout(3000);
			s.getOutputStream().write(frame.getBytes("UTF-8"));
			InputStream in = s.getInputStream();
			byte[] b = new byte[4096];
			// A single read of at most 4096 bytes is taken as the whole reply.
			int n = in.read(b);
			return new String(b, 0, n, "UTF-8");
		}
	}
}
