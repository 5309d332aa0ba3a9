package com.selnevik.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The logged-in user's devices by gid, in list order. Kept in memory: each login fetches them again. */
public class AccountManager {

    private LinkedHashMap<String, Account> accounts = new LinkedHashMap<String, Account>();

    public synchronized Account getAccount(String gid) {
        return accounts.get(gid);
    }

    public synchronized ArrayList<Account> getAccountList() {
        return new ArrayList<Account>(accounts.values());
    }

    public synchronized void setAccount(String uid, Account account) {
        accounts.put(uid, account);
    }

    public synchronized void clear() {
        accounts.clear();
    }

    public synchronized void clearAccountList() {
        accounts.clear();
    }
}
