/*
 * Decodes text replies of the device protocol into caller-supplied entity objects by reading
 * fields at fixed character offsets. getTitle returns the two-character command code after an
 * eight-character prefix, so a caller can pick the matching get_ method. Each of those methods
 * fills its arguments and usually returns whether the reply's status field reported success. On
 * failure, most of them store a two-character error code in ObjResult. get_51 hands the payload
 * after offset 29 to getAnswerData, which switches on its first two digits. Nothing here catches
 * StringIndexOutOfBoundsException from short strings or NumberFormatException from non-numeric
 * length fields.
 */
package cn.meltazo.l020.net;

import cn.meltazo.l020.entity.ObjAccept53;
import cn.meltazo.l020.entity.ObjAlarmInfo;
import cn.meltazo.l020.entity.ObjClientSend50;
import cn.meltazo.l020.entity.ObjDeviceAccept54;
import cn.meltazo.l020.entity.ObjHistory;
import cn.meltazo.l020.entity.ObjID;
import cn.meltazo.l020.entity.ObjMessType;
import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjService;
import cn.meltazo.l020.entity.ObjServiceAccept49;
import cn.meltazo.l020.entity.ObjServiceAccept55;
import cn.meltazo.l020.entity.ObjTiming;
import cn.meltazo.l020.entity.ObjWuxianJinghao;
import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.entity.ObjZhujiNeizhiJinghaoData;
import cn.meltazo.l020.unit.CGF;

import java.util.ArrayList;
import java.util.List;

public class CAccept {

	/**
	 * 获取设备ID
	 * */
	public static void get_2(String str, ObjID id) {
		// The 11-character prefix must match exactly, and the ID is the 10 characters at offsets
		// 11 to 20.
		if ("CGW020SCUDP".equals(str.substring(0, 11))) {
			id.setId(str.substring(11, 21));
		}
	}

	/**
	 * 设备 重新指向服务器的 IP 和端口号
	 * */
	public static void get_3(String str, ObjService service) {
		if ("CGW020SCUDP".equals(str.substring(0, 11))) {
			// The IP runs from offset 21 to the first '#', and the port lies between the first and
			// last '#'. A tail of "host#8080#" yields ip "host" and port 8080. With only one '#',
			// the port substring is empty and parseInt throws.
			service.setIp(str.substring(21, str.indexOf("#")));
			service.setPort(Integer.parseInt(str.substring(
					str.indexOf("#") + 1, str.lastIndexOf("#"))));
		}
	}

	/**
	 * 获取报警信息
	 * */
	public static void get_01(String str, ObjAlarmInfo alarmInfo) {

		// Layout: ID at 14 to 23, serial number at 24 to 25, zone at 26 to 27, type at 28 to 29,
		// then a 15-character time field at 30 to 44.
		alarmInfo.setId(str.substring(14, 24));
		alarmInfo.setXuhao(str.substring(24, 26));
		alarmInfo.setAlarmZone(str.substring(26, 28));
		alarmInfo.setAlarmType(str.substring(28, 30));
		String t = str.substring(30, 45);
		alarmInfo.setAlarmTime(t);
		// Overwrites the raw value just stored. The first 14 characters are read as
		// YYYYMMDDhhmmss, so "YYYYMMDDhhmmssX" becomes "MM.DD.YYYY hh.mm.ss" and the 15th
		// character is dropped.
		alarmInfo.setAlarmTime(t.substring(4, 6) + "." + t.substring(6, 8)
				+ "." + t.substring(0, 4) + " " + t.substring(8, 10) + "."
				+ t.substring(10, 12) + "." + t.substring(12, 14));
	}

