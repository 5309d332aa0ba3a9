/*
 * Drives the alarm-history screen against an alarm-server stub. The host is set up through
 * HostSubScreensTest, ten mode changes are sent as type 53 commands and one alarm is raised, and
 * then the rows the screen's list shows are read. Pull gestures are made from raw touch events:
 * pulling at the end of the list loads older records, and pulling at the top reloads from the
 * first. The second test pulls while the stub is never started and waits for the timeout text.
 * tearDown closes the app's shared connection before stopping the stub, so no test inherits a live
 * socket.
 */
package cn.meltazo.l020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.net.CSend;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.stub.AlarmCloudStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryHistoryTest {
	/**
	 * Both tests share one stub from HostSubScreensTest, and only the first test starts it.
	 */
	private final AlarmCloudStub stub = HostSubScreensTest.stub();

	@Before
	public void setUp() throws Exception {
		HostSubScreensTest.setUpHost();
	}

	@After
	public void tearDown() {
		Net.getClose();
		stub.stop();
	}

	@Test
	public void historyFromHostWithPullDownAndPullUp() throws Exception {
		stub.start();
		// Ten mode changes plus the raised alarm make eleven records; the screen first shows ten,
		// so the eleventh, the oldest, arrives only on the pull up below.
		String[] modes = { "1", "0", "2", "0", "1", "0", "1", "2", "0", "1" };
		for (String m : modes) {
			HostSubScreensTest.ask(CSend.get_53(HostSubScreensTest.PSEUDO, m));
		}
		stub.raiseAlarm("03", "03", "FA"); // accessory 3 tamper: a hex alarm code, newest row
		QueryHistory q = Robolectric.buildActivity(QueryHistory.class).setup().get();
		ListView list = q.mListview;
		assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() == 10, 5000));
		// Rows run newest first: row 0 is the raised alarm, row 1 the last mode sent ("1") and row
		// 2 the one before it ("0").
		assertEquals("Zone 3Accessory tamper alarm", rowText(list, 0));
		assertEquals("System armed", rowText(list, 1));
		assertEquals("System disarmed", rowText(list, 2));

		list.setSelection(9); // the user scrolls to the end of the list
		// The wait makes sure position 9 is on screen before dragging, so the drag starts at the
		// end of the list.
		assertTrue(AppRun.waitFor(() -> list.getLastVisiblePosition() == 9, 2000));
		// A negative dy drags the finger upward.
		pull(q.historylistview, -400); // pull up: type 12 from row 11, the oldest record (armed)
		assertTrue(AppRun.waitFor(() -> list.getCount() == 11, 5000));
		assertEquals("System armed", rowText(list, 10));

		list.setSelection(0); // back to the top, then pull down: type 12 from row 1 again
		assertTrue(AppRun.waitFor(() -> list.getFirstVisiblePosition() == 0, 2000));
		pull(q.historylistview, 400);
		// A reload from row 1 replaces the rows instead of appending, so the count drops back from
		// 11 to 10.
		assertTrue(AppRun.waitFor(() -> list.getCount() == 10, 5000));
		assertEquals("Zone 3Accessory tamper alarm", rowText(list, 0));
	}

	@Test
	public void noAnswerTimesOut() throws Exception {
		QueryHistory q = Robolectric.buildActivity(QueryHistory.class).setup().get();
		pull(q.historylistview, 400);
		// Nothing answers because the stub was never started; the 17 s limit leaves room for the
		// 15 s watchdog.
		assertTrue(AppRun.waitFor(() -> "Request timed out".equals(HostSubScreensTest.message()), 17000)); // 15 s watchdog
	}

	private static String rowText(ListView list, int i) {
		// Asking the adapter for a fresh view with no view to reuse lets rows that are scrolled
		// off screen be read too.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.alarmtype)).getText().toString();
	}

	/** A finger drag of dy pixels over the list, as a user pulls it. */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// The start point sits half of dy above the centre, so the drag is centred on the view;
		// with a height of 800 and dy 400, y runs from 200 to 600, and with dy -400 it runs from
		// 600 to 200.
		int x = v.getWidth() / 2, y = v.getHeight() / 2 - dy / 2;
		// Down, two moves and up, 10 ms apart and sharing the down time t, make one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
