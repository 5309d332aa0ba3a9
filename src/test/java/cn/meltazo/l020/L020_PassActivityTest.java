/*
 * Drives the four-digit lock screen by clicking its digit keys and reads the outcome back from the
 * saved settings through CGF. The ONOFF extra picks the mode in these tests. "1" sets a password
 * from two matching entries, and "0" turns the lock off when the stored one is entered. "2" is the
 * start-up lock that the home and one-key screens open on a fresh launch. After a fourth digit the
 * boxes clear later, not at once, so tests call cleared before typing the next entry. setUp resets
 * the static context, the freshLaunch mark and the network so one test's state does not carry into
 * the next.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.google.firebase.FirebaseApp;
import com.meltazo.ip6.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The lock screen: setting, checking and turning off the four-digit password kept in the settings. */
@RunWith(RobolectricTestRunner.class)
public class L020_PassActivityTest {
	/**
	 * Indexed by digit value, so the order must run 0 to 9: type maps '7' to index 7 and so to
	 * passNum7.
	 */
	private static final int[] KEYS = { R.id.passNum0, R.id.passNum1, R.id.passNum2, R.id.passNum3, R.id.passNum4,
			R.id.passNum5, R.id.passNum6, R.id.passNum7, R.id.passNum8, R.id.passNum9 };

	@Before
	public void setUp() {
		Constant.context = RuntimeEnvironment.getApplication();
		// Kept false by default so building the home or setup screen does not open the start-up
		// lock; only the tests that want that lock set it true.
		CG.freshLaunch = false;
		Net.getClose();
	}

	/**
	 * Returns the controller, not the activity, so a test can drive lifecycle steps such as
	 * userLeaving.
	 */
	private static ActivityController<L020_PassActivity> lock(Intent i) {
		return Robolectric.buildActivity(L020_PassActivity.class, i).setup();
	}

	private static L020_PassActivity lock(String onoff) {
		return lock(new Intent(RuntimeEnvironment.getApplication(), L020_PassActivity.class).putExtra("ONOFF", onoff)).get();
	}