	/**
	 * 服务器应答 9、获取设备最新手机连接状态(返回码 49）
	 * */
	public static boolean get_49(String str, ObjServiceAccept49 serviceAccept,
			ObjResult result) {
		boolean ispass = false;
		// Here the ID sits at 10 to 19 and the status at 20. On failure the error code is read
		// from 21 to 22, where a success reply holds the IP length.
		if ("0".equals(str.substring(20, 21))) {
			serviceAccept.setWeiID(str.substring(10, 20));
			serviceAccept.setResult(str.substring(20, 21));
			int ipLength = 23;
			// The two-digit length is added to the IP start offset. For "12", the IP spans 23 to
			// 34 and the online flag is the character at 35.
			ipLength += Integer.parseInt(str.substring(21, 23));
			// The lower bound rejects negative lengths such as "-1". The strict upper bound
			// ensures the one-character online flag after the IP exists. If either check fails,
			// false is returned and no result code is set.
			if (ipLength >= 23 && ipLength < str.length()) {
				serviceAccept.setIp(str.substring(23, ipLength));
				serviceAccept.setOnline(str.substring(ipLength, ipLength + 1));
				ispass = true;
			}
		} else {
			result.setResult(str.substring(21, 23));
		}
		return ispass;
	}

	/**
	 * 客户端发送最新手机状态 ，返回码 50
	 * */
	public static boolean get_50(String str, ObjClientSend50 clientSend,
			ObjResult result) {
		boolean pass = true;
		clientSend.setId(str.substring(14, 24));
		// Only status "1" counts as failure. Any other status parses a two-digit IP length at 25
		// to 26 and the IP from 27, with the same bounds rule as get_49.
		if (str.substring(24, 25).equals("1")) {
			result.setResult(str.substring(25, 27));
			pass = false;
		} else {
			int ipLength = 27;
			ipLength += Integer.parseInt(str.substring(25, 27));
			if (ipLength >= 27 && ipLength < str.length()) {
				clientSend.setIp(str.substring(27, ipLength));
				clientSend.setOnline(str.substring(ipLength, ipLength + 1));
			} else {
				pass = false;
			}
		}
		return pass;
	}

	/**
	 * 14.查询设备操作状态
	 * */
	public static boolean get_51(String str, ObjMessType messType,
			ObjZhujiData zhujiData, List<ObjOurlet> listStayWay,
			ObjZhujiNeizhiJinghaoData neizhijinghaoData,
			ObjWuxianJinghao wuxianJinghaoData, ObjOurlet ourlet,
			ObjResult result) {
		String equipmentId = str.substring(14, 24);
		boolean pass = false;

		if (str.substring(24, 25).equals("0")) {
			// The four-digit length at 25 to 28 must parse, but the payload passed on is
			// everything from offset 29 to the end.
			int dataLength = Integer.parseInt(str.substring(25, 29));
			pass = true;

			if (true) {
				String data = str.substring(29);
				getAnswerData(data, messType, zhujiData, listStayWay,
						neizhijinghaoData, wuxianJinghaoData, ourlet, result);
			}
		} else {
			result.setResult(str.substring(25, 27));
		}
		return pass;
	}

