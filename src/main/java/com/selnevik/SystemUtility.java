package com.selnevik;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Patterns;

import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.meltazo.ip6.Meltazo;
import com.selnevik.event.LoginUserEvent;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Camera cloud, plain HTTP. Account server "uac" at Cache.getAMuacIP() (host:port, default
 * uac.camera-cloud.example:18480), push server "psb" at Cache.getAMpsbIP() (default
 * psb.camera-cloud.example:18481). Replies are JSON with "status" ("200" = done) unless noted;
 * <token> is the one /token gave, <udid> is SystemUtility.uniqueId.
 *  GET  uac /token?udid=<udid>                 -> {"status":"200","token":"<token>"}
 *  GET  uac /user/login?user=<email>&pwd=<pwd>&token=<token>&udid=<udid>
 *       the app sends pwd="" and the URL-encoded password in header "dcsn"
 *       -> {"status":"200","token":"<token>"} | 461 missing parameter | 462 wrong password
 *          | 465 unknown token (the app gets a new /token and logs in again) | 466 no such user
 *  GET  uac /user/logout?user=<email>&pwd=<pwd>&token=<token>  -> {"status":"200"}
 *  GET  uac /user/info?user=<email>&token=<token>     -> {"status":"200","nickname":"<name>"}
 *  GET  uac /user/photo?user=<email>&token=<token>    -> the head image bytes (PNG/JPEG); HTTP 404 if none
 *  GET  uac /device/list?user=<email>&token=<token>
 *       -> {"status":"200","reqAMSvr":"<mqtt host>","list":[{"gid":"P70A0001","name":"Door",
 *          "model":"P70","online":1,"auth":0,"authEnd":"2030-12-31","svr":"<mqtt host>"}]}
 *          (online 1/0/other = online/offline/connecting; auth 0 own, 1 shared, 2 shared until authEnd)
 *       | HTTP 404 {"status":"467"} when the user has no device
 *  POST psb /push/sub?user=<email>&token=<token>&udid=<udid>, body {"list":["<gid>",...]}
 *       the devices whose alarms this phone gets ([] at logout)  -> {"status":"200"}
 * P70 device ids begin with "P70A".
 */
public class SystemUtility {

	public static Context context;
	public static Activity activity;
	public static String uniqueId;
	public static String AMuacIP;
	public static String AMpsbIP;
	public static String AMToken;

	/** Snapshots are PIC_FILE_NAME + "yyyyMMdd_HHmmss.png"; recordings VIDEO_FILE_NAME + the same, with .png and .mp4. */
	public static final String PIC_FILE_NAME = "IMG_";
	public static final String VIDEO_FILE_NAME = "VID_";

	private static String enc(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String token() {
		return AMToken == null ? "" : AMToken;
	}

	private static String uac(String path) {
		if (AMuacIP == null)
			AMuacIP = NativeAgent.getCache().getAMuacIP();
		return "http://" + AMuacIP + path;
	}

	private static String psb(String path) {
		if (AMpsbIP == null)
			AMpsbIP = NativeAgent.getCache().getAMpsbIP();
		return "http://" + AMpsbIP + path;
	}

	public static String userLogin2(String user, String pwd) {
		return uac("/user/login?user=" + enc(user) + "&pwd=" + enc(pwd) + "&token=" + token()
				+ "&udid=" + enc(uniqueId));
	}

	public static String userLogout2(String email, String pwd) {
		return uac("/user/logout?user=" + enc(email) + "&pwd=" + enc(pwd) + "&token=" + token());
	}

	public static String getDevicelist2(String username) {
		return uac("/device/list?user=" + enc(username) + "&token=" + token());
	}

	/** Fetches a token and stores it; with login true, LoginActivity then sends its login again. */
	public static void doDownloadUacToken(Activity activity, final boolean login) {
		new AsyncHttpClient().get(uac("/token?udid=" + enc(uniqueId)), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject obj = new JSONObject(new String(response));
					if (!"200".equals(obj.optString("status")))
						return;
					AMToken = enc(obj.getString("token"));
					NativeAgent.getCache().setAMToken(AMToken);
					if (login)
						EventBusFactory.getInstance().post(new LoginUserEvent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			}
		});
	}

	/** True when a token is at hand; otherwise fetches one, and the login follows it. */
	public static boolean checkLoginToke() {
		if (AMToken != null && AMToken.length() > 0)
			return true;
		doDownloadUacToken(activity, true);
		return false;
	}

	/** Saves the user's head image and records its path in Cache. */
	public static void sendGetUserPhoto(final String email) {
		new AsyncHttpClient().get(uac("/user/photo?user=" + enc(email) + "&token=" + token()),
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				File file = new File(Meltazo.getInstance().getExternalFilesDir(null), "head_" + email);
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(response);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				NativeAgent.getCache().setAccountImageURI(email, file.getPath());
				EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			}
		});
	}

	public static void sendGetUserInfo() {
		String user = NativeAgent.getCache().getUsername();
		new AsyncHttpClient().get(uac("/user/info?user=" + enc(user) + "&token=" + token()),
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject obj = new JSONObject(new String(response));
					if ("200".equals(obj.optString("status"))) {
						NativeAgent.getCache().setUserNickname(obj.optString("nickname"));
						EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			}
		});
	}

	/** Tells the push server which devices' alarms this phone gets. */
	public static void psbUserListSub(ArrayList<String> list, Context context) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("list", new JSONArray(list));
		String url = psb("/push/sub?user=" + enc(NativeAgent.getCache().getUsername()) + "&token=" + token()
				+ "&udid=" + enc(uniqueId));
		new AsyncHttpClient().post(context, url, new StringEntity(body.toString(), "UTF-8"), "application/json",
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			}
		});
	}

	/** Trusts every certificate and host name, as loopj's own helper builds it. */
	public static MySSLSocketFactory getMySSLSocketFactory() {
		try {
			MySSLSocketFactory factory = new MySSLSocketFactory(MySSLSocketFactory.getKeystore());
			factory.setHostnameVerifier(MySSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			return factory;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The message of a login status that has no message of its own in LoginActivity. */
	public static int getFailType(String status) {
		if ("461".equals(status))
			return R.string.selnevik_fail_request;
		return R.string.selnevik_fail_server;
	}

	public static boolean isCheckEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isP70Device(String deviceId) {
		return deviceId != null && deviceId.startsWith("P70A");
	}

	/** The index-th "/" segment of topic (from 0), or "". */
	public static String getTopicUID(String topic, int index) {
		String[] parts = topic.split("/");
		return index < parts.length ? parts[index] : "";
	}

	public static String getMyUUID() {
		return uniqueId;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(context.getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}

	public static String getCurrentTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/** "+8" gives "GMT+08:00"; "" gives "". */
	public static String timeZoneStr(String timeZone) {
		if (timeZone == null || timeZone.length() == 0)
			return "";
		if (!timeZone.startsWith("GMT"))
			timeZone = "GMT" + timeZone;
		return TimeZone.getTimeZone(timeZone).getID();
	}

	/** A file of the device's snapshot folder; fileName "" gives the folder. */
	public static String getSnapshotPath(String deviceId, String fileName) {
		return Meltazo.getInstance().getExternalFilesDir(null).getPath() + "/Snapshot/" + deviceId + "/" + fileName;
	}

	/** A file of the device's recording folder; fileName "" gives the folder. */
	public static String getRecordPath(String deviceId, String fileName) {
		return Meltazo.getInstance().getExternalFilesDir(null).getPath() + "/Record/" + deviceId + "/" + fileName;
	}

	public static boolean deleteFile(File file) {
		return file.exists() && file.delete();
	}
}
