// Stand-in for Firebase's FirebaseInstanceId (not served here): the push token is made on the device
// from random UUIDs (over 99 characters, as CGF.RegDeviceToken's 3-digit length expects) and kept
// across starts in SharedPreferences; getInstanceId() gives it as an already completed Task.
package com.google.firebase.iid;

import java.util.UUID;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
				.getSharedPreferences("FirebaseInstanceId", 0);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID() + ":" + hex() + hex() + hex();
			prefs.edit().putString("token", token).commit();
		}
		final String result = token;
		return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
			@Override
			public String getToken() {
				return result;
			}
		});
	}

	private static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
