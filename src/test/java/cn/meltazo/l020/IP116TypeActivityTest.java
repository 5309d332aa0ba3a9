/*
 * Tests the chooser screen that the home screen's EnterIP6 button opens. One choice opens the IP6
 * main screen, another starts the login screen, and back only closes the chooser. Each choice is
 * checked to finish the chooser and to set the static BaseActivity.isInIp116 flag. The test resets
 * that flag to false before each click, so a true left over from an earlier step cannot pass the
 * check. An alarm cloud stub runs for each test, and saved host settings point the app at it.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.stub.AlarmCloudStub;
import cn.meltazo.l020.unit.CG;

import com.meltazo.ip6.BaseActivity;
import com.selnevik.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IP116TypeActivityTest {
	private AlarmCloudStub cloud;

	@Before
	public void setUp() throws Exception {
		// The stub is started before any activity is built, so the screens find a server at the
		// saved host and port.
		cloud = new AlarmCloudStub("L020000001", "PS00000001", "123456");
		cloud.start();
		// a configured host, as OneKeyConfigActivity stores it
		RuntimeEnvironment.getApplication().getSharedPreferences(CG.ISTRUE, Context.MODE_PRIVATE).edit()
				.putString("ServerIp", AlarmCloudStub.HOST_IP).putString("ServerPort", "" + AlarmCloudStub.CLOUD_PORT)
				.putString(CG.DevicePseudoID, "PS00000001").commit();
	}

	@After
	public void tearDown() {
		// The app's network connection is closed before the stub stops, and both run after every
		// test so no socket outlives it.
		Net.getClose();
		cloud.stop();
	}

	@Test
	public void chooserOpensIp6ScreenAndIp116sLogin() {
		HostPageActivity host = Robolectric.buildActivity(HostPageActivity.class).setup().get();
		host.findViewById(R.id.EnterIP6).performClick();
		// The click only queues the chooser's start; AppRun.next hands back the activity it
		// started.
		Activity chooser = AppRun.next();
		assertEquals(IP116TypeActivity.class, chooser.getClass());

		BaseActivity.isInIp116 = false;
		chooser.findViewById(R.id.ip116_rlt).performClick();
		assertEquals(true, chooser.isFinishing());
		assertEquals(true, BaseActivity.isInIp116);
		Activity ip6 = AppRun.next();
		assertEquals(com.meltazo.ip6.activity.MainActivity.class, ip6.getClass());
		ip6.findViewById(R.id.ip6_main_back).performClick();
		assertEquals(true, ip6.isFinishing());

		host.findViewById(R.id.EnterIP6).performClick();
		chooser = AppRun.next();
		BaseActivity.isInIp116 = false;
		chooser.findViewById(R.id.ip116plus_rlt).performClick();
		// The login screen is checked only by the intent the chooser started; it is never built
		// here.
		Intent login = shadowOf(chooser).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(true, chooser.isFinishing());
		assertEquals(true, BaseActivity.isInIp116);

		// back closes the chooser only
		host.findViewById(R.id.EnterIP6).performClick();
		chooser = AppRun.next();
		BaseActivity.isInIp116 = false;
		chooser.findViewById(R.id.ip116back).performClick();
		assertEquals(true, chooser.isFinishing());
		// Back starts no screen and leaves the flag false.
		assertNull(shadowOf(chooser).getNextStartedActivity());
		assertEquals(false, BaseActivity.isInIp116);
	}
}
