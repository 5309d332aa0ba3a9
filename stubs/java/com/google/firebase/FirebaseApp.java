// Stand-in for Firebase's FirebaseApp (not served here): keeps the application context for FirebaseInstanceId.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static FirebaseApp initializeApp(Context context) {
		// Kept from the latest call, so a new Application (e.g. the next test) is not given a stale context.
		instance = new FirebaseApp(context.getApplicationContext());
		return instance;
	}

	public static FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("FirebaseApp is not initialized");
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
