/*
 * Wraps android.util.Log. One shared instance writes info, error and verbose lines under one fixed
 * tag, and the static e(tag, msg) lets a caller choose its own tag.
 */
package com.selnevik.utils;

/** The project's log, written to android.util.Log. */
public class Log {

	private static final String TAG = "selnevik";
	private static Log log = new Log();

	public static Log getLog() {
		return log;
	}

	public void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public void v(String msg) {
		android.util.Log.v(TAG, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
