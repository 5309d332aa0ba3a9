package com.selnevik.mqttServer;

import android.content.Context;

import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.LoginMessage;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "list" of the device-list reply: [{"gid","name","model","online","auth","authEnd","svr"}]
 * (see SystemUtility). It replaces the stored devices, has PushMsgService connect the MQTT client of
 * each device new to the list (svr = its MQTT server), then posts DeviceListEvent.
 */
public class devicesAnalyzeMsg {

    private Context mContext;
    private AccountManager acMger;

    public devicesAnalyzeMsg(Context ctx, AccountManager acMger) {
        mContext = ctx;
        this.acMger = acMger;
    }

    public void AnalyzeMsg(String deviceList) {
        ArrayList<Account> accounts = new ArrayList<Account>();
        ArrayList<LoginMessage> logins = new ArrayList<LoginMessage>();
        try {
            JSONArray array = new JSONArray(deviceList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String gid = item.getString("gid");
                // a known device keeps its object, and so its connection state
                Account account = acMger.getAccount(gid);
                if (account == null) {
                    account = new Account();
                    account.setGid(gid);
                    logins.add(new LoginMessage(gid, item.optString("svr", null)));
                }
                account.setNickName(item.optString("name"));
                account.setModel(item.optString("model", null));
                account.setOnline(item.optInt("online", -1));
                account.setAuth(item.optInt("auth"));
                account.setAuthEnd(item.optString("authEnd"));
                accounts.add(account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        acMger.clearAccountList();
        for (Account account : accounts) {
            acMger.setAccount(account.getGid(), account);
        }
        for (LoginMessage login : logins) {
            EventBusFactory.postEvent(login);
        }
        EventBusFactory.postEvent(new DeviceListEvent());
    }
}
