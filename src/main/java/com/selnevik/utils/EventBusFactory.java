package com.selnevik.utils;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/** The app's event bus: EventBus 2.x (onEvent / onEventMainThread subscribers) plus delayed posts. */
public class EventBusFactory extends EventBus {

	private static EventBusFactory instance;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized EventBusFactory getInstance() {
		if (instance == null) {
			instance = new EventBusFactory();
		}
		return instance;
	}

	public static void postEvent(Object event) {
		getInstance().post(event);
	}

	/** Posts the event from the main thread after delayMs milliseconds. */
	public void postDelayed(final Object event, int delayMs) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				post(event);
			}
		}, delayMs);
	}
}
