package com.selnevik.database;

import android.content.Context;

public class SelnevikManager {

    private static AccountManager accountManager;

    /** The one AccountManager of the app, whatever the Context. */
    public static synchronized AccountManager getAccountManager(Context context) {
        if (accountManager == null) {
            accountManager = new AccountManager();
        }
        return accountManager;
    }
}
