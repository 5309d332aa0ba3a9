/*
 * A lazily created singleton asks NativeAgent to connect to the account's gid. It records on the
 * account whether the call returned 0, which it treats as connected.
 */
package com.selnevik.utils;

import com.base.jninative.NativeAgent;
import com.selnevik.database.Account;

/** Opens the P2P session of a device. */
public class StartLogin {

	private static StartLogin instance;

	public static synchronized StartLogin getInstance() {
		if (instance == null) {
			instance = new StartLogin();
		}
		return instance;
	}

	public void onStartLogin(Account account) {
		int state = NativeAgent.getInstance().onConnect(account.getGid(), 0);
		account.setP2PConnect(state == 0);
	}
}
