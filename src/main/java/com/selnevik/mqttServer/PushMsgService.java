/*
 * Foreground Android service that links the app's event bus to native MQTT clients, device status
 * and user-facing alerts. Login and send events become MQTT subscriptions and publishes through
 * NativeAgent. Incoming messages, whether from MQTT or the LAN, all go through OnMessageCallback.
 * It sends user-topic traffic to parseResponseUserMsg, type 101 device messages to the alarm
 * analyzer, and everything else to parseResponseMsg, which updates Account online state and posts
 * page updates. Device list changes trigger an HTTPS fetch whose list feeds the devices analyzer,
 * and static helpers show dialogs that each reuse one Dialog slot.
 */
package com.selnevik.mqttServer;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.AppManager;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginMessage;
import com.selnevik.event.OnLANMsg;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.OnNotificationPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.SendMessage;
import com.selnevik.event.UpdateTimeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PushMsgService extends Service {

    private static final Log LOG = Log.getLog();
    /**
     * Both analyzers are built in onCreate with this service as context, so handlers that use them
     * depend on onCreate having run.
     */
    private alarmAnalyzeMsg mAlarmAnalyzeMsg;
    private devicesAnalyzeMsg mDevicesAnalyzeMsg;
    /**
     * These are static and set in onCreate. The static onConnectUserMqtt reads mApp, so calling it
     * before the service is created throws NullPointerException.
     */
    private static AccountManager acMger;
    private static NativeAgent mApp;
    /**
     * Prefix of the device topics. The login and send handlers append the device id and a suffix
     * to it.
     */
    public static String TOPIC = "00s/01/x/300/";

    /**
     * Turns the system's once-a-minute ACTION_TIME_TICK broadcast into an UpdateTimeEvent on the
     * event bus. That broadcast reaches only receivers registered at runtime, which is why
     * onCreate registers this one in code.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                EventBusFactory.postEvent(new UpdateTimeEvent());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new MyBinder, whose getServiceInstance lets a bound component call
        // this service directly.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public PushMsgService getServiceInstance() {
            return PushMsgService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to restart the service after it is killed and to
        // pass the last start intent again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Slot for the dialog of showUserBuild; each call dismisses the previous dialog before
     * creating a new one.
     */
    private static Dialog build;
    @Override
    public void onCreate() {
        super.onCreate();

        // From Android 8 a foreground notification needs a channel, so that path builds one; older
        // versions accept an empty Notification. Both paths use notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startMyOwnForeground();
        }else{
            startForeground(1, new Notification());
        }

        // Registering makes the onEvent and onEventMainThread methods below receive posts;
        // onDestroy undoes it.
        EventBusFactory.getInstance().register(this);
        mApp = NativeAgent.getInstance();
        acMger = NativeAgent.AccountManager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
        mAlarmAnalyzeMsg = new alarmAnalyzeMsg(this);
        mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this, acMger);
    }

    /**
     * Channel id used by showNotification on Android 8 and later; the foreground notification uses
     * the channel "id" made in startMyOwnForeground.
     */
    public final static String channelId = "channel_fcm";
    public static final String channelName = "channel_name_1";

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "id";
        String channelName = "name";
        // IMPORTANCE_LOW keeps the service notification silent, and VISIBILITY_PRIVATE hides its
        // content on a secure lock screen. Creating the channel again on a later onCreate keeps
        // the existing channel with that id.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(false)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(1, notification);
    }

    /**
     * Subscribes to everything under the device's set branch: for deviceId ABC the topic is
     * 00s/01/x/300/ABC/set/#, where # is the MQTT multi-level wildcard. Logins without a device id
     * are ignored.
     */
    public void onEventMainThread(LoginMessage login){
        String deviceId = login.getDeviceId();
        String serverIP = login.getIP();
        if(deviceId != null){
            String msgTopic = TOPIC+deviceId+"/set/#";
            onConnectMqttDIB(deviceId,msgTopic,serverIP);
        }
    }

    /**
     * Adds one native MQTT client for the device on port 8883, the standard MQTT-over-TLS port. It
     * logs in as and_ plus the device id, with SystemUtility.AMToken as password.
     */
    public static void onConnectMqttDIB(final String deviceId,final String msgTopic,final String serverIP){
        if (serverIP == null || msgTopic == null || serverIP == null) {
            return;
        }
        // The client id is a random integer from 0 to 99999999 written as text, so each connect
        // call draws a fresh random id.
        int ran = (int)(Math.random()*100000000);
        String passwd = SystemUtility.AMToken;
        String clientID = ""+ran;
        String userName = "and_"+deviceId;
        NativeAgent.getInstance().NativeAddMqttClientDIB(deviceId,serverIP,8883,userName,passwd,clientID,msgTopic);
    }

    /**
     * Publishes the body through the native client of that device. For a P70 device the topic is
     * its post/111 branch, e.g. 00s/01/x/300/ABC/post/111.
     */
    public void onEventMainThread(SendMessage mess){
        String msg = mess.getBody();
        String deviceId = mess.getDeviceId();
        String topic = null;
        if(deviceId != null){
            String head = deviceId.substring(0,4);
            if (SystemUtility.isP70Device(deviceId)){
                topic = TOPIC+deviceId+"/post/111";
            }
            NativeAgent.getInstance().NativePublishMessage(deviceId,topic,msg);
        }
    }

    /**
     * Native MQTT deliveries and LAN messages (next handler) take the same path into
     * OnMessageCallback, so one parser serves both transports.
     */
    public void onEvent(OnMessageCallbackDIB callback)throws JSONException{
        String topic = callback.getTopic();
        String  msg  = callback.getMsg();
        OnMessageCallback(topic,msg);
    }

    public void onEvent(OnLANMsg event)throws JSONException{
        String topic = event.getTopic();
        String  msg  = event.getMsg();
        OnMessageCallback(topic,msg);
    }

    public static String USER_TOPIC = "/t0/s2c/";
    /**
     * Connects the per-user MQTT client with the cached username and password. The username also
     * serves as the native client key, and the topic is /t0/s2c/ plus the username, which
     * OnMessageCallback recognises through USER_TOPIC.
     */
    public static void onConnectUserMqtt(){
        int ran = (int)(Math.random()*100000000);
        String passwd = mApp.getCache().getPassword();
        String userName = mApp.getCache().getUsername();
        String clientID = ""+ran;
        String serverIP = "mqtt.server.example";
        String topic = USER_TOPIC + userName;
        NativeAgent.getInstance().NativeAddMqttClientDIB(userName,serverIP,8883,userName,passwd,clientID,topic);
    }


    /**
     * Routes one incoming message. A topic containing /t0/s2c/ is handled as a user message first;
     * its uid is then cleared, so it continues only if an account matches. Device topics supply
     * the id and message type. A topic without a slash is used whole as the uid, with no type.
     * Messages for uids that have no Account stop here.
     */
    private void OnMessageCallback(String topic,String msg)throws JSONException{
        String uid = topic;
        String msgType = "";
        if (topic.contains(USER_TOPIC)) {
            parseResponseUserMsg(msg);
            uid = "";
        } else if (topic.contains("/")) {
            // topic segment 4 is the device id, segment 6 the message type
            uid = SystemUtility.getTopicUID(topic, 4);
            msgType = SystemUtility.getTopicUID(topic, 6);
        }
        Account account = acMger.getAccount(uid);
        if (account == null) {
            return;
        }
        // Type 101 goes to the alarm analyzer only while a password is cached. All other types,
        // including the empty type, are treated as status replies.
        if (msgType.equals("101")) {
            String pwd = mApp.getCache().getPassword();
            if(pwd == null || pwd.length() == 0 ){
                return;
            }
            mAlarmAnalyzeMsg.AnalyzeMsg(account, uid, msg);
        } else {
            parseResponseMsg(account, uid, msg);
        }
    }

    private static Dialog pushMsgBuild = null;
    /**
     * Keyed by device id; holds the dialog showBuild last created for that device, so each device
     * reuses one dialog.
     */
    public static HashMap<String,Dialog> DialogHashMap = new HashMap<>();
    /**
     * Maps each OK button of a showBuild dialog to its dialog; showBuild prunes the map on each
     * call.
     */
    public static HashMap<Button,Dialog> ButtonHashMap = new HashMap<>();
    /**
     * Formats the notification time as 24-hour HH:mm:ss, e.g. 14:05:09; Locale.US keeps the digits
     * Western whatever the device locale.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat(
            ("HH:mm:ss"), Locale.US);
    /**
     * Expects a msg field and a param field whose string form is nested JSON holding udid,
     * userEmail or deviceID. A missing msg or param throws JSONException back to the caller.
     */
    private void parseResponseUserMsg(String msg) throws JSONException {
        JSONObject object = new JSONObject(msg);
        String param = object.getString("param");
        JSONObject pro = new JSONObject(param);
        Iterator<?> iterator = pro.keys();
        String sessionID = null;
        String userEmail = null;
        String deviceId = null;
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            if (key.equals("udid")) {
                sessionID = pro.getString(key);
            }else if (key.equals("userEmail")) {
                userEmail = pro.getString(key);
            }else if (key.equals("deviceID")){
                deviceId = pro.getString(key);
            }
        }
        String message = object.getString("msg");
        if (message.equals("acc_login")) {
            // A login with no udid, or with a udid equal to this installation's own UUID, is
            // ignored; any other udid triggers an alert.
            if(sessionID == null || sessionID.equals(SystemUtility.getMyUUID())){
               return;
            }

            // In the foreground the UI is told through OnUserMsgEvent; in the background a system
            // notification is shown instead.
            if (SystemUtility.isAppOnForeground(PushMsgService.this)){
                EventBusFactory.postEvent(new OnUserMsgEvent(message));
            }else{
                showNotification(getString(R.string.selnevik_user_login));
            }
        } else if (message.equals("logout_acc")) {

        } else if (message.equals("devad") || message.equals("devmv")){
            String userID = mApp.getCache().getUsername();
            String pwd = mApp.getCache().getPassword();
            // For device added or moved, GetDeviceList is posted after 200 ms and reaches
            // onEventMainThread(GetDeviceList) in this service, which refetches the list over
            // HTTPS.
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(PushMsgService.this, userID, pwd),200);
        }
    }

    /**
     * Builds a notification titled msg whose text is the current time and time zone id, e.g.
     * 14:05:09 followed by the zone. Request code 100 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent. The fixed id R.string.app_name_l020 makes each call replace the previous
     * notification instead of stacking.
     */
    protected void showNotification(String msg) {

        // Opens IP116sMainActivity while AppManager holds an activity, and LoginActivity otherwise.
        String clsName = AppManager.getAppManager().currentActivity() != null ?
                "com.selnevik.activity.IP116sMainActivity" : "com.selnevik.activity.LoginActivity";

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent i = new Intent();
        i.setClassName(getPackageName(), clsName);
        PendingIntent contentIntent = PendingIntent.getActivity(PushMsgService.this, 100, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder = new Notification.Builder(this,channelId);
        }else{
            mBuilder = new Notification.Builder(this);
        }

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(PushMsgService.this.getResources(), R.drawable.icon));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);
        mBuilder.setContentTitle(msg);
        String timeZoneId = SystemUtility.getCurrentTimeZone();
        mBuilder.setContentText(sDateFormat.format(new Date()) + " " + timeZoneId);

        Notification notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(R.string.app_name_l020, notification);
    }


    /**
     * Stores every key of a status reply in the memory cache under uid plus key: for uid ABC and
     * {"online":"1"} the entry ABConline holds 1. The source is chosen by substring search on the
     * raw text: any occurrence of message picks message.response, otherwise msg is used. Either
     * must parse as a JSON object, or the error is printed and key parsing stops.
     */
    public void parseResponseMsg(Account account, String uid, String msg) {
        LOG.i("parseResponseMsg:" + msg);
        try {
            if (msg.contains("message") || msg.contains("msg")) {
                JSONObject object = new JSONObject(msg);
                String message = "";
                if (msg.contains("message")) {
                    JSONObject p = object.getJSONObject("message");
                    message = p.getString("response");
                }else if(msg.contains("msg")){
                    message = object.getString("msg");
                }

                JSONObject pro = new JSONObject(message);
                Iterator<?> iterator = pro.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String valueString = pro.getString(key);
                    mApp.getMemoryCache().set(uid + key, valueString);
                    // offline=1 marks the account offline; any offline key still saves the account
                    // and posts a page update.
                    if (key.equals("offline")) {
                        if (valueString.equals("1")) {
                            account.setOnline(0);
                        }
                        acMger.setAccount(uid, account);
                        EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
                    } else if (key.equals("online")) {
                        if (valueString.equals("0")) {
                            account.setOnline(0);
                        } else if (valueString.equals("1")) {
                            account.setOnline(1);
                            if(SystemUtility.isP70Device(uid)){
                                NativeAgent.getInstance().FindDevice(uid);
                            }
                        }
                        acMger.setAccount(uid, account);
                        EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This check runs even when parsing failed, so the IP116 screen receives the raw message
        // for its device whatever its format.
        String ip116DeviceId = mApp.getCache().getIP116DeviceId();
        if (ip116DeviceId != null && ip116DeviceId.equals(uid)) {
            EventBusFactory.postEvent(new ResponseMessageIP116Event(uid, msg));
            return;
        }
    }

    /**
     * Forwards to the alarm analyzer's notification, which opens IP116sMainActivity for that
     * device.
     */
    public void onEventMainThread(OnNotificationPushMsgEvent object) {
        String time = object.getTime();
        String name = object.getName();
        String deviceId = object.getDeviceId();
        mAlarmAnalyzeMsg.showNotification(this, time, name, "com.selnevik.activity.IP116sMainActivity", deviceId);
    }

    /**
     * Fetches the user's device list over HTTPS with the app's own SSL socket factory. Only the
     * cached username is read, not the event's fields.
     */
    public void onEventMainThread(GetDeviceList Device) {
        String userName = mApp.getCache().getUsername();
        String url = SystemUtility.getDevicelist2(userName);

        MySSLSocketFactory httpsFactory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(httpsFactory);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (arg2 == null) {
                    return;
                }
                String msg = new String(arg2);
                try {
                    // getString throws when reqAMSvr is missing, so such a reply jumps to the
                    // catch and its list is not analyzed.
                    new JSONObject(msg).getString("reqAMSvr");
                    String deviceList = new JSONObject(msg).getString("list");
                    // An empty list string is not passed to the analyzer.
                    if (deviceList == null || deviceList.length() == 0) {
                        return;
                    }
                    mDevicesAnalyzeMsg.AnalyzeMsg(deviceList);
                    LOG.i("AM DeviceList" + deviceList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (arg2 == null) {
                    return;
                }
                String msg = new String(arg2);
                LOG.i("AM DeviceList" + msg);
                try {
                    // Error replies carry a status. Status 467 clears the account list and posts
                    // DeviceListEvent; other statuses are only logged.
                    String status = new JSONObject(msg).getString("status");
                    LOG.i("Push getDeviceList" + status);
                    if (status != null && status.length() != 0) {
                        if (status.equals("467")) {
                            LOG.i("Push getDeviceList" + status);
                            AccountManager acMger = NativeAgent.AccountManager;
                            acMger.clearAccountList();
                            EventBusFactory.getInstance().post(new DeviceListEvent());
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private static Dialog k1Build;
    /**
     * Shows a one-button alert, dismissing the one from the previous call. Touches outside do not
     * cancel it, so it stays until OK is pressed.
     */
    public static void showAW1Build(String msg, String name, String time, Context mContext) {
        Button buildButton = null;

        if (k1Build != null){
            k1Build.dismiss();
        }
        k1Build = new Dialog(mContext, R.style.dialog);

        k1Build.show();
        Window window = k1Build.getWindow();
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);// MATCH_PARENT
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        k1Build.setCanceledOnTouchOutside(false);

        TextView name3 =  k1Build.findViewById(R.id.pushmsg_name);
        TextView time3 =  k1Build.findViewById(R.id.pushmsg_time);
        name3.setText(time);
        time3.setText(name);

        buildButton = k1Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                k1Build.dismiss();
            }
        });
    }


    /**
     * One dialog is kept per deviceId and reused while the same screen shows it, and the dialog
     * shown last is dismissed before another appears. A null deviceId is a valid HashMap key.
     */
    public static void showBuild(final String deviceId, final String time, final String name, Context mContext) {

        Button buildButton = null;
        if (pushMsgBuild != null){
            pushMsgBuild.dismiss();
        }
        // Dialog wraps the given context in a ContextThemeWrapper for its theme, which is why the
        // check below compares getBaseContext with mContext.
        pushMsgBuild = DialogHashMap.get(deviceId);
        // A dialog made on another screen, which may be gone by now, is not shown again.
        if (pushMsgBuild == null || ((ContextWrapper) pushMsgBuild.getContext()).getBaseContext() != mContext){
            pushMsgBuild = new Dialog(mContext, R.style.dialog);

            DialogHashMap.put(deviceId,pushMsgBuild);
        }
        pushMsgBuild.show();
         Window window = pushMsgBuild.getWindow();
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);// MATCH_PARENT
        // Setting the content view on every call inflates fresh views, so a reused dialog gets a
        // new OK button each time; this is why the button map is pruned below.
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(true);

        TextView name1 =  pushMsgBuild.findViewById(R.id.pushmsg_name);
        TextView time1 =  pushMsgBuild.findViewById(R.id.pushmsg_time);
        name1.setText(name);
        time1.setText(time);

        buildButton = pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // The button-to-dialog map lets OK dismiss the dialog that owns that button, even after
        // pushMsgBuild points elsewhere. The buttons of its earlier layout and of replaced dialogs
        // are dropped.
        ButtonHashMap.values().remove(pushMsgBuild);
        ButtonHashMap.values().retainAll(DialogHashMap.values());
        ButtonHashMap.put(buildButton, pushMsgBuild);

        final Button buildButtonF = buildButton;
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is looked up at click time, so a button already dropped from the map
                // does nothing when pressed.
                Dialog d = ButtonHashMap.get(buildButtonF);
                if(d != null){
                    d.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes both registrations from onCreate; without this the bus would keep delivering to
        // the destroyed service and the receiver would stay registered.
        EventBusFactory.getInstance().unregister(this);
        unregisterReceiver(receiver);
    }

    /**
     * Shows the login reminder in the push dialog layout: the title becomes the reminder text, the
     * time row is hidden and the user login line is shown. Like showAW1Build, it keeps one dialog
     * and closes only on OK.
     */
    public static void showUserBuild(Context mContext) {
        Button buildButton = null;
        if (build != null){
            build.dismiss();
        }
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);// MATCH_PARENT
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        build.setCanceledOnTouchOutside(false);

        buildButton = build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        TextView name =  build.findViewById(R.id.user_login_name);
        TextView name1 =  build.findViewById(R.id.pushmsg_name);
        TextView time =  build.findViewById(R.id.pushmsg_time);
        name1.setText(R.string.selnevik_reminder);
        name1.setVisibility(View.VISIBLE);
        time.setVisibility(View.GONE);
        name.setText(R.string.selnevik_user_login);
        name.setVisibility(View.VISIBLE);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }
}
