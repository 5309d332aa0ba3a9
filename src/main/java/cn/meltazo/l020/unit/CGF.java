/*
 * Static helpers for an alarm app. They pad numbers to a fixed width for length-prefixed strings,
 * read device identifiers, build a timestamp with a weekday digit, and turn protocol codes such as
 * "00" or "F0" into localized strings from resources. They also store values in three
 * SharedPreferences files (CG.ISTRUE, "ZoneName" and one named after MainActivity) and register
 * for a Firebase token. Most methods read resources or preferences through Constant.context, so it
 * must be set before they are called. registerInBackground saves the token with storeRegId, which
 * records the app version code beside it, so getRegId returns empty after an update until a new
 * token is stored.
 */
package cn.meltazo.l020.unit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.meltazo.l020.MainActivity;
import cn.meltazo.l020.R;
import cn.meltazo.l020.entity.ObjHistory;

import com.base.jninative.NativeAgent;
import com.meltazo.ip6.GetUUID;
import com.meltazo.ip6.utils.Constant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CGF {


    /**
     * Last token delivered by the Firebase callback in registerInBackground.
     */
    static String regId;

    public CGF() {

    }

    /**
     * Replaces each Arabic-Indic digit with its index in AR_Number, so "٢٠" becomes "20".
     * Characters not in the table are dropped rather than copied.
     */
    public static String Ar_Date(String time) {
        String DateTime = "";
        for (int i = 1; i <= time.length(); i++) {
            for (int j = 0; j < AR_Number.length; j++) {
                if (time.substring(i - 1, i).equals(AR_Number[j])) {
                    DateTime += j;
                }
            }
        }
        return DateTime;
    }

    //不够2位加0
    public static String getErFormat(int n) {
        String vaule = "";
        if (n < 10) {
            vaule = "0" + n;
        } else {
            vaule = "" + n;
        }
        return vaule;
    }

    /**
     * 不够3位加0
     */
    public static String getErFormat_reg(int n) {
        String vaule = "";
        if (n < 10) {
            vaule = "00" + n;
        } else {
            vaule = "" + n;
        }
        return vaule;
    }

    //按长度计算（汉字算2），不够2位加0
    public static String getErFormat(String s) {

        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            if (getChinaString(s.substring(i, i + 1))) {// 汉字
                sum += 2;
            } else {// 非汉字
                sum++;
            }
        }
        return getErFormat(sum);
    }

    /**
     * 判断是否为中文汉字
     *
     * @param str 传入的字符串
     * @return 是汉字返回true, 否则返回false
     */
    private static boolean getChinaString(String str) {
        // The pattern is compiled on every call. The input is always a single char from the
        // caller, so the anchors match exactly one code unit.
        String regEx = "^[\u4e00-\u9fa5]$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    //不够4位加0
    public static String getSiFormat(int n) {
        // For example, 7 gives "0007", 123 gives "0123" and 12345 stays "12345".
        String vaule = "";
        if (n < 10) {
            vaule = "000" + n;
        } else if (n < 100) {
            vaule = "00" + n;
        } else if (n < 1000) {
            vaule = "0" + n;
        } else {
            vaule = "" + n;
        }
        return vaule;
    }

    //不够4位加0
    public static String getSiFormat(String s) {
        // Unlike getErFormat(String), this pads the plain char count, so "防区" gives "0002".
        return getSiFormat(s.length());
    }


    /**
     * 获取设备识别码UUID (替代设备ID)
     *
     * @param context
     * @return UUID
     */
    public static String getUUID(Context context) {
        return GetUUID.id(context);
    }

    /**
     * 获取 UUID 并且计算长度
     *
     * @param context
     * @return 长度(两位) + UUID
     */
    public static String getLengAndUuid(Context context) {
        // Uses the same two-digit length prefix as getErFormat(int), so a 36-character UUID yields
        // "36" followed by the UUID.
        String UUID = getUUID(context);
        int leng = UUID.length();
        String lengRut = "";
        if (leng < 10) {
            lengRut = "0" + leng;
        } else {
            lengRut = "" + leng;
        }
        return lengRut + UUID;
    }

    /**
     * 获取设备mac地址（去掉冒号）
     */
    public static String getMacAddress() {
        // 返回本机 Mac 地址

        String mac = GetUUID.getMac(Constant.context);


        // A missing value or this fixed all-02 address counts as having no address and sends
        // control to the fallbacks below.
        if (mac != null && !mac.equals("02:00:00:00:00:00")) {
            mac = mac.replaceAll(":", "");
            Log.e("aaaa", "mac  address ==" + mac);
        } else {
            String macaddress = "";
            try {
                String str = "";
                // Fallback that runs a shell cat of the wlan0 address file and joins every trimmed
                // output line. An IOException leaves macaddress empty.
                Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                while (null != str) {
                    str = input.readLine();
                    if (str != null) {
                        macaddress += str.trim();// 去空格
                    }
                }
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            System.out.println("macaddress22===" + macaddress + (macaddress == null) + (macaddress == ""));
            mac = macaddress.replaceAll(":", "");// 解析mac
            if (macaddress != null && macaddress != "") {
                if (mac == null || mac == "") {
                    try {
                        byte[] b = null;
                        // Reads the wlan0 hardware address directly and formats it with
                        // bytesToString as uppercase hex without separators.
                        NetworkInterface af = NetworkInterface.getByName("wlan0");
                        b = af.getHardwareAddress();
                        System.out.println("macaddress2233===" + bytesToString(b));
                        return bytesToString(b);
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // When the file read produced nothing, the address comes from WifiManager's
                // connection info instead, with its colons removed.
                WifiManager wifi = (WifiManager) Constant.context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress().replaceAll(":", "");
                System.out.println("macaddress22===" + mac);
            }
            System.out.println("macaddress2255===" + macaddress + (macaddress == null) + (macaddress == ""));
        }
        return mac;
    }

    /**
     * Writes each byte as two uppercase hex digits with no separator, so {0x0A, 0xFF} gives
     * "0AFF". The mask on the next lines keeps negative bytes within 0 to 255.
     */
    private static String bytesToString(byte[] b) {

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            if (i != 0)
                buffer.append("");
            int intMac = b[i] & 0xff;// 与运算
            String str = Integer.toHexString(intMac);
            if (str.length() == 1)
                buffer.append("0");
            buffer.append(str);
        }
        return buffer.toString().toUpperCase();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        String lan = Locale.getDefault().getLanguage();
        // Under an Arabic default locale the formatter may produce Arabic-Indic digits. A stamp
        // that does not start with an ASCII "2" is therefore converted back with Ar_Date.
        if (lan.equals("ar") && !str.substring(0, 1).equals("2")) {
            str = Ar_Date(str);
        }
        Calendar cl = Calendar.getInstance();
        int dayType = cl.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers its days from 1 for Sunday to 7 for Saturday. This switch shifts them
        // so that 1 is Monday and 7 is Sunday.
        switch (dayType) {
            case 1:
                dayType = 7;//星期天
                break;
            case 2:
                dayType = 1;//星期一
                break;
            case 3:
                dayType = 2;//星期二
                break;
            case 4:
                dayType = 3;//星期三
                break;
            case 5:
                dayType = 4;//星期四
                break;
            case 6:
                dayType = 5;//星期五
                break;
            case 7:
                dayType = 6;//星期六
                break;
            default:
                dayType = 0;
                break;
        }
        System.out.println(str + dayType);
        return str + dayType;
    }

    /**
     * Uses the same 1-to-7 numbering that getCurrDate appends, mapping "1" to R.string.zhouyi
     * through "7" to R.string.zhouri. Any other input returns "".
     */
    public static String getWeek(String yuanString) {
        String str = "";

        if (yuanString.equals("1")) {
            str = Constant.context.getResources().getString(
                    R.string.zhouyi);
        }
        if (yuanString.equals("2")) {
            str = Constant.context.getResources().getString(
                    R.string.zhouer);
        }
        if (yuanString.equals("3")) {
            str = Constant.context.getResources().getString(
                    R.string.zhousan);
        }
        if (yuanString.equals("4")) {
            str = Constant.context.getResources().getString(
                    R.string.zhousi);
        }
        if (yuanString.equals("5")) {
            str = Constant.context.getResources().getString(
                    R.string.zhouwu);
        }
        if (yuanString.equals("6")) {
            str = Constant.context.getResources().getString(
                    R.string.zhouliu);
        }
        if (yuanString.equals("7")) {
            str = Constant.context.getResources().getString(
                    R.string.zhouri);
        }
        return str;
    }

    /**
     * commit writes synchronously to the CG.ISTRUE file. getSaveData returns "" for a key that was
     * never saved.
     */
    public static void setSaveData(String key, String values) {
        SharedPreferences user = Constant.context.getSharedPreferences(CG.ISTRUE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putString(key, values);
        editor.commit();
    }

    public static String getSaveData(String key) {
        SharedPreferences user = Constant.context.getSharedPreferences(CG.ISTRUE, Context.MODE_PRIVATE);
        String values = user.getString(key, "");
        return values;
    }

    /**
     * Zone名保存对应键值
     */
    public static void setSaveName(String key, String values) {
        SharedPreferences user = Constant.context.getSharedPreferences("ZoneName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putString(key, values);
        editor.commit();
    }

    /**
     * 获取Zone名
     */
    public static String getSaveName(String key) {
        SharedPreferences user = Constant.context.getSharedPreferences("ZoneName", Context.MODE_PRIVATE);
        String values = user.getString(key, "");
        return values;
    }

    /**
     * 返回SharedPreferences中所有数据
     */
    public static Map<String, String> getAllName() {
        SharedPreferences user = Constant.context.getSharedPreferences("ZoneName", Context.MODE_PRIVATE);
        // The cast is unchecked, so any non-String value stored in this file would throw
        // ClassCastException when read through the returned map.
        Map<String, String> values = (Map<String, String>) user.getAll();
        return values;
    }

    /**
     * Removes every saved zone name, so getAlarmZonetoString falls back to default names
     * afterwards.
     */
    public static void getClearName() {
        SharedPreferences user = Constant.context.getSharedPreferences("ZoneName", Context.MODE_PRIVATE);
        user.edit().clear().commit();
    }


    /**
     * "0" and "1" select R.string.jingyin and R.string.di. Any other value, including null,
     * selects R.string.gao.
     */
    public static String getVolume(String volumes) {
        String volume = "";
        if ("0".equals(volumes)) {
            volume = Constant.context.getResources().getString(R.string.jingyin);
        } else if ("1".equals(volumes)) {
            volume = Constant.context.getResources().getString(R.string.di);
        } else {
            volume = Constant.context.getResources().getString(R.string.gao);
        }
        return volume;
    }

    //布防星期表示
    public static String getWeekXingqi(String week) {
        String xingqi = "";
        if (week == null)
            return "";
        if (week.equals("1111111")) {
            return Constant.context.getString(R.string.meitian);
        } else if (week.equals("1111100")) {
            return Constant.context.getString(R.string.gongzuori);
        } else if (week.equals("0000011")) {
            return Constant.context.getString(R.string.zhoumo);
        } else if (week.equals("0000000")) {
            return Constant.context.getString(R.string.yongbu);
        }
        String rest = week;
        String str = "";
        for (int i = 0; i < week.length(); i++) {
            // rest loses its first character on each pass, so str is always character i of week.
            // Characters after the seventh are ignored by the switch.
            str = rest.substring(0, 1);

            rest = rest.substring(1);
            switch (i) {
                case 0:
                    if (str.equals("1")) {
                        xingqi += Constant.context.getString(R.string.zhouyi) + " ";
                    }
                    break;
                case 1:
                    if (str.equals("1")) {
                        xingqi += Constant.context.getString(R.string.zhouer) + " ";
                    }
                    break;
                case 2:
                    if (str.equals("1")) {
                        xingqi += Constant.context.getString(R.string.zhousan) + " ";
                    }
                    break;
                case 3:
                    if (str.equals("1")) {
                        xingqi += Constant.context.getString(R.string.zhousi) + " ";
                    }
                    break;
                case 4:
                    if (str.equals("1")) {
                        xingqi += Constant.context.getString(R.string.zhouwu) + " ";
                    }
                    break;
                case 5:
                    if (str.equals("1")) {
                        xingqi += Constant.context.getString(R.string.zhouliu) + " ";
                    }
                    break;
                case 6:
                    if (str.equals("1")) {
                        xingqi += Constant.context.getString(R.string.zhouri);
                    }
                    break;
                default:
                    break;
            }
        }
        return xingqi;
    }


    /*******
     * 根据配件号获取防区名，未保存时使用默认名称
     */
    public static String getAlarmZonetoString(String FitNum, String EqNo) {
        String zonename = "";
        if ("00".equals(FitNum)) {
            zonename = Constant.context.getString(R.string.yaokongqi);
        } else if (getSaveName(EqNo).equals("")) {
            zonename = Constant.context.getString(R.string.fangqu) + Integer.parseInt(EqNo);
        } else {
            zonename = getSaveName(EqNo);
        }
        return zonename;
    }

    /**
     * Matching is case-sensitive, so "fa" falls to the default R.string.baojing, as do null and
     * any code not listed.
     */
    public static String getAlarmTypetoString(String value) {
        String type = "";
        if ("00".equals(value)) {
            type = Constant.context.getString(R.string.jinjibaojing);
        } else if ("F0".equals(value)) {
            type = Constant.context.getString(R.string.zhujichefang);
        } else if ("F1".equals(value)) {
            type = Constant.context.getString(R.string.zhujishefang);
        } else if ("F2".equals(value)) {
            type = Constant.context.getString(R.string.zhujizaijiashefang);
        } else if ("F3".equals(value)) {
            type = Constant.context.getString(R.string.yaokongqichefang);
        } else if ("F4".equals(value)) {
            type = Constant.context.getString(R.string.yaokongqishefang);
        } else if ("F5".equals(value)) {
            type = Constant.context.getString(R.string.yaokongqizaijiashefang);
        } else if ("F6".equals(value)) {
            type = Constant.context.getString(R.string.appshefang);// Appshefang
        } else if ("F7".equals(value)) {
            type = Constant.context.getString(R.string.appchefang);
        } else if ("F8".equals(value)) {
            type = Constant.context.getString(R.string.wenchabaojing);
        } else if ("F9".equals(value)) {
            type = Constant.context.getString(R.string.zhujifangchaibaojing);
        } else if ("FA".equals(value)) {
            type = Constant.context.getString(R.string.peijianfangchaibaojing);
        } else if ("FB".equals(value)) {
            type = Constant.context.getString(R.string.peijiandidianbaojing);
        } else if ("FC".equals(value)) {
            type = Constant.context.getString(R.string.dianhuaxianduankaibaojing);
        } else if ("FD".equals(value)) {
            type = Constant.context.getString(R.string.xiepobaojing);
        } else if ("FE".equals(value)) {
            type = Constant.context.getString(R.string.appzaijiashefang);
        } else {
            type = Constant.context.getString(R.string.baojing);
        }
        return type;
    }


    /**
     * The local part is groups of letters or digits, each optionally followed by '-', '|' or '.'.
     * The domain part is labels with at most one inner hyphen and a top-level part of two or more
     * letters. A null input throws inside the try and returns false.
     */
    public static boolean isCheckEmail(String email) {
        String str = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";


        boolean sign = false;
        try {
            Pattern pattern = Pattern.compile(str);
            Matcher matcher = pattern.matcher(email);
            sign = matcher.matches();
        } catch (Exception e) {
        }
        return sign;
    }

    /**
     * Accepts 11 digits starting with 13 and any digit, 15 and any digit except 4, or 18 and 0 or
     * 5 to 9. So "13812345678" passes and "15412345678" fails. A null input returns false.
     */
    public static boolean isMobileNO(String mobiles) {

        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

        boolean sign = false;
        try {

            Pattern pattern = Pattern.compile(telRegex);
            Matcher matcher = pattern.matcher(mobiles);
            sign = matcher.matches();
        } catch (Exception e) {
        }
        return sign;
    }

    /**
     * "01" and every code other than "02" and "99" produce R.string.shibai.
     */
    public static String getResultToString(String Hex) {
        String result = "";
        if ("01".equals(Hex)) {
            result = Constant.context.getString(R.string.shibai);
        } else if ("02".equals(Hex)) {
            result = Constant.context.getString(R.string.shebeibuzaixian);
        } else if ("99".equals(Hex)) {
            result = Constant.context.getString(R.string.weizhicuowu);

        } else {
            result = Constant.context.getString(R.string.shibai);
        }

        return result;

    }


    /**
     * Each entry's index equals its digit value, which is what Ar_Date relies on.
     */
    public static String[] AR_Number = {"٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩"};


    /**
     * Encodes with the platform default charset. Each byte becomes hex without zero padding, so
     * "A1" gives "4131" but a line feed gives "A".
     */
    public static String parseAscii(String val) {

        StringBuilder sb = new StringBuilder();

        byte[] bs = val.getBytes();

        for (int i = 0; i < bs.length; i++) {

            sb.append(toHex(bs[i]));

        }

        return sb.toString();


    }

    /**
     * Recursively divides by 16 and emits the most significant digit first. For example, 255 gives
     * toHex(15) = "F" and then "F", so "FF", while 0 gives "0".
     */
    public static String toHex(int n) {

        StringBuilder sb = new StringBuilder();

        if (n / 16 == 0) {

            return toHexUtil(n);

        } else {

            String t = toHex(n / 16);

            int nn = n % 16;

            sb.append(t).append(toHexUtil(nn));

        }
        return sb.toString();
    }

    /**
     * Only values 10 to 15 become letters. Everything else is printed in decimal, so results are
     * single hex digits only for inputs 0 to 15.
     */
    private static String toHexUtil(int n) {

        String rt = "";

        switch (n) {

            case 10:

                rt += "A";

                break;

            case 11:

                rt += "B";

                break;

            case 12:

                rt += "C";

                break;

            case 13:

                rt += "D";

                break;

            case 14:

                rt += "E";

                break;

            case 15:

                rt += "F";

                break;

            default:

                rt += n;

        }

        return rt;


    }


    //	半角字符	全角字符	0x20和0xA0一般作为半角控制字符集的空格处理,0x3000作为全角控制字符集的空格处理
    public static String ToDBC(String s) {
        char c[] = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {  //全角空格
                c[i] = (char) 32;
                continue;
            }
            //全角字符	半角字符
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /**
     * Gets the stored registration ID for the application.
     * <p>
     * If result IS EMPTY, registration is not
     * current, so it needs to be performed.
     * </p>
     */
    public static String getRegId() {
        final SharedPreferences prefs = Constant.context.getSharedPreferences(
                MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString("RegId", "");
        if (registrationId.isEmpty()) {
            return "";
        }
    	/*
         * Check if app was updated; if so, the stored registration ID
    	 * is not returned.
    	 */
        int registeredVersion = prefs.getInt( "AppVersion", Integer.MIN_VALUE);
        // A missing AppVersion defaults to Integer.MIN_VALUE, which no real version code equals,
        // so the token is treated as stale.
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion() {
        try {
            PackageInfo packageInfo = Constant.context.getPackageManager()
                    .getPackageInfo(Constant.context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up the app's own package. A failed lookup is rethrown unchecked, so callers
            // such as getRegId and storeRegId do not catch it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    public static void storeRegId(String regId) {
        final SharedPreferences prefs = Constant.context.getSharedPreferences(
                MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        int appVersion = getAppVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("RegId", regId);
        editor.putInt("AppVersion", appVersion);
        editor.commit();
    }

    /**
     * Prefixes the stored token with its length from getErFormat_reg, so an empty or stale token
     * gives "000".
     */
    public static String RegDeviceToken(){
        return CGF.getErFormat_reg(CGF.getRegId().length())+CGF.getRegId();
    }

    /**
     * The selected index is stored as the int "item" in the CG.ISTRUE file, defaults to 0, and is
     * written by SaveCurrentItem.
     */
    public static int GetCurrentItem() {
        SharedPreferences user = Constant.context.getSharedPreferences(CG.ISTRUE, Context.MODE_PRIVATE);
        return user.getInt("item", 0);
    }

    public static void SaveCurrentItem(int item) {
        SharedPreferences user = Constant.context.getSharedPreferences(CG.ISTRUE, Context.MODE_PRIVATE);
        user.edit().putInt("item", item).commit();
    }

    /**
     * Codes "00", "01" and "02" map to the arm, disarm and home-mode strings. Any other code
     * returns "", and a null code throws NullPointerException.
     */
    public static String getSystemStatue(String num) {
        String ret = "";
        if (num.equals("00")) {
            ret = Constant.context.getString(R.string.SystemArm);
        } else if (num.equals("01")) {
            ret = Constant.context.getString(R.string.SystemDisarm);
        } else if (num.equals("02")) {
            ret = Constant.context.getString(R.string.SystemHomeMode);
        }

        return ret;
    }

    /**
     * When feste is "10" and arm is "00", "01" or "02", the icon code equals arm. The pair ("00",
     * "11") gives "05". Every other pair, such as ("01", "11"), gives "04".
     */
    public static String getAlarmIcon(String arm, String feste) {
        String Icon = "04";
        if ((arm.equals("00") || arm.equals("01") || arm.equals("02")) && feste.equals("10")) {
            Icon = arm;
        } else if (arm.equals("00") && feste.equals("11")) {
            Icon = "05";
        }
        return Icon;
    }

    /**
     * Sorts in place by swapping field contents, not list entries, so the ObjHistory objects stay
     * at their positions and only the six swapped fields move. Entries i and j swap when j has a
     * larger year value, or the same year value and a larger hour value, so the newest comes
     * first. Non-numeric year or hour values throw NumberFormatException.
     */
    public static List<ObjHistory> HistoryOrder(List<ObjHistory> TempList) {
        // A list of zero or one entries skips the loops and is returned unchanged. Otherwise every
        // pair is compared once.
        for (int i = 0; i < TempList.size() - 1; i++) {
            for (int j = i + 1; j < TempList.size(); j++) {
                if (Integer.parseInt(TempList.get(i).getAlarmYear()) < Integer.parseInt(TempList.get(j).getAlarmYear()) || Integer.parseInt(TempList.get(i).getAlarmYear()) == Integer.parseInt(TempList.get(j).getAlarmYear()) && Integer.parseInt(TempList.get(i).getAlarmHour()) < Integer.parseInt(TempList.get(j).getAlarmHour())) {
                    String AlarmYear = TempList.get(j).getAlarmYear();
                    TempList.get(j).setAlarmYear(TempList.get(i).getAlarmYear());
                    TempList.get(i).setAlarmYear(AlarmYear);
                    String AlarmHour = TempList.get(j).getAlarmHour();
                    TempList.get(j).setAlarmHour(TempList.get(i).getAlarmHour());
                    TempList.get(i).setAlarmHour(AlarmHour);
                    String AlarmWeek = TempList.get(j).getAlarmWeek();
                    TempList.get(j).setAlarmWeek(TempList.get(i).getAlarmWeek());
                    TempList.get(i).setAlarmWeek(AlarmWeek);
                    String FitAlarmType = TempList.get(j).getFitAlarmType();
                    TempList.get(j).setFitAlarmType(TempList.get(i).getFitAlarmType());
                    TempList.get(i).setFitAlarmType(FitAlarmType);
                    String FitNum = TempList.get(j).getFitNum();
                    TempList.get(j).setFitNum(TempList.get(i).getFitNum());
                    TempList.get(i).setFitNum(FitNum);
                    String Type = TempList.get(j).getHistoryType();
                    TempList.get(j).setHistoryType(TempList.get(i).getHistoryType());
                    TempList.get(i).setHistoryType(Type);
                }
            }
        }
        // The sorted fields of every entry are printed to standard output.
        for (int i = 0; i < TempList.size(); i++) {
            System.out.println("/********************/");
            System.out.println("getHistoryType --- " + TempList.get(i).getHistoryType());
            System.out.println("getFitAlarmType --- " + TempList.get(i).getFitAlarmType());
            System.out.println("getAlarmYear --- " + TempList.get(i).getAlarmYear());
            System.out.println("getAlarmHour --- " + TempList.get(i).getAlarmHour());
        }
        return TempList;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String getFittingType(String num) {
        return num;
    }


    /**
     * Returns at once. The token arrives later in the completion listener.
     */
    public static void RegisterGCM(Context context) {
        registerInBackground(context);
    }

    private static void registerInBackground(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // On success the token is passed to NativeAgent's cache every time. It is
                // persisted only when it differs from getRegId, which returns "" after an app
                // update, so the new version code is also written. A failed task leaves stored
                // values as they were.
                if (task.isSuccessful()) {
                    // Get new Instance ID token
                    regId = task.getResult().getToken();
                    NativeAgent.getCache().setFCMToken(regId);
                    Log.e("fcm", "fcm ======>>>> " + regId);

                    if (!regId.equals(getRegId())) {
                        storeRegId(regId);
                    }
                }
            }
        });
    }

    /**
     * The lock is acquired with a 5000 ms timeout and released straight away.
     * ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE keeps it lit
     * briefly after release.
     */
    public static void AcquireWakeLock(Context context) {
        System.out.println("onMessage=2222222");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "");
        wakeLock.acquire(5000);
        wakeLock.release();
    }

}
