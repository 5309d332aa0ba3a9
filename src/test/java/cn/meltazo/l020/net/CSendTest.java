/*
 * Checks the exact frames CSend builds for the config server and the alarm server. Setup frames
 * end with a profile block, the MAC, the stored registration token and the device UUID. Type 51
 * frames put the data length as four digits before the data, and command frames 53 to 58 add a
 * mode, a length-prefixed password or the clock. setUp sets Constant.context to the application,
 * which CGF's stores and the UUID use, and sets CG.language, which the profile carries as 02en.
 */
package cn.meltazo.l020.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjSend;
import cn.meltazo.l020.entity.ObjTiming;
import cn.meltazo.l020.entity.ObjWuxianJinghao;
import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.entity.ObjZhujiNeizhiJinghaoData;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.meltazo.ip6.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Frames the app sends to the config server and the alarm server. */
@RunWith(RobolectricTestRunner.class)
public class CSendTest {
	private static final String ID = "PS00000001";

	@Before
	public void context() {
		Constant.context = RuntimeEnvironment.getApplication();
		CG.language = "en";
	}

	@Test
	public void setupFramesCarryIdProfileMacTokenAndPhoneId() {
		ObjSend send = new ObjSend();
		send.setShebeiid("L0200000");
		send.setCurrentTime("202401020304051");
		send.setMacAddress("AABBCCDDEEFF");
		CGF.setSaveData("ChannelId", "chan");
		CGF.storeRegId("tok12");
		String uuid = CGF.getUUID(Constant.context);
		// The lead length works out as 6 + 4 + 0 + 2 = 12.
		String profile = "12" + "04chan" + "00" + "02en"; // 6 + the three lengths, then each length-prefixed
		// The token goes after $ with the three-digit length 005, then a fixed block follows, and
		// after CRLF comes the UUID after its length.
		String tail = "$005tok12" + "070002100" + "\r\n$" + uuid.length() + uuid;

		assertEquals("CGCL0200000\r\n", CSend.get_server(send));
		// Type 49 uses the shebeiid without 5555, followed by 1 and the current time; type 50 uses
		// 5555 and the pseudo ID instead.
		assertEquals("CGW020CS49L0200000" + "1" + "202401020304051" + profile + "AABBCCDDEEFF" + tail, CSend.get_49(send));
		assertEquals("CGW020CS505555" + ID + "1" + profile + "AABBCCDDEEFF" + tail, CSend.get_50(ID, "AABBCCDDEEFF"));
		assertEquals("CGW020CSUDPGETID\r\n", CSend.get_2());
	}

	private static String f51(String lengthAndData) {
		return "CGW020CS515555" + ID + lengthAndData + "\r\n";
	}

	@Test
	public void frame51DataIsPrefixedWithItsFourDigitLength() {
		// Sub-types 0, 4, 6 and 9 send three characters, the two-digit sub-type and a 0, so the
		// length reads 0003.
		assertEquals(f51("0003000"), CSend.get_51(ID, 0, null, null, null, null));
		assertEquals(f51("0003040"), CSend.get_51(ID, 4, null, null, null, null));
		assertEquals(f51("0003060"), CSend.get_51(ID, 6, null, null, null, null));
		assertEquals(f51("0003090"), CSend.get_51(ID, 9, null, null, null, null));

		ObjZhujiNeizhiJinghaoData neizhi = new ObjZhujiNeizhiJinghaoData();
		neizhi.setGongnengState("1");
		neizhi.setYinliangType("2");
		neizhi.setShifouXiangling("1");
		neizhi.setXianglingTime("3");
		ObjZhujiData zhuji = new ObjZhujiData();
		zhuji.setZhujiNeizhijinhaoData(neizhi);
		zhuji.setOutTime("010");
		zhuji.setEntryTime("020");
		zhuji.setListTiming(Arrays.asList(timing("1", "0800", "1111100"), timing("0", "2200", "0000011")));
		// Sub-type 01 data is 2 + 4 + 3 + 3 + 2 × 18 = 48 characters, hence 0048.
		assertEquals(f51("0048" + "01" + "1213" + "010" + "020" + "108001180001111100" + "022001180000000011"),
				CSend.get_51(ID, 1, zhuji, null, null, null));

		ObjWuxianJinghao wuxian = new ObjWuxianJinghao();
		wuxian.setGongnengState("1");
		wuxian.setShifouXiangling("0");
		wuxian.setXianglingTime("2");
		// Sub-type 05 sends 2 + 4 + 3 = 9 characters of neizhi and wuxian settings.
		assertEquals(f51("0009" + "05" + "1213" + "102"), CSend.get_51(ID, 5, null, neizhi, wuxian, null));

		// Sub-type 10 sends a two-digit outlet count, then five characters per outlet: 2 + 2 + 2 ×
		// 5 = 14.
		assertEquals(f51("0014" + "10" + "02" + "01021" + "02052"),
				CSend.get_51(ID, 10, null, null, null, Arrays.asList(outlet("01", "02", "1"), outlet("02", "05", "2"))));
		// The history request is sub-type 12 with a three-digit start row, five characters in all.
		assertEquals(f51("0005" + "12011"), CSend.get_51_gethistory(ID, "011"));
	}

	/**
	 * Both entries share the second time 1800 and the actions 1 and 0, so only the state, the
	 * first time and the week differ.
	 */
	private static ObjTiming timing(String on, String time1, String week) {
		ObjTiming t = new ObjTiming();
		t.setGongnengState(on);
		t.setTime1(time1);
		t.setBaojingAction1("1");
		t.setTime2("1800");
		t.setBaojingAction2("0");
		t.setWeek(week);
		return t;
	}

	private static ObjOurlet outlet(String xuhao, String type, String zone) {
		ObjOurlet o = new ObjOurlet();
		o.setXuhao(xuhao);
		o.setType(type);
		o.setZone(zone);
		return o;
	}

	@Test
	public void commandFramesCarryModePasswordAndClock() {
		String head = "CGW020CS%s5555" + ID;
		assertEquals(String.format(head, "53") + "2\r\n", CSend.get_53(ID, "2"));
		assertEquals(String.format(head, "54") + "\r\n", CSend.get_54(ID));
		// The password goes out after its two-digit length, 06.
		assertEquals(String.format(head, "55") + "06123456\r\n", CSend.get_55(ID, "123456"));
		String f58 = CSend.get_58(ID);
		// The clock can't be fixed, so the frame is matched by pattern: 14 digits starting with
		// 20, then a digit from 1 to 7.
		assertTrue(f58, f58.matches(String.format(head, "58") + "20\\d{12}[1-7]\r\n"));
	}
}
