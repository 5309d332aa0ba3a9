/*
 * Runs the main screen of a camera app: a side drawer lists the user's device accounts and menu
 * entries, and a shared content frame swaps fragments such as live video, album, authorization,
 * notification and account pages. It registers on an event bus in onCreate and unregisters in
 * onDestroy. Bus events reload the account list from AccountManager into accountsList, which the
 * inner adapter reads. Tapping a device row checks its authorization through updateTime, then
 * either shows the auth page or caches the device id and reconnects the native agent. onResume
 * reconnects to the cached device and onStop disconnects; appStart limits push dialogs to the time
 * between those two calls.
 */
package com.selnevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.meltazo.ip6.Meltazo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.Cache;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.custom.pulltorefresh.SqqPullToRefreshView;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.NickNameChangeEvent;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.fragment.MySharesFragment;
import com.selnevik.fragment.OthersFragment;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.p70.fragment.IP116AuthFragment;
import com.selnevik.p70.fragment.IP116sAlbumFragment;
import com.selnevik.p70.fragment.IP116sBaseFragment;
import com.selnevik.p70.fragment.IP116sLiveVideoFragment;
import com.selnevik.p70.fragment.IP116sNotificationFragment;
import com.selnevik.utils.BroadcastMonitor;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StartLogin;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class IP116sMainActivity extends FragmentActivity implements OnClickListener{
    private static final Log LOG = Log.getLog();
    /**
     * Values for the first argument of startFragment, which picks the page shown in the content
     * frame.
     */
    public static final int ID_IP116_LIVEVIDEO = 0;
    public static final int ID_IP116_ALBUM = 1;
    public static final int ID_IP116_AUTH = 2;
    private static final int GET_DEVICE_STATUS = 8;    
    private RelativeLayout actionbar;
    private DrawerLayout mDrawerLayout;
    private ImageView profileImage;
    private RelativeLayout profile_image_rl;
    /**
     * Assigned to this activity in onCreate, so other code can reach it statically.
     */
    public static Context context;
    private View tvLogout;
    private View About;
    private TextView MyShares;
    private TextView email;
    private TextView add_dev_iv;
    protected NativeAgent mApp;
    private DisplayMetrics dm;
    private LinearLayout left_ll;
    private String mEmail;
    private TextView name_tv;
    private ListView devices_lv;
    private MyAdapter devAdaped; 
    private SqqPullToRefreshView mPullToRefreshView;
    private FragmentManager fragmentManager; 
    private IP116sLiveVideoFragment liveVide;
    private IP116AuthFragment IP116Auth;
    /**
     * Backing list of MyAdapter. updateViewPage and the nickname handler replace the reference
     * rather than editing it, so the adapter must be notified after each swap.
     */
    public ArrayList<Account> accountsList = new ArrayList<Account>();
    private AccountManager acMger;
    /**
     * True between onResume and onStop. The alarm, user-message and page-update handlers act only
     * while it is set.
     */
    private boolean appStart = false;
    private Handler mHandler = new Handler();
    public String current_gid;
    public  int     isAPFrom = 0;
    public  int		isAPLive = 0;
    public  int		isAPLeft = 1;
    public  int		isAPSet = 2;
    private String  deviceId;
    /**
     * Set after onResume relaunches the launch intent once, so later resumes of this instance skip
     * the relaunch.
     */
    private boolean isRestart = false;
    /**
     * Consulted first by onBackPressed, so the current fragment can consume the back key.
     */
    private OnFragmentBackListener mOnFragmentBackListener; 
    /**
     * Set by updateTime. When true, the auth page was just shown and the row click stops before
     * switching device.
     */
    private boolean isAuth = false;

    protected Dialog build;
    private String deviceIDNotif;
    private BroadcastMonitor mBroadcastMonitor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppManager.getAppManager().finishNotSpecifiedActivity(LoginActivity.class);
        super.onCreate(savedInstanceState);
        // Registered before any event can arrive and paired with the unregister in onDestroy;
        // handlers are the onEventMainThread overloads.
        EventBusFactory.getInstance().register(this);
        // Empties the push service's static dialog and button maps.
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        setContentView(R.layout.ip116s_activity_main);
        if(mApp == null){
            mApp  = NativeAgent.getInstance();
        }
        acMger = mApp.AccountManager;
        fragmentManager = getSupportFragmentManager();
        context = this;
        SystemUtility.context = this;
        dm = new DisplayMetrics();  
        // Fills dm with the display size once, at creation.
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        findViews();
        // On recreation the fragment manager restores the fragments itself, so the live-video page
        // is added only on a fresh start. In that case liveVide stays null until startFragment
        // finds the fragment by its tag.
        if (savedInstanceState == null) {
            NativeAgent.isIP116Auth = false;
            liveVide  = new IP116sLiveVideoFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, liveVide,"LiveVideoFragmentTag").commit();
        }
        // A launch carrying a "notificationGid" extra opens the notification page for that device
        // straight away.
        deviceIDNotif = getIntent().getStringExtra("notificationGid");
        if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
            current_gid = deviceIDNotif;
            startNotification(current_gid);
        }
        // Watches connectivity changes for the activity's lifetime; unregistered in onDestroy.
        mBroadcastMonitor = new BroadcastMonitor();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastMonitor, intentFilter);
    }  
    @Override
    protected void onResume() {
    	super.onResume();
        SystemUtility.activity = this;
        // Set to "1" while the activity is in the foreground; onStop clears it to null.
        NativeAgent.isSendGCMNotifiaction = "1";
        appStart = true;
        mEmail = mApp.getCache().getUsername();
        if(mEmail != null){
            email.setText(mEmail);
        }
        // The cached avatar is a local file path, so it is loaded through a file Uri, and only
        // when the path is non-empty.
        String headimageurl = mApp.getCache().getAccountImageURI(mEmail);
        if(headimageurl!=null&&!headimageurl.isEmpty()){
            Uri imageUri = Uri.fromFile(new File(headimageurl));  
            profileImage.setImageURI(imageUri);
        }    
        name_tv = (TextView)findViewById(R.id.userName);
        String nikName = mApp.getCache().getUserNickname();
        if(nikName!=null){
            name_tv.setText(nikName);
        }
        // Reloads the device list, since accounts may have changed while the activity was stopped.
        updateViewPage();
        deviceId = getCache().getIP116DeviceId();
        // onStop disconnects, so each resume reconnects to the last device chosen and cached in
        // the list.
        if(deviceId != null){
            current_gid = deviceId;
            NativeAgent.getInstance().onConnect(deviceId,0);
        }
        // onNewIntent does not call setIntent, so this still reads the intent that first started
        // the activity.
        Intent intent = getIntent();
        String fromMqtt = intent.getStringExtra("from");
        LOG.e("intent................" + intent + "....from ===== " + fromMqtt +"....isRestart === " +isRestart);
        // With no "from" extra and no relaunch yet, starts the package's launch intent with
        // CLEAR_TOP once. For example, the first resume after a plain launch relaunches and sets
        // isRestart; every later resume skips this block.
        if(TextUtils.isEmpty(fromMqtt)&&!isRestart){
            Intent LaunchIntent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(LaunchIntent);    
            isRestart = true;
        }
    }
    /**
     * Acts only for P70 device ids. It selects that account, caches its id, empties the back stack
     * and shows the notification page.
     */
    private void startNotification(String deviceId){
        AppManager.getAppManager().finishNotSpecifiedActivity(IP116sMainActivity.class);
        Account account = mApp.AccountManager.getAccount(deviceId);
        if(SystemUtility.isP70Device(deviceId)) {
            mApp.setIP116Account(account);
            mApp.getCache().setIP116DeviceId(deviceId);
            // The count is read before the loop and each popBackStack call queues one asynchronous
            // pop. With two entries, two pops are queued and run before the new transaction.
            int count = fragmentManager.getBackStackEntryCount();
            for(int i = 0 ; i < count ;i++){
                fragmentManager.popBackStack();
            }
            IP116sNotificationFragment frag = new IP116sNotificationFragment();
            FragmentTransaction transaction  = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame,frag,"notification");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
            // Named back-stack entry, so back leaves the notification page and returns to what the
            // cleared stack restored.
            transaction.addToBackStack("notification");
            transaction.commit();
        }
    }
    /**
     * Locks the drawer shut so swipes cannot open it while a full-screen page is shown.
     */
    public void setTouchModeAboveNone() {
        if(mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
    /**
     * Unlocks the drawer so edge swipes open and close it again.
     */
    public void setTouchModeAboveFull() {
        if(mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
    /**
     * Replaces the content without a back-stack entry and reuses the existing live-video instance.
     * It is skipped while finishing, because a commit then would fail.
     */
    public void startDevicesListFragment() {
        if (isFinishing()) {
            return;
        }
        if (liveVide == null) {
            liveVide = new IP116sLiveVideoFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }
    /**
     * Shows the alarm dialog only while the activity is started and the alarm comes from a P70
     * device.
     */
    public void onEventMainThread(OnAlarmPushMsgEvent event){
        if(appStart) {
            String TimeShow = event.getTime();
            String Name = event.getName();
            String Id = event.getDeviceId();
            if(SystemUtility.isP70Device(Id)) {
                PushMsgService.showBuild(Id,TimeShow,Name,this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
             // Uses the "notificationDeviceID" key, unlike the "notificationGid" key read in
             // onCreate.
             deviceIDNotif = extras.getString("notificationDeviceID");
             if(deviceIDNotif != null){
                 startNotification(deviceIDNotif);
             }
        }
    }

    public void skipMotion(View view){
        // Marks the motion guide as seen in the cache and tells the player through the bus.
        mApp.getCache().setMotionGuide("1");
        EventBusFactory.postEvent(new PlayerEvent(1000));
    }
    public void showToggle() {
        // Unlocks first, since other screens may have locked the drawer closed.
        setTouchModeAboveFull();
        if(mDrawerLayout != null) {
            mDrawerLayout.openDrawer( GravityCompat.START);
        }
    }
    public void hideToggle(){
        if(mDrawerLayout != null) {
            mDrawerLayout.closeDrawer( GravityCompat.START);
        }
    }
    public void hideActionTitle(){
        actionbar.setVisibility(View.GONE);
    }
    public void showActionTitle(){
        actionbar.setVisibility(View.VISIBLE);
    }
    /**
     * After reloading the list, tells the live-video page how many devices there now are.
     */
    public void onEventMainThread(DeviceListEvent event){
        updateViewPage();
        if(liveVide!=null){
            liveVide.updateView(accountsList.size());
        }
    }
    private void updateViewPage(){
        // getView and getCount read the field each time, so notifying the adapter is enough to
        // show the new list.
        accountsList = acMger.getAccountList();
        if(devAdaped!=null){
            devAdaped.notifyDataSetChanged();
        }
    }
    private void findViews() {
        actionbar =(RelativeLayout) findViewById(R.id.ip116s_actionBar_rlt);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);        
        profileImage= (ImageView)findViewById(R.id.profile_image);
        profile_image_rl = (RelativeLayout)findViewById(R.id.left_menu_title);
        MyShares = (TextView) findViewById(R.id.tvMyShares);
        tvLogout = findViewById(R.id.tvLogout);
        About = findViewById(R.id.tvAbout);
        email = (TextView) findViewById(R.id.email);
        add_dev_iv = (TextView) findViewById(R.id.add_dev);
        // Closes the drawer before leaving for the Wi-Fi setup screen, so it is shut on return.
        add_dev_iv.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                hideToggle();
                Intent intent = new Intent(IP116sMainActivity.this,P70ApWifiActivity.class);
                startActivity(intent);
            }
        });
        profileImage.setOnClickListener(this);
        profile_image_rl.setOnClickListener(this);
        MyShares.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        About.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        devices_lv = (ListView)findViewById(R.id.ip116_devices_list_lv);
        devAdaped = new MyAdapter();
        devices_lv.setAdapter(devAdaped);
        mPullToRefreshView = (SqqPullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Waits one second before freshData, which both requests the list and stops the refresh
        // spinner.
        mPullToRefreshView.setOnRefreshListener(new SqqPullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        freshData();
                    }
                }, 1000);
            }
        });
        mDrawerLayout
        .setDrawerListener(new DrawerLayout.DrawerListener(){

            @Override
            public void onDrawerClosed(View arg0) {
            }

            @Override
            public void onDrawerOpened(View arg0) {
            }
            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }
            @Override
            public void onDrawerStateChanged(int arg0) {
            }

        });       
    }

    // 判断网络是否可用
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so that case counts
        // as unavailable.
        return ni != null && ni.isConnected();
    }
    /**
     * Rereads nickname and avatar after a profile edit; the avatar is keyed by the email read in
     * the last onResume.
     */
    public void onEventMainThread(ViewUpdateHeadIconEvent event){
        String nikName = mApp.getCache().getUserNickname();
        if(nikName!=null){
            name_tv.setText(nikName);
        }
        String headimageurl = mApp.getCache().getAccountImageURI(mEmail);
        if(headimageurl!=null&&!headimageurl.isEmpty()){
            Uri imageUri = Uri.fromFile(new File(headimageurl));  
            profileImage.setImageURI(imageUri);
        }    
    }
    @Override
    public void onClick(View v) {
        IP116sBaseFragment frag = null;
        switch (v.getId()) {
        case R.id.tvMyShares:    
            frag  = new MySharesFragment();
            break;
        case R.id.tvAbout:   
            frag  = new OthersFragment();
            break;
        case R.id.tvLogout:    
            logOut();
            return;
        case R.id.profile_image:
        case R.id.left_menu_title:
            frag  = new EditeAccountFragment();
            break;
        default:
            break;
        }
        if (frag!=null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, frag);           
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
            transaction.addToBackStack(null);
            transaction.commit();
        }
        if(mDrawerLayout != null) {
            mDrawerLayout.closeDrawer( GravityCompat.START);
        }
        setTouchModeAboveNone();
    }

    /**
     * Accounts with auth 2 go through DateUtils.myChecAuthDate. A false result shows the auth page
     * and sets isAuth; any other known account shows live video. For an unknown device id, only
     * isAuth is reset and the page stays.
     */
    private void updateTime(String deviceId){
        Account account = mApp.AccountManager.getAccount(deviceId);
        if(account != null){
            if(account.getAuth() == 2){
                if(!DateUtils.myChecAuthDate(account)){
                    startFragment(ID_IP116_AUTH);
                    isAuth = true;
                }else{
                    startFragment(ID_IP116_LIVEVIDEO);
                    isAuth = false;
                }
            }else{
                startFragment(ID_IP116_LIVEVIDEO);
                isAuth = false;
            }
        }else{
            isAuth = false;
        }
    }
    /**
     * Ignored while stopped; onResume reloads the list anyway.
     */
    public void onEventMainThread(ViewUpdatePageEvent event){
        if(appStart) {
            updateViewPage();
        }
    }

    /**
     * Only with a network does it ask for a fresh device list, using the cached username and
     * password. The pull-to-refresh spinner is stopped either way.
     */
    public void freshData(){
        if(isNetworkAvailable()) {
            devAdaped.notifyDataSetChanged();
            String email = mApp.getCache().getUsername();
            String pwd = mApp.getCache().getPassword();
            EventBusFactory.postEvent(new GetDeviceList(IP116sMainActivity.this, email, pwd));                    
        }
        mPullToRefreshView.setRefreshing(false);
    }
    public void load_data(){
        new Thread(){
            @Override
            public void run() {
            }  
        }.start();               
    }
    /**
     * Accounts without a model are skipped; StartLogin handles the rest.
     */
    public void onStartLogin(final Account account) {
        if(account.getModel() == null){
            return;
        }
        StartLogin.getInstance().onStartLogin(account);
    }
    public final Cache getCache() {
        return mApp.getCache();
    }
    /**
     * Rows come straight from the activity's accountsList field, so every replacement of that list
     * appears after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter{
        class ViewHolder{ 
            private TextView devName_tv;
            private ImageView devStatus_ic;
            private ImageView device_share;
            private ProgressBar progressBar;
            private View tv_accessory_if_liner;
        }

        @Override
        public int getCount() {
            return accountsList.size();
        }
        @Override
        public Object getItem(int position) {
            return accountsList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(IP116sMainActivity.this).inflate(R.layout.aw1_frag_devices_list_itme, null);
                holder.devName_tv = (TextView) convertView.findViewById(R.id.device_name_tv);
                holder.devStatus_ic = (ImageView)convertView.findViewById(R.id.device_status_ic);
                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar_connecting);
                holder.tv_accessory_if_liner = convertView.findViewById(R.id.tv_accessory_if_liner);
                holder.device_share = (ImageView)convertView.findViewById(R.id.device_share);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebound on every call because recycled views move between positions; the listener
            // captures this call's position.
            holder.tv_accessory_if_liner.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    // Reads the list at click time, so a list swapped since binding decides which
                    // device is chosen.
                    String deviceId = accountsList.get(position).getGid(); 
                    if(SystemUtility.isP70Device(deviceId)){ 
                        mDrawerLayout.closeDrawer( GravityCompat.START);
                        // Runs the authorization check first; when the auth page was shown, the
                        // current device and playback stay as they are.
                        updateTime(deviceId);
                        if(isAuth) {
                            return;
                        }
                        current_gid=deviceId;
                        // Stops playback before the cached id and native connection change, then
                        // restarts it on the new device.
                        if(liveVide!=null)
                            liveVide.onStopPlay();
                        getCache().setIP116DeviceId(deviceId);
                        NativeAgent.getInstance().onConnect(current_gid,0);
                        if(liveVide!=null)
                            liveVide.onStartPlay();
                    }                       
                }
            });
            Account account = accountsList.get(position);
            final String deviceName = account.getNickName();
            holder.devName_tv.setText(deviceName);
            // Falls back to a fixed label only for P70 devices with an empty or null nickname.
            if((deviceName == null || deviceName.length()==0) && SystemUtility.isP70Device(account.getGid())) {
                holder.devName_tv.setText("HD WiFi Camera");
            }
            // Online 1 tints the status icon with the share colour, 0 tints it with the border
            // colour, and any other value hides the icon and shows a connecting spinner.
            if(account.getOnline() == 1){
                holder.devStatus_ic.setColorFilter(getResources().getColor(R.color.ip116_share_back));
                holder.devStatus_ic.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);  
            }else if(account.getOnline() == 0){  
                holder.devStatus_ic.setColorFilter(getResources().getColor(R.color.aw1s_border));
                holder.devStatus_ic.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }else{
                holder.devStatus_ic.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);        
            }        
            // The share badge is hidden only for auth 0; any other value shows it.
            if(account.getAuth() == 0) {
                holder.device_share.setVisibility(View.GONE);
            }else{
                holder.device_share.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
    
    public void setOnFragmentBackListener(OnFragmentBackListener backListener) {  
        this.mOnFragmentBackListener = backListener;  
    }  
    
    /**
     * If the listener returns true, the key is consumed. Otherwise the task moves to the
     * background instead of finishing, so the activity and its connection stay alive.
     */
    @Override
    public void onBackPressed() {
        if(mOnFragmentBackListener != null) {
            if(mOnFragmentBackListener.onBack()) {
                return;
            }
        }
        moveTaskToBack(false);
    }
    public void startFragment(int ...type) {
        // Only the first value picks the page; the album page also reads the second.
        if(type == null || type.length == 0) {
            return;
        }
        // Reuses the fragment found by tag and replaces only when it is not visible. There is no
        // back-stack entry, so back does not return to the previous page.
        if(type[0] == ID_IP116_LIVEVIDEO){
            liveVide = (IP116sLiveVideoFragment)fragmentManager
                    .findFragmentByTag("LiveVideoFragmentTag");
            if(liveVide == null){
                NativeAgent.isIP116Auth = false;
                liveVide = new IP116sLiveVideoFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit();
            }else if(!liveVide.isVisible()){
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit();
            }
            return;
        }
        else if(type[0]==ID_IP116_ALBUM){
            // Opens the album only when the second value is 5 or 6, passing it as the fragment
            // argument. For example, startFragment(1, 5) opens it, while startFragment(1) or
            // startFragment(1, 3) does nothing.
            if(type.length> 1 && (type[1]==5 || type[1]==6)){    
                IP116sAlbumFragment frag = new IP116sAlbumFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("", type[1]);
                frag.setArguments(bundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame,frag);            
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);          
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
        else if(type[0]==ID_IP116_AUTH){
            // One auth fragment instance is reused across calls, and the static flag marks that
            // auth mode is active.
            NativeAgent.isIP116Auth = true;
            if (IP116Auth == null) {
                IP116Auth = new IP116AuthFragment();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, IP116Auth);         
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);  
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    private void logOut(){
        // Shows a yes/no confirmation before any logout state is cleared.
        final  Dialog build = new Dialog(this, R.style.dialog);
        // The window is sized to full width after show(), then filled with the shared dialog
        // layout.
        build.show();
        Window window = build.getWindow();
        LayoutParams wl = window.getAttributes();
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        window.setLayout(wl.width, wl.height);        
        window.setContentView(R.layout.ip116s_formatsd_dialog);
        // The shared layout has two button areas; this hides one and shows the other.
        LinearLayout prvLL  = (LinearLayout) build.findViewById(R.id.prv_background);
        prvLL.setVisibility(View.GONE);
        LinearLayout backLL  = (LinearLayout) build.findViewById(R.id.dialog_back);
        backLL.setVisibility(View.VISIBLE);
        Button cancel = (Button) build.findViewById(R.id.dialog_cancel);
        Button sure = (Button) build.findViewById(R.id.dialog_ok);
        TextView title = (TextView) build.findViewById(R.id.dialog_title);
        TextView content = (TextView) build.findViewById(R.id.dialog_content);
        sure.setText(R.string.selnevik_yes);
        cancel.setText(R.string.selnevik_no);
        title.setText(R.string.selnevik_reminder);
        content.setText(R.string.selnevik_main_left_log_out_content);
        content.setTextSize(19);
        cancel.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                build.dismiss();   
            }
        });
        sure.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Unsubscribes push topics with an empty user list. A JSON error is only printed,
                // and logout continues.
                try {
                    SystemUtility.psbUserListSub(new ArrayList<String>(), IP116sMainActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }           
                // Must run before the password is cleared below, because sendLogout reads the
                // cached credentials.
                sendLogout();               
                mApp.destroyAllMqtt();
                mApp.AccountManager.clear();
                mApp.getCache().setPassword(null);
                mApp.getCache().setIP116DeviceId(null);  
                mApp.isSendGCMNotifiaction = null;    
                build.dismiss();
                Intent intent = new Intent(
                        IP116sMainActivity.this,
                        LoginActivity.class);
                // CLEAR_TOP with finish() leaves the login screen as the only visible activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Sends the logout request without waiting. Both callbacks are empty, so neither success nor
     * failure changes anything here.
     */
    private void sendLogout(){
        String myemail = mApp.getCache().getUsername();
        String mypwd = mApp.getCache().getPassword();
        String url = SystemUtility.userLogout2(myemail,mypwd);
        AsyncHttpClient client = new AsyncHttpClient();
        // Uses the SSL socket factory from SystemUtility instead of the client default.
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() { 
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { 
            } 
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
            }
        });
    }
    /**
     * Shows the user-message dialog only while the activity is started.
     */
    public void onEventMainThread(OnUserMsgEvent event){
        if(appStart) {
            PushMsgService.showUserBuild(IP116sMainActivity.this);
        }
    }
    public void onEventMainThread(NickNameChangeEvent event) {
        // Reloads the list so renamed devices show their new nickname at once.
        accountsList = mApp.AccountManager.getAccountList();              
        if(devAdaped!=null){
            devAdaped.notifyDataSetChanged();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Clears appStart first so push handlers stop showing dialogs. It then drops the device
        // connection that onResume reopens.
        appStart = false;
        NativeAgent.getInstance().onDisConnect();
        NativeAgent.isSendGCMNotifiaction = null;
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Undoes the bus registration and receiver from onCreate; both must stay paired with it.
    	EventBusFactory.getInstance().unregister(this);
    	unregisterReceiver(mBroadcastMonitor);
    }
}
