/*
 * Checks the static helpers of CGF under Robolectric: device result, alarm, weekday and volume
 * codes turn into string resources, numbers and text lengths turn into fixed-width fields, history
 * entries are sorted, and settings, zone names and the push token are stored apart. Each test runs
 * in a fresh Robolectric application with empty shared preferences, so stored values never carry
 * over from one test to the next.
 */
package cn.meltazo.l020.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.meltazo.l020.MainActivity;
import cn.meltazo.l020.R;
import cn.meltazo.l020.entity.ObjHistory;

import com.meltazo.ip6.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** CGF's texts, formats and stores. */
@RunWith(RobolectricTestRunner.class)
public class CGFTest {
	private Context app;

	@Before
	public void context() {
		app = RuntimeEnvironment.getApplication();
		// Constant.context is a static field, so it is pointed at the new application before every
		// test rather than once per class.
		Constant.context = app;
	}

	@Test
	public void resultAndAlarmCodesBecomeTheirTexts() {
		assertEquals(app.getString(R.string.shibai), CGF.getResultToString("01"));
		assertEquals(app.getString(R.string.shebeibuzaixian), CGF.getResultToString("02"));
		// A code with no text of its own, such as "99", gets its own fallback text, while an empty
		// code gives the same text as "01".
		assertEquals(app.getString(R.string.weizhicuowu), CGF.getResultToString("99"));
		assertEquals(app.getString(R.string.shibai), CGF.getResultToString(""));

		assertEquals(app.getString(R.string.jinjibaojing), CGF.getAlarmTypetoString("00"));
		assertEquals(app.getString(R.string.zhujichefang), CGF.getAlarmTypetoString("F0"));
		assertEquals(app.getString(R.string.peijianfangchaibaojing), CGF.getAlarmTypetoString("FA"));
		assertEquals(app.getString(R.string.appzaijiashefang), CGF.getAlarmTypetoString("FE"));
		// Alarm codes are matched as written: lower-case "fa" does not match "FA" and, like null,
		// falls to the general text.
		assertEquals(app.getString(R.string.baojing), CGF.getAlarmTypetoString("fa"));
		assertEquals(app.getString(R.string.baojing), CGF.getAlarmTypetoString(null));
	}

	@Test
	public void weekdayMasksAndVolumesBecomeTheirTexts() {
		// The mask has seven characters, and position n stands for the day getWeek gives for "n".
		// So "1010001" lists the texts of days 1, 3 and 7, joined by single spaces.
		assertEquals(app.getString(R.string.meitian), CGF.getWeekXingqi("1111111"));
		assertEquals(app.getString(R.string.gongzuori), CGF.getWeekXingqi("1111100"));
		assertEquals(app.getString(R.string.zhoumo), CGF.getWeekXingqi("0000011"));
		assertEquals(app.getString(R.string.yongbu), CGF.getWeekXingqi("0000000"));
		assertEquals(app.getString(R.string.zhouyi) + " " + app.getString(R.string.zhousan) + " " + app.getString(R.string.zhouri),
				CGF.getWeekXingqi("1010001"));
		// A null mask gives an empty string rather than the text for a mask of all zeros.
		assertEquals("", CGF.getWeekXingqi(null));
		assertEquals(app.getString(R.string.zhouri), CGF.getWeek("7"));

		assertEquals(app.getString(R.string.jingyin), CGF.getVolume("0"));
		assertEquals(app.getString(R.string.di), CGF.getVolume("1"));
		assertEquals(app.getString(R.string.gao), CGF.getVolume("2"));
		// A null volume gives the same text as "2".
		assertEquals(app.getString(R.string.gao), CGF.getVolume(null));
	}

	@Test
	public void lengthFieldsAndClockFormat() {
		assertEquals("07", CGF.getErFormat(7));
		assertEquals("12", CGF.getErFormat(12));
		assertEquals("05", CGF.getErFormat("a b c"));
		assertEquals("03", CGF.getErFormat("\u5bb6A")); // a Chinese character counts two
		// The four-digit form pads the same way: 9 gives "0009", and a string of 1234 characters
		// gives "1234".
		assertEquals("0009", CGF.getSiFormat(9));
		assertEquals("0123", CGF.getSiFormat(123));
		assertEquals("1234", CGF.getSiFormat("x".repeat(1234)));
		String now = CGF.getCurrDate();
		// The result is 14 digits beginning with "20", followed by one weekday digit from 1 to 7.
		assertTrue(now, now.matches("20\\d{12}[1-7]"));
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar numbers the days from SUNDAY = 1, while the weekday digit puts Sunday at 7 and
		// moves every other day down one. For example, Wednesday (4) gives 3.
		assertEquals(day == Calendar.SUNDAY ? 7 : day - 1, now.charAt(14) - '0');
	}

	@Test
	public void historyIsOrderedNewestFirstByDateThenTime() {
		List<ObjHistory> list = new ArrayList<>();
		for (String t : new String[] { "20240101120000", "20240102080000", "20240102090000" }) {
			ObjHistory h = new ObjHistory();
			// Each entry keeps an eight-digit date in its year field and a six-digit time in its
			// hour field.
			h.setAlarmYear(t.substring(0, 8));
			h.setAlarmHour(t.substring(8));
			list.add(h);
		}
		// HistoryOrder sorts the list in place. The two entries on 20240102 are then ordered by
		// time, so 090000 comes before 080000.
		CGF.HistoryOrder(list);
		String order = "";
		for (ObjHistory h : list)
			order += h.getAlarmYear() + h.getAlarmHour() + " ";
		assertEquals("20240102090000 20240102080000 20240101120000 ", order);
	}

	@Test
	public void storesKeepSettingsZoneNamesAndPushTokenApart() {
		// A setting that was never stored reads back as "", not null.
		assertEquals("", CGF.getSaveData(CG.DeviceID));
		CGF.setSaveData(CG.DeviceID, "L020000001");
		CGF.setSaveName("03", "Kitchen");
		// getAlarmZonetoString gives the saved name for zone "03". An unnamed zone gets the
		// generic text plus its number without the leading zero ("04" gives 4).
		assertEquals("Kitchen", CGF.getAlarmZonetoString("04", "03"));
		assertEquals(app.getString(R.string.fangqu) + 4, CGF.getAlarmZonetoString("04", "04"));
		// With "00" as the first argument, a fixed text comes back even though zone "03" has a
		// saved name.
		assertEquals(app.getString(R.string.yaokongqi), CGF.getAlarmZonetoString("00", "03"));
		assertEquals(1, CGF.getAllName().size());
		// getClearName removes the zone names only, which the DeviceID read below confirms.
		CGF.getClearName();
		assertEquals("", CGF.getSaveName("03"));
		assertEquals("L020000001", CGF.getSaveData(CG.DeviceID)); // settings stay

		String token = "t".repeat(133);
		CGF.storeRegId(token);
		assertEquals(token, CGF.getRegId());
		// RegDeviceToken puts the token's length in front as three digits: 133 characters give
		// "133" followed by the token.
		assertEquals("133" + token, CGF.RegDeviceToken());
		// The stored AppVersion is set one lower than the running app's, and the token written
		// earlier is no longer returned.
		app.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
				.putInt("AppVersion", CGF.getAppVersion() - 1).commit(); // stored by an older version
		assertEquals("", CGF.getRegId());
		// With no token, the length prefix is "000".
		assertEquals("000", CGF.RegDeviceToken());
	}
}
