/*
 * Checks and requests Android runtime permissions for one fixed list the app uses.
 * isPermissionOpen and onRequestPermissions hold the same 22-entry list: the first tells whether
 * all of them are held, and the second requests only the missing ones under
 * PERMISSIONS_REQUEST_CODE. Each check first skips permissions that don't exist on the running API
 * level, using MIN_SDK_PERMISSIONS, and then tests the grant. On Xiaomi devices from API 23 on,
 * the app-ops mode is checked before the normal grant. verifyPermissions checks a grant results
 * array, such as the one passed to onRequestPermissionsResult.
 */
package cn.meltazo.l020;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

/**
 * <p>
 * Android版本6 多权限调用工具类
 */

public final class PermissionUtils {

    /**
     * The request code for the whole bulk request in onRequestPermissions.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 2018;

    public final static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2019;


    /**
     * No instances; every member is static.
     */
    private PermissionUtils() {
    }

    /**
     * 判断是否打开权限
     *
     * @return
     */
    public static boolean isPermissionOpen(Context context) {
        // ACCESS_WIFI_STATE appears twice, so it is checked twice. Any entry the running API level
        // lacks, according to permissionExists, counts as held.
        String[] arrayOfString =
                new String[]{Manifest.permission.USE_FINGERPRINT, Manifest.permission.ACCESS_NETWORK_STATE
                        , Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE
                        , Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS
                        , Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE
                        , Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.CHANGE_WIFI_STATE
                        , Manifest.permission.CAMERA, Manifest.permission.DISABLE_KEYGUARD
                        , Manifest.permission.RESTART_PACKAGES, Manifest.permission.RECEIVE_BOOT_COMPLETED
                        , Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK
                        , Manifest.permission.READ_CONTACTS, Manifest.permission.GET_TASKS};
        return hasSelfPermissions(context, arrayOfString);
    }

    /**
     * 开启权限
     */
    public static void onRequestPermissions(Activity mActivity) {
        // Same list as isPermissionOpen; change both together or the check and the request will
        // cover different permissions. A missing permission that is listed twice is requested
        // twice.
        String[] arrayOfString =
                new String[]{Manifest.permission.USE_FINGERPRINT, Manifest.permission.ACCESS_NETWORK_STATE
                        , Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE
                        , Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.INTERNET
                        , Manifest.permission.ACCESS_WIFI_STATE
                        , Manifest.permission.CHANGE_WIFI_MULTICAST_STATE
                        , Manifest.permission.CHANGE_WIFI_STATE
                        , Manifest.permission.CAMERA
                        , Manifest.permission.DISABLE_KEYGUARD
                        , Manifest.permission.RESTART_PACKAGES
                        , Manifest.permission.RECEIVE_BOOT_COMPLETED
                        , Manifest.permission.RECORD_AUDIO
                        , Manifest.permission.WAKE_LOCK
                        , Manifest.permission.READ_CONTACTS
                        , Manifest.permission.GET_TASKS

                };

        ArrayList<String> arrayList = PermissionUtils.noHasSelfPermissions(mActivity, arrayOfString);
        // When nothing is missing, no request is made, so onRequestPermissionsResult is not
        // called.
        if (arrayList.size() > 0) {
            PermissionUtils.requestPermissions(mActivity,
                    arrayList.toArray(new String[arrayList.size()]),
                    PermissionUtils.PERMISSIONS_REQUEST_CODE);
        }

    }


    /**
     * Check that all given permissions have been granted by verifying that
     * each entry in the given array is of the value
     * {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int... grantResults) {
        // An empty result array, which Android passes when a request is interrupted, counts as not
        // granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Maps a permission name to the first API level where it exists; names not listed are treated
     * as existing on every level.
     */
    private static final SimpleArrayMap<String, Integer> MIN_SDK_PERMISSIONS;

    static  {
        // A raw SimpleArrayMap sized for 8 entries; 6 are put.
        MIN_SDK_PERMISSIONS = new SimpleArrayMap(8);
        MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        MIN_SDK_PERMISSIONS.put("android.permission.BODY_SENSORS", 20);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_EXTERNAL_STORAGE", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.USE_SIP", 9);
        MIN_SDK_PERMISSIONS.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_SETTINGS", 23);

    }

    private static boolean permissionExists(String permission) {
        Integer minVersion = MIN_SDK_PERMISSIONS.get(permission);

        // Example: SYSTEM_ALERT_WINDOW maps to 23, so on API 22 it counts as non-existent, and the
        // callers skip it as if it were granted.
        return (minVersion == null) || (Build.VERSION.SDK_INT >= minVersion);
    }

    /**
     * True for an empty array; false as soon as one existing permission is not held.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {

        for (String permission : permissions) {
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the existing but ungranted permissions in input order; an empty list means all of
     * them are held.
     */
    public static ArrayList<String> noHasSelfPermissions(Context context, String... permissions) {
        ArrayList<String> stringsList = new ArrayList<String>();
        stringsList.clear();
        for (String permission : permissions) {
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                stringsList.add(permission);
            }
        }
        return stringsList;
    }

    /**
     * 授权
     *
     * @param context
     * @param permission
     * @return
     */
    private static boolean hasSelfPermission(Context context, String permission) {
        // Build.MANUFACTURER is compared ignoring case, so any capitalization of Xiaomi takes the
        // app-ops path from API 23 (M) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return hasSelfPermissionForXiaomi(context, permission);
        }
        try {
            return PermissionChecker.checkSelfPermission(context, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        } catch (RuntimeException t) {
            // A runtime error from the check counts as not granted.
            return false;
        }
    }


    private static boolean hasSelfPermissionForXiaomi(Context context, String permission) {
        // A permission with no matching app op is reported as granted without calling
        // PermissionChecker.
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            return true;
        }
        // noteOp records the operation for this app's uid and package and returns its mode. Only
        // MODE_ALLOWED goes on to the normal grant check; every other mode returns false.
        int result = AppOpsManagerCompat.noteOp(context, op,
                android.os.Process.myUid(), context.getPackageName());
        if (result == AppOpsManagerCompat.MODE_ALLOWED) {
            return PermissionChecker.checkSelfPermission(context, permission) ==
                    PermissionChecker.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * Checks given permissions are needed to show
     * rationale.
     *
     * @return
     * @see ActivityCompat# ActivityCompat.shouldShowRequestPermissionRationale(
     * Activity, String)
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // True if any one permission needs a rationale; false for an empty array.
        for (String permission : permissions) {
            if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param fragment
     * @param permissions
     * @return
     * @see Fragment#shouldShowRequestPermissionRationale(String)
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        // Same rule as the Activity version, using the support Fragment.
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests permissions to be granted to this application.
     *
     * @see ActivityCompat#requestPermissions(Activity, String[], int)
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    @Deprecated
    public static void requestPermissions(Activity activity, String[] permissions,
                                          int requestCode) {
        // Results arrive in the activity's onRequestPermissionsResult with the given request code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

}