	public static boolean get_51_history(String str, ObjResult result,
			List<ObjHistory> listhistory) {
		String equipmentId = str.substring(14, 24);
		boolean pass = false;
		String status = str.substring(24, 25);
		System.out.println("str======" + str);

		if (status.equals("0")) {
			pass = true;
			// On success, offsets 31 to 33 and 34 to 35 go into ObjResult, and records start at
			// offset 36.
			result.setlistlocation(str.substring(31, 34));
			result.setDataleng(str.substring(34, 36));

			String data = str.substring(36, str.length());
			System.out.println("Count --- " + result.getlistlocation());
			System.out.println("str======" + data);
			int NowCursor = 0;
			// NowCursor walks records back to back. A type "10" record is 19 characters: type,
			// alarm type, 8-character year field, 6-character hour field and a week character.
			// Type "11" is 21 characters, with a 2-character number after the type. If the cursor
			// meets neither type, or a truncated record, it stops advancing and no more records
			// are added; i only caps the number of passes.
			for (int i = 0; i < data.length() && NowCursor + 2 <= data.length(); i++) {
				ObjHistory mHistory = new ObjHistory();

				// Example: "10" + "03" + 14 characters + "5" gives one record with alarm type "03"
				// and week "5", and moves the cursor from 0 to 19.
				if (data.substring(NowCursor, NowCursor + 2).equals("10")
						&& NowCursor + 19 <= data.length()) {
					mHistory.setHistoryType(data.substring(NowCursor,
							NowCursor + 2));
					mHistory.setFitNum("");
					mHistory.setFitAlarmType(data.substring(NowCursor + 2,
							NowCursor + 4));
					mHistory.setAlarmYear(data.substring(NowCursor + 4,
							NowCursor + 12));
					mHistory.setAlarmHour(data.substring(NowCursor + 12,
							NowCursor + 18));
					// 类型 10 的记录长 19 位，最后 1 位是星期
					NowCursor = NowCursor + 19;
					mHistory.setAlarmWeek(data.substring(
							NowCursor - 1, NowCursor));
					// Records are appended to the caller's list without clearing it first, and
					// CGF.HistoryOrder is applied after the loop.
					listhistory.add(mHistory);
				} else if (data.substring(NowCursor, NowCursor + 2).equals("11")
						&& NowCursor + 21 <= data.length()) {
					mHistory.setHistoryType(data.substring(NowCursor,
							NowCursor + 2));
					mHistory.setFitNum(data.substring(NowCursor + 2,
							NowCursor + 4));
					mHistory.setFitAlarmType(data.substring(NowCursor + 4,
							NowCursor + 6));
					mHistory.setAlarmYear(data.substring(NowCursor + 6,
							NowCursor + 14));
					mHistory.setAlarmHour(data.substring(NowCursor + 14,
							NowCursor + 20));

					// 类型 11 的记录长 21 位，最后 1 位是星期
					NowCursor = NowCursor + 21;
					mHistory.setAlarmWeek(data.substring(
							NowCursor - 1, NowCursor));
					listhistory.add(mHistory);
				}
			}// end for
			CGF.HistoryOrder(listhistory);
			System.out.println(" histories --- >  "
					+ listhistory.size());
		} else {
			result.setResult(str.substring(25, 27));
		}
		return pass;
	}

