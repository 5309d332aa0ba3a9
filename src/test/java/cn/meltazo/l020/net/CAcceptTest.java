/*
 * Feeds hand-built reply strings to CAccept's parsers and checks the objects they fill. Each reply
 * starts with CGW020SC and a two-digit type; types 50 to 55 and 01 then carry 5555 and the pseudo
 * ID, while type 49 carries only an ID. In a reply with a status, "0" is followed by data, and "1"
 * is followed by a two-digit code that the parser stores in ObjResult while returning false. Full,
 * failed and cut-short forms are covered, and in the cut-short forms the parsers drop incomplete
 * items.
 */
package cn.meltazo.l020.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.meltazo.l020.entity.ObjAccept53;
import cn.meltazo.l020.entity.ObjAlarmInfo;
import cn.meltazo.l020.entity.ObjClientSend50;
import cn.meltazo.l020.entity.ObjDeviceAccept54;
import cn.meltazo.l020.entity.ObjHistory;
import cn.meltazo.l020.entity.ObjID;
import cn.meltazo.l020.entity.ObjMessType;
import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjServiceAccept49;
import cn.meltazo.l020.entity.ObjServiceAccept55;
import cn.meltazo.l020.entity.ObjTiming;
import cn.meltazo.l020.entity.ObjWuxianJinghao;
import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.entity.ObjZhujiNeizhiJinghaoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Replies from the host, the config server and the alarm server. */
@RunWith(RobolectricTestRunner.class)
public class CAcceptTest {
	private static final String ID = "PS00000001";

	@Test
	public void setupRepliesAndTheirFailedOrShortForms() {
		ObjID id = new ObjID();
		// The UDP reply's ID is the text after CGW020SCUDP; a reply with another header leaves the
		// ID null.
		CAccept.get_2("CGW020SCUDPL020000001", id);
		assertEquals("L020000001", id.getId());
		ObjID other = new ObjID();
		CAccept.get_2("CGW020SC48L020000001", other);
		assertNull(other.getId());

		ObjServiceAccept49 a49 = new ObjServiceAccept49();
		ObjResult result = new ObjResult();
		assertTrue(CAccept.get_49("CGW020SC49" + ID + "0" + "09127.0.0.1" + "1", a49, result));
		assertEquals(ID, a49.getWeiID());
		assertFalse(CAccept.get_49("CGW020SC49" + ID + "0" + "09127.0.0.1", new ObjServiceAccept49(), result)); // no online flag
		assertEquals("", result.getResult()); // a short reply sets no code
		// With status 1 the parser returns false and stores the code that follows, 01.
		assertFalse(CAccept.get_49("CGW020SC49L0200000  " + "1" + "01", a49, result));
		assertEquals("01", result.getResult());

		ObjClientSend50 a50 = new ObjClientSend50();
		ObjResult result50 = new ObjResult();
		assertTrue(CAccept.get_50("CGW020SC505555" + ID + "0" + "09127.0.0.1" + "1", a50, result50));
		assertEquals("127.0.0.1", a50.getIp());
		// A length of 10 against the nine-character IP makes the parse fail without a code.
		assertFalse(CAccept.get_50("CGW020SC505555" + ID + "0" + "10127.0.0.1" + "1", a50, result50));
		assertEquals("", result50.getResult());
		assertFalse(CAccept.get_50("CGW020SC505555" + ID + "1" + "02", a50, result50));
		assertEquals("02", result50.getResult());

		// getTitle returns the two digits after CGW020SC or CGW020CS, and an empty string for any
		// other prefix such as CGW030.
		assertEquals("49", CAccept.getTitle("CGW020SC49" + ID));
		assertEquals("50", CAccept.getTitle("CGW020CS505555"));
		assertEquals("", CAccept.getTitle("CGW030SC49" + ID));
	}

