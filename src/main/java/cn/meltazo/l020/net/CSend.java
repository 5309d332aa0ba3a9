/*
 * Builds the outgoing command strings of the same text protocol. Most commands are "CGW020CS", a
 * two-digit code and "5555", then fields, ending in "\r\n". Variable-length fields are preceded by
 * CGF.getErFormat of the field or its length. get_49 and get_50 add the getShebeilingpai block and
 * a CGF.getUUID trailer. get_51 wraps the payload chosen by getCanshuData.
 */
package cn.meltazo.l020.net;

import cn.meltazo.l020.entity.ObjClentSend57Register;
import cn.meltazo.l020.entity.ObjLogin;
import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjSend;
import cn.meltazo.l020.entity.ObjWuxianJinghao;
import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.entity.ObjZhujiNeizhiJinghaoData;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.meltazo.ip6.utils.Constant;

import java.util.List;

public class CSend {

	/**
	 * 设置设备连接的 WiFi 名称和密码
	 * */
	public static String get_1(ObjLogin loginData) {
		String order = "";
		// Fields are separated by '#', with no protocol prefix and no line ending.
		order = order + "w020#" + loginData.getSsid() + "#"
				+ loginData.getPass() + "#";
		return order;
	}

	/**
	 * 7、设置设备重新指向服务器，返回码3
	 * */
	public static String get_3(String ip_Port) {
		String order = "";
		// The address and port string follows the UDP marker directly, with no separator.
		order = order + "CGW020CS" + "UDP" + ip_Port + "\r\n";
		return order;
	}

	/**
	 * 命令字C" +ID+回车
	 * */
	public static String get_server(ObjSend objSend) {
		String order = "";
		order = order + "CGC" + objSend.getShebeiid() + "\r\n";
		return order;
	}

	/**
	 * 返回码： 49
	 * */
	public static String get_49(ObjSend objSend) {
		String order = "";
		String vers = CGF.getUUID(Constant.context);
		// A null value, or one shorter than 4 characters, falls back to "0011". The trailer puts
		// the value's length as a plain decimal number before it, so "0011" yields "$40011", and a
		// value of ten or more characters gets a two-digit length.
		if (vers == null || vers.length() < 4) {
			vers = "0011";
		}
		order = order + "CGW020CS49" + objSend.getShebeiid() + "1"
				+ objSend.getCurrentTime() + getShebeilingpai()
				+ objSend.getMacAddress() + "$" + CGF.RegDeviceToken()
				+ getpurchMsg() + "\r\n$" + vers.length() + vers;
		return order;
	}

	/**
	 * 获取设备令牌
	 * */
	private static String getShebeilingpai() {
		// Holds ChannelId, UserId and CG.language, each preceded by CGF.getErFormat of its length.
		// An extra getErFormat of 6 plus their combined lengths goes at the front.
		String profile = CGF.getErFormat(6 + (CGF.getSaveData("ChannelId"))
				.length()
				+ (CGF.getSaveData("UserId")).length() + (CG.language).length())
				+ CGF.getErFormat((CGF.getSaveData("ChannelId")).length())
				+ CGF.getSaveData("ChannelId")
				+ CGF.getErFormat((CGF.getSaveData("UserId")).length())
				+ CGF.getSaveData("UserId")
				+ CGF.getErFormat(CG.language.length())
				+ CG.language.toString();

		return profile;
	}

	public static String getpurchMsg() {
		String msg = "070002100";
		return msg;
	}

	/**
	 * 18、更改设备状态 返回码： 50
	 * */
	public static String get_50(String id, String vers) {
		String order = "";
		String tongxin = CGF.getUUID(Constant.context);

		if (tongxin == null || tongxin.length() < 4) {
			tongxin = "0011";
		}
		// Unlike get_49, the caller supplies vers and no current time or MAC address is sent. The
		// tongxin fallback works the same way.
		order = order + "CGW020CS50" + "5555" + id + "1" + getShebeilingpai()
				+ vers + "$" + CGF.RegDeviceToken() + getpurchMsg() + "\r\n$"
				+ tongxin.length() + tongxin;
		return order;
	}

	/**
	 * 14、查询设备操作状态 返回码： 51
	 * */
	public static String get_51(String id, int type, ObjZhujiData zhujiData,
			ObjZhujiNeizhiJinghaoData zhujiNeizhiJinghao,
			ObjWuxianJinghao wuxianJinghao, List<ObjOurlet> listStayWay) {
		String order = "";
		// getCanshuData runs twice with the same arguments, once for the CGF.getSiFormat prefix
		// and once for the payload, so both calls must return the same string.
		order = order + "CGW020CS" + "51" + "5555" + id
				+ CGF.getSiFormat(getCanshuData(type, zhujiData, zhujiNeizhiJinghao, wuxianJinghao, listStayWay))
				+ getCanshuData(type, zhujiData, zhujiNeizhiJinghao, wuxianJinghao, listStayWay) + "\r\n";
		return order;
	}
	
	public static String get_51_gethistory(String deviceID,String status) {
		String order = "";
		order = order + "CGW020CS" + "51" + "5555" + deviceID
				+ CGF.getSiFormat("12"+status)
				+ "12"+status 
				+ "\r\n";
		return order;
	}

