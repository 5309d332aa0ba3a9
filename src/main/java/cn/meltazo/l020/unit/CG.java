/*
 * Holds app-wide constants and a few mutable static flags: a host address and two ports, two
 * eight-character header tags, a line terminator, and key strings. CGF uses ISTRUE as the name of
 * its main SharedPreferences file.
 */
package cn.meltazo.l020.unit;

import android.content.Context;

public class CG {

    public static final String IP = "172.16.1.103";
    public static final String EMAIL = "EMAIL";
    public static final String PassONOFF = "PassONOFF";
    public static boolean SCFlag1=false;
    public static final int PORT = 30010;
    public static final String START = "START";
    public static final String androidType = "1";
    public static final int PORT_NEI = 20003;
    /**
     * ISTRUE is not final, yet CGF uses it as a preferences file name, so reassigning it changes
     * which file the saved values are read from and written to.
     */
    public static String ISTRUE = "ISTRUE";
    public static Context Context;
    public static String IntranetIP = "IntranetIP";
    public static String IntranetPort = "IntranetPort";
    public static String UserID = "UserID";
    public static String DeviceID = "DeviceID";
    public static String language;
    public static String DevicePseudoID = "DevicePseudoID";
    public static String DeviceApIP = "DeviceApIP";// the device access point's address for NetActivity; empty = 192.168.1.100
    public static String SpecialByte = "cg%";
    public static boolean yao = true;
    public static boolean freshLaunch=false;
    public static boolean bool=false;
    public static final String MINGLing = "5555";

    public static final int OUTTIME = 15000;
    public static final String YUMING = "www.sample-hub.example";
    public static final String TOUC = "CGW020CS";
    public static final String TOUS = "CGW020SC";
    public static final String TEMPNET = "TEMPNET";
    /**
     * A carriage return followed by a line feed.
     */
    public static final String WEI = "\r\n";

}
