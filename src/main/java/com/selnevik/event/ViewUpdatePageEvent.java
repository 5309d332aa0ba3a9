package com.selnevik.event;

import com.selnevik.database.Account;

/** The state of a device in the list changed. */
public class ViewUpdatePageEvent {
    private Account account;

    public ViewUpdatePageEvent(Account account) {
        this.account = account;
    }
}