	/**
	 * 根据返回命令不同进行不同的处理
	 * */
	private static void getAnswerData(String str, ObjMessType messType,
			ObjZhujiData zhujiData, List<ObjOurlet> listStayWay,
			ObjZhujiNeizhiJinghaoData neizhijinghaoData,
			ObjWuxianJinghao wuxianJinghaoData, ObjOurlet ourlet,
			ObjResult result) {

		// The type is stored before the switch, so the caller sees it even for codes without a
		// case, such as 2, 7 or 8.
		String type = str.substring(0, 2);
		messType.setType(type);
		ObjZhujiNeizhiJinghaoData zhujiNeizhiJinghao = null;
		String data = "";
		switch (Integer.parseInt(type)) {

		case 0:// 主机内置警号总和数据(返回码情况)
			zhujiNeizhiJinghao = new ObjZhujiNeizhiJinghaoData();
			// Layout after the type: four one-character settings, a 3-character out time, a
			// 3-character entry time, then two 18-character timing entries, 46 characters in all.
			data = str.substring(2);// 获得内置警号数据
			zhujiNeizhiJinghao.setGongnengState(data.substring(0, 1));
			zhujiNeizhiJinghao.setYinliangType(data.substring(1, 2));
			zhujiNeizhiJinghao.setShifouXiangling(data.substring(2, 3));
			zhujiNeizhiJinghao.setXianglingTime(data.substring(3, 4));
			zhujiData.setZhujiNeizhijinhaoData(zhujiNeizhiJinghao);
			zhujiData.setOutTime(data.substring(4, 7));
			zhujiData.setEntryTime(data.substring(7, 10));
			/** 定时设置2条布撤防信息 */
			String timeSetting = data.substring(10);
			List<ObjTiming> listTiming = new ArrayList<ObjTiming>();
			listTiming.clear();
			// Each pass reads 18 characters from the front of timeSetting (state 1, time1 4,
			// action1 1, time2 4, action2 1, week 7). It then moves timeSetting past them, so the
			// second entry starts 18 characters in.
			for (int i = 0; i < 2; i++) {
				ObjTiming timing = new ObjTiming();
				// 第i条定时条目
				String entryTiming = timeSetting.substring(0);

				String s = entryTiming.substring(0, 1);
				entryTiming = entryTiming.substring(1);
				timing.setGongnengState(s);
				s = entryTiming.substring(0, 4);
				entryTiming = entryTiming.substring(4);
				timing.setTime1(s);
				s = entryTiming.substring(0, 1);
				entryTiming = entryTiming.substring(1);
				timing.setBaojingAction1(s);
				s = entryTiming.substring(0, 4);
				entryTiming = entryTiming.substring(4);
				timing.setTime2(s);
				s = entryTiming.substring(0, 1);
				entryTiming = entryTiming.substring(1);
				timing.setBaojingAction2(s);
				s = entryTiming.substring(0, 7);
				entryTiming = entryTiming.substring(7);
				timing.setWeek(s);
				timeSetting = entryTiming;
				listTiming.add(timing);
			}
			zhujiData.setListTiming(listTiming);
			break;

		case 1://服务器更新数据时，返回码（情况）
			// Cases 1, 5 and 10 carry only a one-character result code at offset 2.
			result.setResult(str.substring(2, 3));
			break;

		case 3:// 主机总警的小机情况 更新主机总警加号的小机时，返回码（情况）
			ourlet.setXuhao(str.substring(2, 4));
			ourlet.setType(str.substring(4, 6));
			ourlet.setZone(str.substring(6, 7));
			break;

		case 4:// 主机总警驻界的小机情况 更新主机总警驻界的小机时，返回码（情况）
			data = str.substring(2);
			String stayWayNum = data.substring(0, 2);// 获得移动小机的数量序号
			String dataWay = data.substring(2);// 获得后面每2 个一组的小机信息
			// Each device takes 4 characters: a 2-character serial followed by a 2-character type.
			// The loop ends at the two-digit count or once fewer than 4 characters remain, so an
			// oversized count is tolerated. For example, "02" + "0105" + "0207" adds two devices.
			int num = Integer.parseInt(stayWayNum);
			for (int i = 0; i < num && dataWay.length() >= 4; i++) {
				ObjOurlet way = new ObjOurlet();
				String data1 = dataWay.substring(0, 2);
				dataWay = dataWay.substring(2);
				way.setXuhao(data1);
				String data2 = dataWay.substring(0, 2);
				dataWay = dataWay.substring(2);
				way.setType(data2);
				listStayWay.add(way);
			}
			break;

		case 5:// 更新主机内置警号时，返回码（情况）
			result.setResult(str.substring(2, 3));
			break;

		case 6:
			// 更新无线警号数据时，返回码（情况）
			data = str.substring(2);
			// The first four flags go to the built-in siren object passed in, and the next three
			// to the wireless siren object.
			neizhijinghaoData.setGongnengState(data.substring(0, 1));
			neizhijinghaoData.setYinliangType(data.substring(1, 2));
			neizhijinghaoData.setShifouXiangling(data.substring(2, 3));
			neizhijinghaoData.setXianglingTime(data.substring(3, 4));

			wuxianJinghaoData.setGongnengState(data.substring(4, 5));
			wuxianJinghaoData.setShifouXiangling(data.substring(5, 6));
			wuxianJinghaoData.setXianglingTime(data.substring(6, 7));
			break;
		case 9:// 更新主机总警驻界的小机时，返回码（情况）
			data = str.substring(2);
			int addZhujiStayWayNum = Integer.parseInt(data.substring(0, 2));
			String addZhujiStayWay = data.substring(2);
			// Same scheme as case 4, but each device is 5 characters: serial 2, type 2, zone 1.
			for (int i = 0; i < addZhujiStayWayNum
					&& addZhujiStayWay.length() >= 5; i++) {
				ObjOurlet way = new ObjOurlet();
				String data2 = addZhujiStayWay.substring(0, 2);
				addZhujiStayWay = addZhujiStayWay.substring(2);
				way.setXuhao(data2);
				data2 = addZhujiStayWay.substring(0, 2);
				addZhujiStayWay = addZhujiStayWay.substring(2);
				way.setType(data2);
				String data3 = addZhujiStayWay.substring(0, 1);
				addZhujiStayWay = addZhujiStayWay.substring(1);
				way.setZone(data3);
				listStayWay.add(way);
			}
			break;

		case 10://返回码的情况
			result.setResult(str.substring(2, 3));
			break;

		}
	}