	private static ObjMessType parse51(String data, ObjZhujiData zhuji, List<ObjOurlet> outlets,
			ObjZhujiNeizhiJinghaoData neizhi, ObjWuxianJinghao wuxian, ObjOurlet outlet, ObjResult result) {
		ObjMessType type = new ObjMessType();
		// Builds a successful type 51 reply: status 0, the data length as four digits, then the
		// data, whose first two characters are the sub-type returned; data "100" gets length 0003.
		String length = String.format("%04d", data.length());
		assertTrue(CAccept.get_51("CGW020SC515555" + ID + "0" + length + data, type, zhuji, outlets, neizhi, wuxian, outlet, result));
		return type;
	}

	@Test
	public void reply51DataByType() {
		ObjZhujiData zhuji = new ObjZhujiData();
		ObjResult result = new ObjResult();
		// In sub-type 00, four one-character fields are followed by exit and entry times of three
		// digits each and two 18-character timing entries (1 + 4 + 1 + 4 + 1 + 7).
		assertEquals("00", parse51("00" + "1213" + "010" + "020" + "108001180001111100" + "022001180000000011",
				zhuji, null, null, null, null, result).getType());
		assertEquals("2", zhuji.getZhujiNeizhijinhaoData().getYinliangType());
		assertEquals("3", zhuji.getZhujiNeizhijinhaoData().getXianglingTime());
		assertEquals("010", zhuji.getOutTime());
		assertEquals("020", zhuji.getEntryTime());
		ObjTiming second = zhuji.getListTiming().get(1);
		assertEquals("0" + "2200" + "1" + "1800" + "0" + "0000011", second.getGongnengState() + second.getTime1()
				+ second.getBaojingAction1() + second.getTime2() + second.getBaojingAction2() + second.getWeek());

		List<ObjOurlet> moving = new ArrayList<ObjOurlet>();
		// Sub-type 04 gives a count, then four-character outlets with a number and a type; the
		// count 03 exceeds the two present, so only those two are kept.
		parse51("04" + "03" + "0102" + "0205", null, moving, null, null, null, result); // says 3, carries 2
		assertEquals(2, moving.size());
		assertEquals("02" + "05", moving.get(1).getXuhao() + moving.get(1).getType());
		List<ObjOurlet> staying = new ArrayList<ObjOurlet>();
		// Sub-type 09 outlets are five characters because they add a zone; the second is one
		// character short, so only the first is kept.
		parse51("09" + "02" + "01021" + "0205", null, staying, null, null, null, result); // second one cut short
		assertEquals(1, staying.size());
		assertEquals("01" + "02" + "1", staying.get(0).getXuhao() + staying.get(0).getType() + staying.get(0).getZone());
		ObjOurlet alarmOutlet = new ObjOurlet();
		// Sub-type 03 fills a single outlet: number 07, type 04, zone 2.
		parse51("03" + "07042", null, null, null, null, alarmOutlet, result);
		assertEquals("07" + "04" + "2", alarmOutlet.getXuhao() + alarmOutlet.getType() + alarmOutlet.getZone());

		ObjZhujiNeizhiJinghaoData neizhi = new ObjZhujiNeizhiJinghaoData();
		ObjWuxianJinghao wuxian = new ObjWuxianJinghao();
		// Sub-type 06 splits seven characters, giving four to neizhi and three to wuxian.
		parse51("06" + "1213" + "102", null, null, neizhi, wuxian, null, result);
		assertEquals("1213", neizhi.getGongnengState() + neizhi.getYinliangType() + neizhi.getShifouXiangling() + neizhi.getXianglingTime());
		assertEquals("102", wuxian.getGongnengState() + wuxian.getShifouXiangling() + wuxian.getXianglingTime());

		// Sub-type 10 carries one digit, which is stored as the result even though the parse
		// succeeds.
		parse51("10" + "0", null, null, null, null, null, result);
		assertEquals("0", result.getResult());
		assertFalse(CAccept.get_51("CGW020SC515555" + ID + "1" + "01", new ObjMessType(), null, null, null, null, null, result));
		assertEquals("01", result.getResult());
	}