	/** Presses the keys labelled with these digits. */
	private static void type(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			TextView key = (TextView) a.findViewById(KEYS[c - '0']);
			// Checking the key's label first makes a misordered KEYS array or layout fail here
			// instead of typing a wrong password.
			assertEquals("" + c, key.getText().toString());
			key.performClick();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the boxes are cleared after a fourth digit and the title asks for the next entry. */
	private static void cleared(Activity a, int title) {
		// Both the empty fourth box and the new title are required, and the wait gives up after
		// 3000 ms.
		assertTrue(AppRun.waitFor(() -> text(a, R.id.passText4).isEmpty()
				&& text(a, R.id.passTitle).equals(a.getString(title)), 3000));
	}

	/**
	 * Each call takes the next intent off the application's queue, so a second call returns the
	 * following start or null.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void settingAPasswordTwiceStoresItAndTurnsTheLockOn() {
		L020_PassActivity a = lock("1");
		assertEquals(a.getString(R.string.shurumima), text(a, R.id.passTitle));
		type(a, "1234");
		cleared(a, R.string.qingzaicishurumima);
		type(a, "1234");
		assertEquals("1234", CGF.getSaveData("PassNum"));
		assertEquals("1", CGF.getSaveData(CG.PassONOFF));
		assertTrue(a.isFinishing());
	}

	@Test
	public void mismatchedSecondEntryKeepsTheLockOffAndStartsOver() {
		L020_PassActivity a = lock("1");
		type(a, "1234");
		cleared(a, R.string.qingzaicishurumima);
		type(a, "1235");
		assertEquals(a.getString(R.string.mimabupipeiqingchongshi), text(a, R.id.passTishi));
		// After a mismatch the lock stays off and no password is stored.
		assertEquals("0", CGF.getSaveData(CG.PassONOFF));
		assertEquals("", CGF.getSaveData("PassNum"));
		assertFalse(a.isFinishing());
		// The screen returns to the first-entry title, so the next four digits start a new
		// password.
		cleared(a, R.string.shurumima);
		// a new first entry: typing clears the message, delete takes back the last digit
		type(a, "98");
		assertEquals("", text(a, R.id.passTishi));
		// After "98", delete leaves a single star in the first box and empties the second.
		a.findViewById(R.id.passdelete).performClick();
		assertEquals("*", text(a, R.id.passText1));
		assertEquals("", text(a, R.id.passText2));
		type(a, "765");
		cleared(a, R.string.qingzaicishurumima);
		// The 8 was deleted, so the first entry was 9 followed by 765, that is "9765", which the
		// second entry must repeat.
		type(a, "9765");
		assertEquals("9765", CGF.getSaveData("PassNum"));
		assertEquals("1", CGF.getSaveData(CG.PassONOFF));
	}

	@Test
	public void turningTheLockOffWithThePasswordClearsIt() {
		CGF.setSaveData("PassNum", "2468");
		CGF.setSaveData(CG.PassONOFF, "1");
		// The stored password is 2468 with the lock on; mode "0" asks for it to turn the lock off.
		L020_PassActivity a = lock("0");
		type(a, "2468");
		assertEquals("", CGF.getSaveData("PassNum"));
		assertEquals("0", CGF.getSaveData(CG.PassONOFF));
		assertTrue(a.isFinishing());
	}

	@Test
	public void startUpLockOnTheHomeScreenLetsOnlyThePasswordIn() {
		CGF.setSaveData(CG.DevicePseudoID, "PS00000001");
		CGF.setSaveData("ServerIp", "127.0.0.1");
		CGF.setSaveData("ServerPort", "30010");
		CGF.setSaveData("PassNum", "1357");
		CGF.setSaveData(CG.PassONOFF, "1");
		CG.freshLaunch = true; // the splash screen's mark of a fresh launch
		Robolectric.buildActivity(HostPageActivity.class).setup();
		Activity a = AppRun.next();
		assertTrue(a instanceof L020_PassActivity);
		// The home screen opens the lock in mode "2" and also saves "2" as the lock state, so a
		// lock left unanswered is still seen on a later start.
		assertEquals("2", a.getIntent().getStringExtra("ONOFF"));
		assertEquals("2", CGF.getSaveData(CG.PassONOFF));
		// The fresh-launch mark is cleared, so the lock is not opened again during this launch.
		assertFalse(CG.freshLaunch);
		// The start-up lock hides its back button.
		assertEquals(View.GONE, a.findViewById(R.id.titleButtonBack).getVisibility());
		type(a, "7531");
		// A wrong entry shows the mismatch text and keeps the lock open.
		assertEquals(a.getString(R.string.mimabupipeiqingchongshi), text(a, R.id.passTishi));
		assertFalse(a.isFinishing());
		cleared(a, R.string.shurumima);
		type(a, "1357");
		// The right entry sets the lock state back to "1" and keeps the password.
		assertEquals("1", CGF.getSaveData(CG.PassONOFF));
		assertEquals("1357", CGF.getSaveData("PassNum"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void startUpLockComesOncePerLaunchAndCannotBeLeftForTheApp() {
		FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()); // as the splash screen does
		CG.freshLaunch = true;
		// no password: one-key setup shows no lock and keeps looking on its next start
		Robolectric.buildActivity(OneKeyConfigActivity.class).setup();
		// With no password and no pending lock, nothing is started and the fresh-launch mark stays
		// set for the next start.
		assertNull(started());
		assertTrue(CG.freshLaunch);
		CGF.setSaveData(CG.PassONOFF, "2"); // a lock left unanswered
		Robolectric.buildActivity(OneKeyConfigActivity.class).setup();
		Intent lock = started();
		assertEquals(L020_PassActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("2", lock.getStringExtra("ONOFF"));
		// The second build cleared the mark, so this third build starts no lock.
		Robolectric.buildActivity(OneKeyConfigActivity.class).setup();
		assertNull(started());
		// back leaves for the launcher, not for the app; leaving closes the lock
		ActivityController<L020_PassActivity> c = lock(lock);
		// Back from the start-up lock sends the launcher home intent instead of returning to the
		// app.
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = started();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(c.get().isFinishing());
		// Leaving the screen finishes it, while the lock state stays "2" so it is asked again on
		// the next fresh launch.
		c.userLeaving();
		assertTrue(c.get().isFinishing());
		assertEquals("2", CGF.getSaveData(CG.PassONOFF));
	}
}
