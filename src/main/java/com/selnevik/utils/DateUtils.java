package com.selnevik.utils;

import com.selnevik.database.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	/** False once a date-limited share (auth 2) is past its last day (authEnd, yyyy-MM-dd). */
	public static boolean myChecAuthDate(Account account) {
		if (account.getAuth() != 2) {
			return true;
		}
		String end = account.getAuthEnd();
		if (end == null || end.length() == 0) {
			return false;
		}
		try {
			long last = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(end).getTime();
			return System.currentTimeMillis() < last + 24 * 3600 * 1000L;
		} catch (ParseException e) {
			return false;
		}
	}
}
