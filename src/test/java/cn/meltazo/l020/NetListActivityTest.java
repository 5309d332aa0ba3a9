/*
 * Tests manual Wi-Fi setup with a fake scan list and an alarm cloud stub. The list screen shows
 * the scanned networks, and a tapped row opens the password screen with that network's name and
 * capability string. Its config button sends the network to the host. The test then runs the main
 * looper 25 seconds ahead and broadcasts a connected Wi-Fi state, after which the app registers
 * and opens the home screen. start sets English and initialises Firebase, and stop closes the
 * network and the stub after each test.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.net.Net;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;

/** Manual Wi-Fi setup: the phone's scan list, then the host's access point gets the network. */
@RunWith(RobolectricTestRunner.class)
public class NetListActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AlarmCloudStub alarm;

	@Before
	public void start() throws Exception {
		alarm = new AlarmCloudStub("L020000001", "PS00000001", "123456");
		alarm.start();
		FirebaseApp.initializeApp(app); // both done by the splash
		CG.language = "en";
	}

	@After
	public void stop() {
		Net.getClose();
		alarm.stop();
	}

	@Test
	public void chosenNetworkIsSentToTheHostWhichThenRegistersAndHomeOpens() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Two scan results: a secured network with a strong signal and an open one with a weak
		// signal.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -55, 2412),
				ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "[ESS]", -90, 2437)));
		NetListActivity list = Robolectric.buildActivity(NetListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.net_list_listView);
		// Both scanned networks appear as rows.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("HomeNet", ((TextView) row.findViewById(R.id.adapter_netlist_name)).getText().toString());
		row.findViewById(R.id.adapter_netlist_linear).performClick();
		assertTrue(list.isFinishing());

		// Peeking leaves the intent queued, so AppRun.next can still start the screen.
		Intent toNet = shadowOf(app).peekNextStartedActivity();
		// The row's capability string is passed on as the "safe" extra.
		assertEquals("[WPA2-PSK-CCMP][ESS]", toNet.getStringExtra("safe"));
		NetActivity net = (NetActivity) AppRun.next();
		assertEquals("HomeNet", ((TextView) net.findViewById(R.id.netTextWifi)).getText().toString());
		((TextView) net.findViewById(R.id.netEditPass)).setText("secret12");
		// The host's access-point address is set to loopback so the config request reaches the
		// stub.
		CGF.setSaveData(CG.DeviceApIP, "127.0.0.1");
		net.findViewById(R.id.netBtnConfig).performClick();
		// Waits up to 5000 ms for the device id that the stub returns; the stub also records the
		// network name it was sent.
		assertTrue(AppRun.waitFor(() -> "L020000001".equals(CGF.getSaveData(CG.DeviceID)), 5000));
		assertEquals("HomeNet", alarm.getWifi());

		// the phone joins its own Wi-Fi again while the host joins HomeNet
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reporting Wi-Fi as connected and broadcasting the change lets the app go on with
		// registration.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 8000);
		assertEquals(HostPageActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("PS00000001", CGF.getSaveData(CG.DevicePseudoID));
		// The saved intranet address is the loopback host.
		assertEquals("127.0.0.1", CGF.getSaveData(CG.IntranetIP));
	}

	@Test
	public void openNetworkWithEmptyCapabilitiesOpensItsSetupScreen() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -55, 2412),
				ShadowScanResult.newInstance("Open", "00:11:22:33:44:66", "", -60, 2437)));
		NetListActivity list = Robolectric.buildActivity(NetListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.net_list_listView);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.adapter_netlist_linear).performClick();
		NetActivity net = (NetActivity) AppRun.next();
		// An empty capability string still opens the password screen with that network's name.
		assertEquals("Open", ((TextView) net.findViewById(R.id.netTextWifi)).getText().toString());
	}
}
