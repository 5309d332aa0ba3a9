package com.selnevik.event;

import android.content.Context;

/** Asks PushMsgService to fetch the user's device list from the account server. */
public class GetDeviceList {
    private Context context;
    private String email;
    private String pwd;

    public GetDeviceList(Context context, String email, String pwd) {
        this.context = context;
        this.email = email;
        this.pwd = pwd;
    }
}