	/**
	 * 获取不同 51 的参数
	 * */
	private static String getCanshuData(int type,
			ObjZhujiData zhujiData,
			ObjZhujiNeizhiJinghaoData zhujiNeizhiJinghao,
			ObjWuxianJinghao wuxianJinghao, List<ObjOurlet> listStayWay) {
		String data = "";
		// Types 0, 3, 4, 6 and 9 send a fixed three-character code. Unlisted types give an empty
		// payload.
		switch (type) {
		case 0:
			data = "000";
			break;

		case 1:// 修改主机内置警号数据
			// Needs zhujiData with its siren data and timing list set. Each timing entry is
			// written in the field order that getAnswerData case 0 reads.
			data = "01" + zhujiData.getZhujiNeizhijinhaoData().getGongnengState()
					+ zhujiData.getZhujiNeizhijinhaoData().getYinliangType()
					+ zhujiData.getZhujiNeizhijinhaoData().getShifouXiangling()
					+ zhujiData.getZhujiNeizhijinhaoData().getXianglingTime()
					+ zhujiData.getOutTime()
					+ zhujiData.getEntryTime();
			for (int i = 0; i < zhujiData.getListTiming().size(); i++) {
				data += zhujiData.getListTiming().get(i).getGongnengState()
						+ zhujiData.getListTiming().get(i).getTime1()
						+ zhujiData.getListTiming().get(i).getBaojingAction1()
						+ zhujiData.getListTiming().get(i).getTime2()
						+ zhujiData.getListTiming().get(i).getBaojingAction2()
						+ zhujiData.getListTiming().get(i).getWeek();
			}
			break;

		case 3:// 修改主机总警加号的小机
			data = "030";
			break;

		case 4:// 修改主机总警驻界 移动警号的小机
			data = "040";
			break;

		case 5:// 修改主机内置警号
			// Both objects are read, so neither may be null. The seven values follow the order
			// that getAnswerData case 6 reads.
			data = "05"
					+ zhujiNeizhiJinghao.getGongnengState()
					+ zhujiNeizhiJinghao.getYinliangType()
					+ zhujiNeizhiJinghao.getShifouXiangling()
					+ zhujiNeizhiJinghao.getXianglingTime()
					+ wuxianJinghao.getGongnengState()
					+ wuxianJinghao.getShifouXiangling()
					+ wuxianJinghao.getXianglingTime();
			break;

		case 6:// 修改无线警号
			data = "060";
			break;

		case 9:// 增加主机总警驻界的小机
			data = "090";
			break;

		case 10:// 获取主机驻界的小机数量及信息
			// Each device adds serial, type and zone, the order that getAnswerData case 9 reads.
			data = "10" + CGF.getErFormat(listStayWay.size());
			for (int i = 0; i < listStayWay.size(); i++) {
				data += listStayWay.get(i).getXuhao()
						+ listStayWay.get(i).getType()
						+ listStayWay.get(i).getZone();
			}
			break;
		}
		return data;
	}

	/**
	 * 20.服务器针对，报警、布防、撤防指令进行操作后，返回应答指令 返回码53、54、55、56
	 * */
	public static String get_53(String id, String mode) {
		String order = "";
		order = order + "CGW020CS" + "53" + "5555" + id + mode + "\r\n";
		return order;
	}

	/**
	 * 20.服务器针对，报警、布防、撤防指令进行操作后，返回应答指令 返回码53、54、55、56
	 * */
	public static String get_54(String id) {
		String order = "";
		order = order + "CGW020CS" + "54" + "5555" + id + "\r\n";
		return order;
	}

	/**
	 * 20.服务器针对，报警、布防、撤防指令进行操作后，返回应答指令 返回码53、54、55、56
	 * */
	public static String get_55(String id, String num) {
		String order = "";
		order = order + "CGW020CS" + "55" + "5555" + id + CGF.getErFormat(num)
				+ num + "\r\n";
		return order;
	}

	/**
	 * 20.服务器针对，报警、布防、撤防指令进行操作后，返回应答指令 返回码53、54、55、56
	 * */
	public static String get_56(String phone, String name, String code) {
		String order = "";
		order = order + "CGW020CS" + "56" + "5555" + CGF.getErFormat(phone)
				+ phone + CGF.getErFormat(name) + name + CGF.getErFormat(code)
				+ code + "\r\n";
		return order;
	}

	/**
	 * 用户注册 返回码： 57
	 * */
	public static String get_57(ObjClentSend57Register registerData) {
		String order = "";
		// Fields go in the order first name, last name, email, code, each after its
		// CGF.getErFormat value.
		order = order + "CGW020CS" + "57" + "5555"
				+ CGF.getErFormat(registerData.getFirstName()) + registerData.getFirstName()
				+ CGF.getErFormat(registerData.getLastName()) + registerData.getLastName() 
				+ CGF.getErFormat(registerData.getEmail()) + registerData.getEmail()
				+ CGF.getErFormat(registerData.getCode())
				+ registerData.getCode() + "\r\n";
		return order;
	}

	/**
	 * 设备复位 返回码： 58
	 * */
	public static String get_58(String id) {
		String order = "";
		// CGF.getCurrDate() follows the ID with no separator.
		order = order + "CGW020CS" + "58" + "5555" + id + CGF.getCurrDate()
				+ "\r\n";
		return order;
	}

	/**
	 * 获取设备ID 返回码： 2 有消无回
	 * */
	public static String get_2() {
		String order = "";
		// Unlike the other commands, this one has no two-digit code and no "5555".
		order = order + "CGW020CS" + "UDP" + "GETID\r\n";
		return order;
	}

	public static String get_52() {
		String order = "";
		return order;
	}
}