	@Test
	public void historyModeStatusAndAlarmReplies() {
		List<ObjHistory> history = new ArrayList<ObjHistory>();
		ObjResult result = new ObjResult();
		// A type 11 record is a 2-character type, a 2-character number, a 2-character alarm type,
		// an 8-digit date, a 6-digit time and one digit; type 10 records have no number, so it
		// reads empty. The third record stops inside its date and is dropped.
		String records = "11" + "03" + "F8" + "20240103" + "101010" + "3" + "10" + "00" + "20240102" + "030405" + "2" + "10" + "01" + "2024";
		// The length field is 0000 although data follows, then come sub-type 12, a three-digit
		// list location and a two-digit record count, and both of these are copied into result.
		assertTrue(CAccept.get_51_history("CGW020SC515555" + ID + "0" + "0000" + "12" + "001" + "02" + records, result, history));
		assertEquals("001", result.getlistlocation());
		assertEquals("02", result.getDataleng());
		assertEquals(2, history.size()); // the cut-off third record is dropped
		ObjHistory alarm = history.get(0), arm = history.get(1);
		assertEquals("11|03|F8|20240103|101010|3", alarm.getHistoryType() + "|" + alarm.getFitNum() + "|" + alarm.getFitAlarmType()
				+ "|" + alarm.getAlarmYear() + "|" + alarm.getAlarmHour() + "|" + alarm.getAlarmWeek());
		assertEquals("10||00|20240102|030405|2", arm.getHistoryType() + "|" + arm.getFitNum() + "|" + arm.getFitAlarmType()
				+ "|" + arm.getAlarmYear() + "|" + arm.getAlarmHour() + "|" + arm.getAlarmWeek());
		assertFalse(CAccept.get_51_history("CGW020SC515555" + ID + "1" + "01", result, history));
		assertEquals("01", result.getResult());

		ObjAccept53 a53 = new ObjAccept53();
		// Type 53 data is the one-character mode, and a failure code can be any two digits, such
		// as 99.
		assertTrue(CAccept.get_53("CGW020SC535555" + ID + "0" + "2", a53, result));
		assertEquals("2", a53.getMode());
		assertFalse(CAccept.get_53("CGW020SC535555" + ID + "1" + "99", a53, result));
		assertEquals("99", result.getResult());

		ObjDeviceAccept54 status = new ObjDeviceAccept54();
		// The first reply carries no event, so the event time stays empty; the second adds an
		// event whose number, zone, type, flag and 15-character time are read in that order.
		assertTrue(CAccept.get_54("CGW020SC545555" + ID + "0" + "1" + "0" + "0" + "000000", status, result));
		assertEquals("1", status.getMode());
		assertEquals("", status.getBaojingTime()); // no event yet
		assertTrue(CAccept.get_54("CGW020SC545555" + ID + "0" + "1" + "0" + "1" + "03" + "02" + "F8" + "1" + "202401031010103", status, result));
		assertEquals("1|03|02|F8|1|202401031010103", status.getBaojingjiechuState() + "|" + status.getBaojingXuhao() + "|"
				+ status.getBaojingZone() + "|" + status.getBaojingType() + "|" + status.getBaojingFlag() + "|" + status.getBaojingTime());
		assertFalse(CAccept.get_55("CGW020SC555555" + ID + "1" + "03", new ObjServiceAccept55(), result));
		assertEquals("03", result.getResult());

		ObjAlarmInfo info = new ObjAlarmInfo();
		// Type 01 has no status character; the 15-digit time 202401031010103 becomes 01.03.2024
		// 10.10.10, month first, and its last digit is not shown.
		CAccept.get_01("CGW020SC015555" + ID + "03" + "02" + "F8" + "202401031010103", info);
		assertEquals("03|02|F8|01.03.2024 10.10.10", info.getXuhao() + "|" + info.getAlarmZone() + "|" + info.getAlarmType() + "|" + info.getAlarmTime());
	}
}
