/*
 * Tests the app's base-activity behaviour: the connection the home screen opens and its closing on
 * screen-off, the password lock shown at start, which screen Constant.context points to as screens
 * open and close, and the exit key. setUp binds a loopback ServerSocket on port 30011 and stores
 * preferences that point the app at it, so the home screen's connection reaches this test;
 * tearDown closes the app's connection and the socket. The exit test installs a SecurityManager
 * that refuses System.exit, so the test survives to check what was finished.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.stub.UpdateServerStub;
import cn.meltazo.l020.unit.CG;

import com.meltazo.ip6.Meltazo;
import com.meltazo.ip6.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class WBaseActivityTest {
	/** Plays the alarm server's side of the connection the home screen opens. */
	private ServerSocket server;
	/**
	 * This is the preferences file named by CG.ISTRUE; setUp writes it and the lock test reads it
	 * back.
	 */
	private SharedPreferences saved;

	@Before
	public void setUp() throws Exception {
		// Closes any connection a previous test left open, so the accept below gets the one this
		// test's screen makes.
		Net.getClose();
		server = new ServerSocket();
		// Address reuse lets each test bind port 30011 again right after the previous test closed
		// it.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 30011));
		// With a five-second accept timeout, a test fails instead of hanging if the app never
		// connects.
		server.setSoTimeout(5000);
		saved = RuntimeEnvironment.getApplication().getSharedPreferences(CG.ISTRUE, Context.MODE_PRIVATE);
		// ServerIp and ServerPort send the app's connection to this socket, and the pseudo ID is
		// the device ID the app uses.
		saved.edit().putString("START", "START").putString("ServerIp", "127.0.0.1").putString("ServerPort", "30011")
				.putString(CG.DevicePseudoID, "PS00000001").commit();
	}

	@After
	public void tearDown() throws Exception {
		Net.getClose();
		server.close();
	}

	@Test
	public void screenOffClosesTheConnection() throws Exception {
		Robolectric.buildActivity(HostPageActivity.class).setup();
		Socket app = server.accept();
		app.setSoTimeout(3000);
		InputStream in = app.getInputStream();
		byte[] frame = new byte[200];
		// read returns the number of bytes it got, so only those bytes are decoded; the first
		// frame must carry the type 50 header.
		assertTrue(new String(frame, 0, in.read(frame)).startsWith("CGW020CS50"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppRun.waitFor(() -> false, 100);
		// After a short wait for the broadcast to be handled, the app must have closed its end, so
		// read returns -1 for end of stream.
		assertEquals(-1, in.read());
		app.close();
	}

	@Test
	public void lockShownWhenTheAppStartsWithAPassword() throws Exception {
		// A PassONOFF of "1" with PassNum 1234 turns the lock on; below, it reads "2" while the
		// lock shows and "1" again once the lock is opened.
		saved.edit().putString("PassONOFF", "1").putString("PassNum", "1234").commit();
		UpdateServerStub update = new UpdateServerStub(12, new File("target/update-ftp"));
		update.start();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// MainActivity hands on to HostPageActivity within eight seconds, and AppRun.next then
			// gives the lock screen the home screen opens.
			assertEquals(HostPageActivity.class, AppRun.waitNext(8000).getClass());
		} finally {
			update.stop();
		}
		Activity lock = AppRun.next();
		assertEquals(L020_PassActivity.class, lock.getClass());
		assertEquals("2", saved.getString("PassONOFF", ""));
		// The lock hides its back button, and the back key starts the home category instead of
		// returning to the app.
		assertEquals(View.GONE, lock.findViewById(R.id.titleButtonBack).getVisibility());
		// back leaves for the home screen instead of the app
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// Four 1s make a wrong code and 1, 2, 3, 4 the right one; after the first four taps the
		// mismatch text must show and the lock stay open.
		int[] digits = { R.id.passNum1, R.id.passNum1, R.id.passNum1, R.id.passNum1, R.id.passNum1, R.id.passNum2, R.id.passNum3, R.id.passNum4 };
		for (int i = 0; i < 4; i++) {
			lock.findViewById(digits[i]).performClick();
		}
		assertEquals(lock.getString(R.string.mimabupipeiqingchongshi), ((TextView) lock.findViewById(R.id.passTishi)).getText().toString());
		assertEquals(false, lock.isFinishing());
		for (int i = 4; i < 8; i++) {
			lock.findViewById(digits[i]).performClick();
		}
		assertEquals(true, lock.isFinishing());
		assertEquals("1", saved.getString("PassONOFF", ""));
	}

	@Test
	public void constantContextFollowsTheScreen() {
		ActivityController<HostPageActivity> host = Robolectric.buildActivity(HostPageActivity.class).setup();
		// Constant.context must track the screen in front: the home screen, then the screen opened
		// by hostpage2Linear9 even after the home screen is destroyed, then the home screen
		// reopened by back.
		assertSame(host.get(), Constant.context);
		host.get().findViewById(R.id.hostpage2Linear9).performClick();
		Activity about = AppRun.next();
		host.pause().stop().destroy();
		assertSame(about, Constant.context);
		about.findViewById(R.id.titleButtonBack).performClick();
		Activity again = AppRun.next();
		assertSame(again, Constant.context);

		// the IP116 chooser, a plain BaseActivity, leaves it on the home screen under it
		again.findViewById(R.id.EnterIP6).performClick();
		AppRun.next();
		assertSame(again, Constant.context);
	}

	@Test
	public void exitFinishesTheOpenScreens() {
		HostPageActivity host = Robolectric.buildActivity(HostPageActivity.class).setup().get();
		host.findViewById(R.id.EnterIP6).performClick();
		Activity chooser = AppRun.next();
		// Meltazo's activity list holds both open screens, and these are the ones the exit must
		// finish.
		assertEquals(2, Meltazo.getInstance().getActivityList().size());
		// the exit key ends the process after finishing the screens: refuse only the exit itself
		SecurityManager before = System.getSecurityManager();
		// Only checkExit throws, turning System.exit into a SecurityException that can be caught;
		// the empty checkPermission allows everything else, including restoring the old manager in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// This line runs only if the back key returned without calling System.exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Both screens were finished before the exit call, and AppIsOpen was cleared.
		assertEquals(true, host.isFinishing());
		assertEquals(true, chooser.isFinishing());
		assertEquals(false, Constant.AppIsOpen);
	}
}
