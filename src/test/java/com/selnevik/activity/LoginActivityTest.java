/*
 * Tests the login screen against the camera cloud that CameraRun starts fresh for each test: input
 * checks, the remember option, server statuses, logging in again after a stale token, and an
 * automatic login at start for a remembered user. open builds the screen, starts the app's
 * services and waits until the app holds an account-server token, so every login click finds one.
 */
package com.selnevik.activity;

import static com.selnevik.CameraRun.PWD;
import static com.selnevik.CameraRun.USER;
import static com.selnevik.CameraRun.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.meltazo.l020.AppRun;

import com.base.jninative.NativeAgent;
import com.selnevik.Cache;
import com.selnevik.CameraRun;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;
	private EditText email, pass;

	@Before
	public void setUp() throws Exception {
		CameraRun.start();
	}

	@After
	public void tearDown() {
		CameraRun.stop();
	}

	private void open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppRun.startServices();
		email = login.findViewById(R.id.loginEditEmail);
		pass = login.findViewById(R.id.loginEditPass);
		// A missing token would make the first login click race against fetching it.
		CameraRun.waitFor(() -> SystemUtility.AMToken != null, 3000);
	}

	private void logIn(String user, String pwd) {
		email.setText(user);
		pass.setText(pwd);
		login.findViewById(R.id.loginBtnLogin).performClick();
	}

	private void expectToast(String text) {
		assertTrue(text, CameraRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000));
	}

	@Test
	public void checksInputRemembersUserAndOpensDeviceList() throws Exception {
		open();
		// The checks come in order: an empty email, then an email without a dotted domain, then a
		// password made only of spaces, which counts as empty.
		logIn("", "");
		expectToast("Please enter your email");
		logIn("demo@camera", PWD);
		expectToast("Please enter a valid email address");
		logIn(USER, "  ");
		expectToast("Please enter your password");
		// The remember box is ticked before the successful login, so the cache keeps the name, the
		// password and the flag.
		login.findViewById(R.id.loginSaveCheckbox).performClick();
		logIn(USER, PWD);
		IP116sMainActivity main = (IP116sMainActivity) CameraRun.next(5000);
		assertNotNull(main);
		assertTrue(login.isFinishing());
		Cache cache = NativeAgent.getCache();
		assertTrue(cache.isRemember());
		assertEquals(USER, cache.getUsername());
		assertEquals(PWD, cache.getPassword());
		assertTrue(cloud.isLoggedIn(USER));
		ListView list = main.findViewById(R.id.ip116_devices_list_lv);
		// All four devices arrive, and Door comes first.
		assertTrue(CameraRun.waitFor(() -> list.getAdapter().getCount() == 4, 5000));
		assertEquals("Door", NativeAgent.AccountManager.getAccountList().get(0).getNickName());
		// tapping the device makes it current and plays it on the live page's surface
		Field paused = NativeAgent.class.getDeclaredField("isPause"); // startPlayer clears it
		// isPause is set to true first, so the check below can see startPlayer clear it.
		paused.setAccessible(true);
		paused.set(NativeAgent.getInstance(), true);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("P70A0001", cache.getIP116DeviceId());
		// The player is bound to this screen's live surface itself, not to a copy.
		assertSame(main.findViewById(R.id.ip116s_live_surface), NativeAgent.getInstance().mGLSurfaceView);
		assertFalse("player started", (Boolean) paused.get(NativeAgent.getInstance()));
	}

	@Test
	public void loginStatusesGiveTheirMessages() {
		open();
		// A wrong password and an unknown email each give their own message.
		logIn(USER, "wrong");
		expectToast("Wrong email or password");
		logIn("nobody@camera-cloud.example", PWD);
		expectToast("This account is not registered");
		// an account-server address whose path makes the server miss the user: status 461
		String uac = SystemUtility.AMuacIP;
		// The server address is changed only for this login and put back below.
		SystemUtility.AMuacIP = uac + "/user/resetpwd?x=";
		logIn(USER, PWD);
		expectToast("Invalid request");
		// 465: the token is unknown; the app gets a new one and logs in again
		SystemUtility.AMuacIP = uac;
		SystemUtility.AMToken = "stale";
		logIn(USER, PWD);
		assertTrue(CameraRun.next(5000) instanceof IP116sMainActivity);
		assertTrue(!"stale".equals(NativeAgent.getCache().getAMToken()) && cloud.isLoggedIn(USER));
	}

	@Test
	public void rememberedUserIsLoggedInAtStart() {
		// The cache already holds a remembered user before the screen opens, so it logs in without
		// a click and fills in the password field.
		Cache cache = NativeAgent.getCache();
		cache.setUsername(USER);
		cache.setPassword(PWD);
		cache.setRemember(true);
		open();
		assertTrue(CameraRun.next(5000) instanceof IP116sMainActivity);
		assertTrue(cloud.isLoggedIn(USER));
		assertEquals(PWD, pass.getText().toString());
	}
}
