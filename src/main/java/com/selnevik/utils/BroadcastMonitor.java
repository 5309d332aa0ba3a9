/*
 * Listens for system broadcasts. When the action is a connectivity change, it posts a
 * NetworkChangeEvent on the app's EventBusFactory, so any subscribed screen can react to the
 * network change.
 */
package com.selnevik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnevik.event.NetworkChangeEvent;

/** Connectivity receiver: tells the screens that the network changed. */
public class BroadcastMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			EventBusFactory.postEvent(new NetworkChangeEvent());
		}
	}
}
