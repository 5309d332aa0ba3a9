package com.selnevik;

import android.app.Activity;

import com.meltazo.ip6.Meltazo;

import java.util.ArrayList;
import java.util.List;

/** Works on the open activities that Meltazo keeps (oldest first). */
public class AppManager {

	private static AppManager instance;

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** The newest open activity, or null. */
	public Activity currentActivity() {
		List<Activity> list = Meltazo.getInstance().getActivityList();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** Finishes every open activity that is not of class cls. */
	public void finishNotSpecifiedActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(Meltazo.getInstance().getActivityList())) {
			if (!activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}
}
