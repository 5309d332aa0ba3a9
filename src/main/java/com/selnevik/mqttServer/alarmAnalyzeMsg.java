/*
 * Turns a device's alarm message into an on-screen event, and separately builds the matching
 * system notification. AnalyzeMsg reads the alarm time from the JSON body and builds a title from
 * the device's nickname. It adds a time string, then posts one of two bus events, chosen by
 * whether the app is in the foreground. showNotification is an independent step: it builds a tap
 * intent for a given activity and device, then shows one sound-enabled notification per device id.
 */
package com.selnevik.mqttServer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnNotificationPushMsgEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm messages (type 101) of a device: {"timeStamp":"<epoch seconds>"}, the time of the alarm
 * (now when missing). In the foreground they become an OnAlarmPushMsgEvent (the screens show a
 * dialog), otherwise an OnNotificationPushMsgEvent (PushMsgService shows a notification).
 */
public class alarmAnalyzeMsg {

    private Context mContext;
    /**
     * Only the clock time is formatted; the date is dropped, and AnalyzeMsg appends the zone name
     * itself.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public alarmAnalyzeMsg(Context ctx) {
        mContext = ctx;
    }

    public void AnalyzeMsg(Account account, String uid, String msg) {
        // Default kept when the body is not valid JSON or has no timeStamp key.
        long time = System.currentTimeMillis();
        try {
            JSONObject object = new JSONObject(msg);
            if (object.has("timeStamp")) {
                // Seconds to milliseconds for Date: for example 1700000000 becomes 1700000000000.
                time = object.getLong("timeStamp") * 1000;
            }
        } catch (JSONException e) {
            // A malformed body is only logged; the alarm still goes out, stamped with the current
            // time.
            e.printStackTrace();
        }
        String alias = account.getNickName();
        if (alias == null || alias.length() == 0) {
            // Fallback when the nickname is null or empty, so the title never shows a blank name.
            alias = "HD WiFi Camera";
        }
        String name = mContext.getString(R.string.selnevik_alarm_device) + " " + alias + " "
                + mContext.getString(R.string.selnevik_alarm_at);
        // Gives text such as "14:03:27" followed by a space and the current time zone from
        // SystemUtility.
        String timeShow = sDateFormat.format(new Date(time)) + " " + SystemUtility.getCurrentTimeZone();
        // The foreground check picks the event: the dialog event while the app is shown, otherwise
        // the notification event.
        if (SystemUtility.isAppOnForeground(mContext)) {
            EventBusFactory.postEvent(new OnAlarmPushMsgEvent(uid, timeShow, name));
        } else {
            EventBusFactory.postEvent(new OnNotificationPushMsgEvent(uid, timeShow, name));
        }
    }

    /** A notification whose tap opens activityClassName for the device. */
    public void showNotification(Context ctx, String time, String name, String activityClassName, String deviceId) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClassName(ctx.getPackageName(), activityClassName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // IP116sMainActivity reads the first key in onNewIntent, the second in onCreate
        intent.putExtra("notificationDeviceID", deviceId);
        intent.putExtra("notificationGid", deviceId);
        intent.putExtra("from", "mqtt");
        // Using the device id's hash as request code keeps a separate PendingIntent per device;
        // FLAG_UPDATE_CURRENT refreshes its extras with the latest alarm's.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, deviceId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From Android 8.0 a notification must name a channel, so the channel constructor is used
        // there and the plain one below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(ctx, PushMsgService.channelId);
        } else {
            builder = new Notification.Builder(ctx);
        }
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.icon);
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setContentTitle(name);
        builder.setContentText(time);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        // one notification per device, the newest alarm replacing the older
        manager.notify(deviceId.hashCode(), notification);
    }
}