	public static void get_52() {

	}

	/**
	 * 服务器 针对报警应答，布防应答，撤防应答，（返回码 53,54,55，56）
	 * */
	public static boolean get_53(String str, ObjAccept53 accept53,
			ObjResult result) {
		boolean pass = true;
		// The ID is set before the status check, so it is filled even when a failure code is
		// returned.
		accept53.setId(str.substring(14, 24));
		if (str.substring(24, 25).equals("0")) {
			accept53.setMode(str.substring(25, 26));
		} else {
			pass = false;
			result.setResult(str.substring(25, 27));
		}
		return pass;
	}

	/**
	 * 更改设备状态
	 * */
	public static boolean get_54(String str,
			ObjDeviceAccept54 deviceAccept54, ObjResult result) {
		boolean pass = true;
		deviceAccept54.setId(str.substring(14, 24));
		String successType = str.substring(24, 25);
		// The status is stored before it is checked, so the caller can read it on both branches.
		deviceAccept54.setSuccessType(successType);
		if (successType.equals("0")) {
			deviceAccept54.setMode(str.substring(25, 26));
			deviceAccept54.setResult(str.substring(26, 27));
			deviceAccept54.setBaojingjiechuState(str.substring(27, 28));
			deviceAccept54.setBaojingXuhao(str.substring(28, 30));
			deviceAccept54.setBaojingZone(str.substring(30, 32));
			deviceAccept54.setBaojingType(str.substring(32, 34));
			// Replies longer than 37 characters are read as carrying a flag at 34 and a
			// 15-character time at 35 to 49. Shorter replies get empty strings for both.
			if (str.length() > 37) {
				deviceAccept54.setBaojingFlag(str.substring(34, 35));
				deviceAccept54.setBaojingTime(str.substring(35, 50));
			} else {
				deviceAccept54.setBaojingTime("");
				deviceAccept54.setBaojingFlag("");
			}
		} else {
			pass = false;
			result.setResult(str.substring(25, 27));
		}
		return pass;
	}

	public static boolean get_55(String str,
			ObjServiceAccept55 serviceAccept55, ObjResult result) {
		boolean pass = true;
		serviceAccept55.setId(str.substring(14, 24));
		if (str.substring(24, 25).equals("0")) {

		} else {
			pass = false;
			result.setResult(str.substring(25, 27));
		}
		return pass;
	}

	/**
	 * 复位短信应答
	 * */
	public static boolean get_56(String str) {
		// Only the status character at offset 14 is checked; "0" means success.
		if ("0".equals(str.substring(14, 15))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 服务器 针对设备注册的应答，返回码57
	 * */
	public static boolean get_57(String str, ObjID id, ObjResult result) {
		boolean ispass = false;
		if ("0".equals(str.substring(14, 15))) {
			int idlength = 17;
			// The two-digit ID length follows the status, and the ID starts at 17. The upper bound
			// is inclusive because nothing follows the ID, so "08" needs a string of at least 25
			// characters.
			idlength += Integer.parseInt(str.substring(15, 17));
			if (idlength >= 17 && idlength <= str.length()) {
				id.setId(str.substring(17, idlength));
				ispass = true;
			}
		} else {
			result.setResult(str.substring(15, 17));
		}
		return ispass;
	}

	/**
	 * 获取事件
	 * */
	public static String getTitle(String str) {
		String title = "";
		String pre = str.substring(0, 8);
		// Either prefix is accepted, and any other prefix gives the empty string. For example,
		// "CGW020SC53..." gives "53".
		if ("CGW020SC".equals(pre) || "CGW020CS".equals(pre)) {
			title = str.substring(8, 10);
		}
		return title;
	}

}
