/*
 * Robolectric tests of deleting every user of the stored host from DeleteUserActivity, against an
 * AlarmCloudStub server on loopback. Setup stores the host, starts the server, registers phoneA by
 * sending frame 50 over a separate socket, then leaves phoneB as the stored reg id along with a
 * user id and a zone name. Each test types a password, taps Done, confirms, and then checks the
 * server's user list and what the app still keeps stored.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cn.meltazo.l020.net.CSend;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.stub.AlarmCloudStub;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeleteUserActivityTest {
	private final AlarmCloudStub stub = HostSubScreensTest.stub();

	@Before
	public void setUp() throws Exception {
		HostSubScreensTest.setUpHost();
		stub.start();
		CGF.storeRegId("phoneA"); // another phone of this host registers (frame 50)
		// The frame goes over its own socket, so the server holds phoneA before any screen
		// connects. The wrong-password test later expects phoneB as well.
		HostSubScreensTest.ask(CSend.get_50(HostSubScreensTest.PSEUDO, "AABBCCDDEEFF"));
		CGF.storeRegId("phoneB");
		CGF.setSaveData(CG.UserID, "user1");
		CGF.setSaveName("03", "Kitchen");
	}

	@After
	public void tearDown() {
		Net.getClose();
		stub.stop();
	}

	@Test
	public void rightPasswordDeletesUsersAndUnbindsHost() {
		DeleteUserActivity a = deleteWith(HostSubScreensTest.PASSWORD);
		// The screen finishes only after the server has answered, so the main looper is run until
		// it does.
		assertTrue(AppRun.waitFor(() -> a.isFinishing(), 5000));
		assertEquals(Arrays.asList(), stub.getUsers());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OneKeyConfigActivity.class.getName(), next.getComponent().getClassName());
		// Unbinding leaves empty strings in storage, not nulls.
		assertEquals("", CGF.getSaveData(CG.DevicePseudoID));
		assertEquals("", CGF.getSaveData(CG.UserID));
		assertEquals("", CGF.getSaveName("03")); // zone names of the unbound host are gone
	}

	@Test
	public void wrongPasswordShowsMessage() {
		DeleteUserActivity a = deleteWith("654321");
		assertTrue(AppRun.waitFor(() -> "Operation failed".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A refused delete keeps both registered phones, the stored host and the zone name.
		assertEquals(Arrays.asList("phoneA", "phoneB"), stub.getUsers());
		assertEquals(HostSubScreensTest.PSEUDO, CGF.getSaveData(CG.DevicePseudoID));
		assertEquals("Kitchen", CGF.getSaveName("03"));
	}

	/** Types the password, taps Done and confirms. */
	private static DeleteUserActivity deleteWith(String password) {
		DeleteUserActivity a = Robolectric.buildActivity(DeleteUserActivity.class).setup().get();
		((EditText) a.findViewById(R.id.deleteEditPass)).setText(password);
		a.findViewById(R.id.titleTextSave).performClick();
		// Done only asks for confirmation; the delete goes out when the positive button is
		// pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.quedingshanchusuoyouyonghu), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return a;
	}
}
