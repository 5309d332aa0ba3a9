/*
 * Tests one-key setup against the alarm cloud stub. The button path shows a progress dialog, finds
 * the host, registers the phone and opens home, after which the saved ids, address, port and push
 * token are checked. The error test posts raw reply strings straight to Net.handler and idles the
 * main looper so each reply's dialog appears at once. It also feeds one UDP reply naming a host
 * the stub does not know.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.net.UDPUtil;
import cn.meltazo.l020.stub.AlarmCloudStub;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** One-key setup: UDP id, config server, 49, 50, home; and its error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyConfigActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AlarmCloudStub alarm;

	@Before
	public void start() throws Exception {
		alarm = new AlarmCloudStub("L020000001", "PS00000001", "123456");
		alarm.start();
		// AppRun.wifiAt is given the loopback address where the stub is reached.
		AppRun.wifiAt("127.0.0.1");
		FirebaseApp.initializeApp(app); // done by the splash before this screen
	}

	@After
	public void stop() {
		Net.getClose();
		alarm.stop();
	}

	@Test
	public void buttonFindsTheHostRegistersThePhoneAndOpensHome() {
		OneKeyConfigActivity setup = Robolectric.buildActivity(OneKeyConfigActivity.class).setup().get();
		setup.findViewById(R.id.onekeyButtonConfig).performClick();
		// A progress dialog shows while the host is searched for.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		final Intent[] next = new Intent[1];
		// Waits up to 10000 ms for the home screen's intent.
		AppRun.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
		assertEquals(HostPageActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(setup.isFinishing());
		// The progress dialog is dismissed once home opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("L020000001", CGF.getSaveData(CG.DeviceID));
		assertEquals("PS00000001", CGF.getSaveData(CG.DevicePseudoID));
		assertEquals("127.0.0.1", CGF.getSaveData(CG.IntranetIP));
		assertEquals("30010", CGF.getSaveData("ServerPort"));
		assertTrue(CGF.getRegId().length() > 99);
		assertEquals(Arrays.asList(CGF.getRegId()), alarm.getUsers()); // the push token came with 49 and 50
	}

	/**
	 * Notes the latest alert dialog, posts the reply as message 0 to Net.handler and idles the
	 * main looper so the handler runs. It then asserts a new dialog appeared and returns its text,
	 * so every reply must raise its own dialog.
	 */
	private String dialogAfter(String reply) {
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		Net.handler.obtainMessage(0, reply).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, shown);
		return shadowOf(shown).getMessage().toString();
	}

	@Test
	public void failedAndShortRepliesShowTheirErrorDialogs() {
		Robolectric.buildActivity(OneKeyConfigActivity.class).setup();
		String sc49 = "CGW020SC49PS00000001", sc50 = "CGW020SC505555PS00000001";
		// short replies set no result code: "" maps to the generic failure / offline text
		assertEquals(app.getString(R.string.shibai), dialogAfter(sc49 + "0" + "20127.0.0.1"));
		assertEquals(app.getString(R.string.shebeibuzaixian), dialogAfter(sc50 + "0" + "20127.0.0.1"));
		// The same 49 prefix with different suffixes selects different texts: 101 gives
		// caozuoshibai and 199 gives weizhicuowu.
		assertEquals(app.getString(R.string.caozuoshibai), dialogAfter(sc49 + "101"));
		assertEquals(app.getString(R.string.weizhicuowu), dialogAfter(sc49 + "199"));
		assertEquals(app.getString(R.string.caozuoshibai), dialogAfter(sc50 + "101"));
		assertEquals(app.getString(R.string.operate_failed), dialogAfter("CGS1091.2.3.4"));

		// a host the config server does not know: CGS01
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A UDP reply naming host Z000000009; the dialog comes later, so the wait allows up to
		// 5000 ms.
		UDPUtil.accept("CGW020SCUDPZ000000009");
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000));
		assertEquals(app.getString(R.string.operate_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The device id from the UDP reply is saved even though registration fails, and no pseudo
		// id is stored.
		assertEquals("Z000000009", CGF.getSaveData(CG.DeviceID));
		assertEquals("", CGF.getSaveData(CG.DevicePseudoID));
	}
}
