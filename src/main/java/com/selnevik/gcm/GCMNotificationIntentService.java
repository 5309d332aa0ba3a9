/*
 * Receives GCM intents handed over by GcmBroadcastReceiver and turns regular messages into
 * status-bar notifications, but only when the cached password is non-empty and
 * NativeAgent.isSendGCMNotifiaction is null. A payload holding a cmsg key becomes a plain
 * broadcast notification. Any other payload is treated as an alarm: it is filtered by device ID,
 * its timestamp is formatted in the sender's time zone, and a ringtone is chosen by matching the
 * device's cached sound name against prompt_values before showNotification posts it. Every post
 * uses the same notification id, so a new one replaces the last.
 */
package com.selnevik.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meltazo.ip6.Meltazo;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class GCMNotificationIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private static final Log LOG = Log.getLog();
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	private NativeAgent mApp;
	/**
	 * Rebuilt at the start of each onHandleIntent call, before sendNotification runs, so
	 * getVoiceIndex always sees the current localized names; the order must stay aligned with
	 * RingtonesID in showNotification.
	 */
	private String[] prompt_values;
	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		mApp= NativeAgent.getInstance();
		prompt_values = new String[]{
				this.getString(R.string.ip116_set_Default),
                this.getString(R.string.ip116_set_classic),
                this.getString(R.string.ip116_set_bleep),
                this.getString(R.string.ip116_set_flow),
                this.getString(R.string.ip116_set_warning),
                this.getString(R.string.ip116_set_woof)
};
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// With no stored password the message is dropped, but the wake lock is still released
		// before returning.
		String pwd = mApp.getCache().getPassword();
		if (pwd == null || pwd.length() == 0) {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
			return;
		}
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; ignore any message
			 * types that are not handled here.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// If it's a regular GCM message, do some work.
				try {
					// Notifications are posted only while this static flag is null; any non-null
					// value suppresses them.
					if(NativeAgent.isSendGCMNotifiaction==null){
						sendNotification(extras);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras) throws JSONException {
		// Keys are detected by searching the Bundle's text form, not with containsKey.
		String msg = extras.toString();
		if (msg != null) {
			if (msg.contains("gcm.notification.cmsg")) { // 系统广播
				String cmsg = extras.getString("gcm.notification.cmsg");
				NotificationManager manager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent();
				intent.setClassName(this.getPackageName(),
						"com.selnevik.activity.LoginActivity");
				
				// Request code 100 with FLAG_UPDATE_CURRENT is also used by showNotification, so
				// both share one PendingIntent whose extras are replaced by the newest.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 100,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						this);
				builder.setContentIntent(contentIntent);
				builder.setSmallIcon(R.drawable.icon);
				Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.icon);
				builder.setLargeIcon(bmp);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				builder.setOngoing(true);
				builder.setContentTitle(cmsg);
				Notification note = builder.build();
				note.defaults |= Notification.DEFAULT_SOUND;
				// The fixed id R.string.app_name makes this replace any earlier notification from
				// this service.
				manager.notify(R.string.app_name, note);
			} else { // 告警消息
				// An absent key leaves deviceID as "", which is non-null and so still goes through
				// the isP70Device check; a rejected ID ends processing without a notification.
				String deviceID = "";
				if (msg.contains("gcm.notification.deviceID"))
					deviceID = extras.getString("gcm.notification.deviceID");
				if (deviceID != null && !SystemUtility.isP70Device(deviceID))
					return;
				String itemEvent = null;
				if (msg.contains("gcm.notification.itemEvent"))
					itemEvent = extras.getString("gcm.notification.itemEvent");

				if (msg.contains("gcm.notification.itemName"))
					extras.getString("gcm.notification.itemName");

				if (msg.contains("gcm.notification.alarmType"))
					extras.getInt("gcm.notification.alarmType");

				String timeStamp = null;
				if (msg.contains("gcm.notification.timeStamp"))
					timeStamp = extras.getString("gcm.notification.timeStamp");

				String dst = "";
				if (msg.contains("gcm.notification.dst"))
					dst = extras.getString("gcm.notification.dst");

				String timeZone = "";
				if (msg.contains("gcm.notification.timeZone"))
					timeZone = extras.getString("gcm.notification.timeZone");

				String deviceAlias = "";
				if (msg.contains("gcm.notification.deviceAlias"))
					deviceAlias = extras.getString("gcm.notification.deviceAlias");

				int tone = 0;
				String soundStatus = null;
				if (msg.contains("gcm.notification.tone")) {
					extras.getString("gcm.notification.tone");
				}

				// tone is never changed from 0 here, so soundStatus always comes from the cached
				// per-device ringtone name.
				if (tone == 0 || soundStatus.length() == 0) {
					soundStatus =mApp.getCache().getPusMsgAW1Ringtone(deviceID);
				}

				// Without a timestamp no alarm notification is shown.
				if (timeStamp != null) {
					// The display label is built from the raw zone string, before the GMT prefix
					// is added.
					String timezone_str = SystemUtility
							.timeZoneStr(timeZone);
					// For example "+8" becomes "GMT+8", a form TimeZone.getTimeZone accepts;
					// values already containing GMT are kept.
					if (!timeZone.contains("GMT"))
						timeZone = "GMT" + timeZone;
					long time = Long.valueOf(timeStamp);
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss ");
					TimeZone tzone = TimeZone.getTimeZone(timeZone);
					format.setTimeZone(tzone);
					// The timestamp is in seconds: with dst "1", 1000 becomes 4600 and the Date is
					// built from 4600000 ms.
					if (dst != null && dst.equals("1"))
						time += 3600;
					Date date = new Date(time * 1000);
					String timestr = format.format(date);
					String mTime = timestr + " "
							+ timezone_str;
					if (dst != null && dst.equals("1"))
						mTime += " DST";
					if (deviceAlias == null || deviceAlias.equals(""))
						deviceAlias = "HD WiFi Camera";
					String mTitile = "";
					boolean isAlarm = false;
					// Only events A0 and A1 get a title and isAlarm true; other events post with
					// an empty title.
					if (itemEvent != null
							&& (itemEvent.equals("A0")||itemEvent.equals("A1"))) {
						mTitile = Meltazo.getInstance().getString(R.string.selnevik_alarm_device)
								+ " " + deviceAlias + " "
								+ Meltazo.getInstance().getString(R.string.selnevik_alarm_at);
						isAlarm = true;
					}
					showNotification(this, mTime, mTitile,deviceID,isAlarm,soundStatus);
				}
			}
		}
	}
	/**
	 * Returns the position of an exact match in prompt_values, or 0 for empty, null or unmatched
	 * names, so those cases fall back to the default sound.
	 */
	private int getVoiceIndex(String voice){
		int result=0;
		if(!TextUtils.isEmpty(voice))
		{
			int length=prompt_values.length;
			for(int i=0;i<length;i++)
			{
				if (TextUtils.equals(prompt_values[i],voice))
				{
					return i;
				}
			}
		}
		return result;
	}
	protected void showNotification(Context context,String alarmTime,String title,String deviceID,boolean isAlarm,String soundStatus) {
		NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(this.getPackageName(),
				"com.selnevik.activity.LoginActivity");
        // Lets LoginActivity know which device raised the alarm when the notification is tapped.
        intent.putExtra("notificationDeviceID",deviceID);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 100,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.icon);
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		builder.setLargeIcon(bmp);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOngoing(true);
		builder.setContentTitle(title);
		builder.setContentText(alarmTime);
		Notification note;
		String uri="android.resource://" + getPackageName() + "/";
		// Ringtones for prompt_values[1..5]; index 0 uses the default sound
		Integer[]  RingtonesID= {R.raw.classic,R.raw.bleep,R.raw.flow,R.raw.warningalarm,R.raw.woof};
		// Example: if soundStatus equals prompt_values[3], num is 3 and the URI points at
		// RingtonesID[2], R.raw.flow.
		int num=getVoiceIndex(soundStatus);
		if(num>0&&num<6) {
			Uri sound= Uri.parse(uri+RingtonesID[num-1]);
			builder.setSound(sound);
			note = builder.build();
		}else{
			note = builder.build();
			// DEFAULT_SOUND is added after build, when no custom ringtone is set.
			note.defaults |= Notification.DEFAULT_SOUND;
		}

		manager.notify(R.string.app_name, note);
	}
}
