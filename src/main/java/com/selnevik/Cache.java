package com.selnevik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera part's settings, kept in SharedPreferences "selnevik_cache" so they survive a restart.
 * Keys "AMuacIP" and "AMpsbIP" hold host:port of the account server and the push server.
 */
public class Cache {

	private SharedPreferences sp;

	public Cache(Context context) {
		sp = context.getSharedPreferences("selnevik_cache", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return sp.getString(key, null);
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getUsername() {
		return get("username");
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public String getPassword() {
		return get("password");
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public boolean isRemember() {
		return sp.getBoolean("remember", false);
	}

	public void setRemember(boolean remember) {
		sp.edit().putBoolean("remember", remember).commit();
	}

	/** true: SignUpEmailActivity signs up a new user; false: it resets a forgotten password. */
	public boolean isSignUpEnabled() {
		return sp.getBoolean("signUp", true);
	}

	public void setSignUpEnabled(boolean signUp) {
		sp.edit().putBoolean("signUp", signUp).commit();
	}

	public String getAMuacIP() {
		return sp.getString("AMuacIP", "uac.camera-cloud.example:18480");
	}

	public String getAMpsbIP() {
		return sp.getString("AMpsbIP", "psb.camera-cloud.example:18481");
	}

	public String getAMToken() {
		return get("AMToken");
	}

	public void setAMToken(String token) {
		put("AMToken", token);
	}

	public String getIP116DeviceId() {
		return get("IP116DeviceId");
	}

	public void setIP116DeviceId(String deviceId) {
		put("IP116DeviceId", deviceId);
	}

	/** Path of the user's head image file, or null. */
	public String getAccountImageURI(String email) {
		return get("image_" + email);
	}

	public void setAccountImageURI(String email, String path) {
		put("image_" + email, path);
	}

	public String getUserNickname() {
		return get("nickname");
	}

	public void setUserNickname(String nickname) {
		put("nickname", nickname);
	}

	public void setMotionGuide(String shown) {
		put("motionGuide", shown);
	}

	/** Date order of the album: 0 y/m/d, 1 m/d/y, 2 d/m/y. */
	public int getIP116DeviceTime() {
		return sp.getInt("IP116DeviceTime", 0);
	}

	/** The ringtone name chosen for the device's alarms ("" = default sound). */
	public String getPusMsgAW1Ringtone(String deviceId) {
		return sp.getString("ringtone_" + deviceId, "");
	}

	public void setFCMToken(String token) {
		put("FCMToken", token);
	}
}
