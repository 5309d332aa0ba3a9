/*
 * Checks SystemUtility's parsing helpers: topic segments, email and device ID checks, failure
 * codes mapped to string ids, and time zones written the way notifications show them.
 */
package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnevik.p70.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilityTest {

	@Test
	public void topicsAddressesDevicesStatusesAndZones() {
		// MQTT device topics: "00s/01/x/300/<device>/set/<type>"
		String topic = "00s/01/x/300/P70A0001/set/101";
		// getTopicUID splits on "/" and returns the zero-based segment: 4 gives the device and 6
		// the type. A topic too short for the index gives "".
		assertEquals("P70A0001", SystemUtility.getTopicUID(topic, 4));
		assertEquals("101", SystemUtility.getTopicUID(topic, 6));
		assertEquals("", SystemUtility.getTopicUID("00s/01/x/300/P70A0001", 6));

		// A plus sign and dots in the local part are accepted. A domain without a dot, a space, or
		// null is rejected.
		assertTrue(SystemUtility.isCheckEmail("first.last+cam@camera-cloud.example"));
		assertFalse(SystemUtility.isCheckEmail("demo@camera"));
		assertFalse(SystemUtility.isCheckEmail("demo camera@camera-cloud.example"));
		assertFalse(SystemUtility.isCheckEmail(null));

		assertTrue(SystemUtility.isP70Device("P70A0001"));
		assertFalse(SystemUtility.isP70Device("IP116S0003"));
		assertFalse(SystemUtility.isP70Device(null));

		// "461" has a message of its own. Any other code, and an empty one, falls back to the
		// server failure text.
		assertEquals(R.string.selnevik_fail_request, SystemUtility.getFailType("461"));
		assertEquals(R.string.selnevik_fail_server, SystemUtility.getFailType("500"));
		assertEquals(R.string.selnevik_fail_server, SystemUtility.getFailType(""));

		// the time zone a push message names, as the notification shows it
		assertEquals("GMT+08:00", SystemUtility.timeZoneStr("+8"));
		// The hour is padded to two digits, and a leading "GMT" in the input is not doubled. "+8"
		// becomes "GMT+08:00".
		assertEquals("GMT-05:30", SystemUtility.timeZoneStr("GMT-5:30"));
		assertEquals("", SystemUtility.timeZoneStr(""));
	}
}
