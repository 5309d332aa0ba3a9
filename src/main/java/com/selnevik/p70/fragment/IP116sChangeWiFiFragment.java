/*
 * Lets the user move a device onto another Wi-Fi network. It shows the device's current network
 * and signal from the memory cache, lists the networks from the device's scan, and sends the
 * chosen SSID, password and security type through NativeAgent.sendWiFiSet. A pending change is
 * tracked by the isSend flag, the target name in wifiName and a 60 s TIME_OUT message on the
 * shared handler. Incoming ResponseMessageIP116Event messages either refresh the scan list or,
 * once the device reports itself online, settle the change as success or failure. All dialogs
 * share the single build field, so each new one replaces the last.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sChangeWiFiFragment extends IP116sSettingBaseFragment implements OnClickListener {
    private static final Log LOG = Log.getLog();
    private RelativeLayout mWifiRlt, mReconfigRlt, other_rl;
    private ListView mListView;
    private TextView mwifitv;
    private TextView actionCenterTitleName;
    private ImageButton actionBack;
    private ProgressBar changewifipBar;
    private View view;
    /**
     * Scan entries shown by mAdapter; replaced as a whole by updateViewDevice_H rather than edited
     * in place, and read by the item click listener by position.
     */
    private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<>();
    /**
     * The one dialog slot: password, "other network", connecting, success and failure dialogs all
     * go here, which is why the show methods dismiss the previous value first.
     */
    private Dialog build;
    private FragmentManager ftm;
    private ImageView lockImgv, signalImgv;
    /**
     * deviceId is the prefix of the memory-cache keys (deviceId + "ssid", deviceId + "rssi") and
     * the ID matched against incoming "online" messages; c_ssid is the network the device is on
     * now.
     */
    private String deviceId, c_ssid, mSSID;
    /**
     * True from the moment a Wi-Fi change is sent until success, failure or timeout is handled;
     * the success dialog and the "online" check run only while it is set.
     */
    private boolean isSend;
    /**
     * Gate for OnMessageCallbackDIB events: set on view creation and by the "other network" OK
     * button, cleared in onStop so events after the fragment stops are dropped.
     */
    private boolean Countdown;
    private PopupWindow popupWindow;
    /**
     * Signal of the current network, used for the top icon and for that network's row in the list;
     * 80 draws the strongest icon until a cached rssi arrives.
     */
    private int signal = 80;
    private RotateAnimation upAnim, downAnim;
    /**
     * Security type sent for a manually entered network; defaults to "WEP" and keeps the last
     * option picked in the type popup.
     */
    private String index = "WEP";
    private static final int CHANGEWIFI_SUCCESS = 1;
    private static final int HIDE_PROGRESSBAR = 2;
    private static final int TIME_OUT = 3;
    private static final int CHANGEWIFI_FAIL = 4;
    private String mOtherWifiName;
    private boolean isChecked = false;
    /**
     * SSID the device was asked to join, compared with the SSID it reports once back online to
     * tell success from failure.
     */
    private String wifiName = "";

    /**
     * Turns the fragment's message codes into UI. Timeout and result messages can come from the
     * delayed 60 s post or from onEventMainThread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The timeout is cancelled first so it cannot raise a failure dialog over the
                // success one; clearing isSend after showing makes a repeated success message a
                // no-op.
                case CHANGEWIFI_SUCCESS:
                    handler.removeMessages(TIME_OUT);
                    if (isSend) {
                        showBuild();
                        isSend = false;
                    }
                    break;
                case HIDE_PROGRESSBAR:
                    changewifipBar.setVisibility(View.GONE);
                    break;
                // A 60 s TIME_OUT clears isSend, so a later "online" message no longer settles the
                // change; code 0 selects the timeout text in showWifiFailBuild.
                case TIME_OUT:
                    isSend = false;
                    showWifiFailBuild(0);
                    break;
                case CHANGEWIFI_FAIL:
                    isSend = false;
                    showWifiFailBuild(-1);
                    break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters come from the
        // container chosen at attach time.
        view = inflater.inflate(R.layout.ip116s_frag_network_configuration, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        initView();
        // Each new view starts with no change pending and event handling enabled; these flags are
        // reset here rather than in onCreate because onStop clears Countdown.
        isSend = false;
        Countdown = true;
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.ip116_setting_network_configuration);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setOnClickListener(this);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy; between them the onEvent and
        // onEventMainThread methods below receive bus events.
        EventBusFactory.getInstance().register(this);
        // Taken once per fragment instance, so every cache lookup and device match below uses this
        // ID.
        deviceId = getCache().getIP116DeviceId();
    }

    private void initView() {
        other_rl = (RelativeLayout) view.findViewById(R.id.ip116_other_wifi_rlt);
        mWifiRlt = (RelativeLayout) view.findViewById(R.id.ip116s_current_wifi_rlt);
        mWifiRlt.setOnClickListener(this);
        mReconfigRlt = (RelativeLayout) view.findViewById(R.id.ip116s_Reconfiguration_rl);
        changewifipBar = (ProgressBar) view.findViewById(R.id.ip116s_changewifi_pBar);
        lockImgv = (ImageView) view.findViewById(R.id.ip116s_imgv1);
        signalImgv = (ImageView) view.findViewById(R.id.ip116s_imgv2);
        mReconfigRlt.setOnClickListener(this);
        mwifitv = (TextView) view.findViewById(R.id.ip116s_wifi_tv);
        mListView = (ListView) view.findViewById(R.id.ip116s_listview_wifi);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                IP116sSSIDInfoSeri mSSID = mWifiLists.get(position);
                String ssid = mSSID.getWifiSsid();
                // Rows without a name are ignored, and tapping the network the device already uses
                // opens no dialog.
                if (ssid == null || ssid.length() == 0) {
                    return;
                }
                // the network already in use is not offered again
                if (!ssid.equals(c_ssid)) {
                    sendWifiConnect(mSSID);
                }
            }
        });
        other_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuildOthers();

            }
        });
        // Two 200 ms rotations for the security-type arrow: up when the popup opens, back down
        // when it closes.
        upAnim = raAmin(0, 180);
        downAnim = raAmin(180, 360);
    }

    private void showBuildOthers() {
        // Dialog for joining a network not in the scan list, where the user types the SSID and
        // password and picks the security type.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_others);
        EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
        RelativeLayout layout1 = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_type_rl);
        final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
        final ImageView typeBtn = (ImageView) build.findViewById(R.id.btn_type);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
        final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
        final RelativeLayout pwd_rl = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_pwd_rl);
        type_tv.setTextColor(getResources().getColor(R.color.black));
        layout1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup is as wide as the type label and focusable, so a touch outside
                // dismisses it and fires the listener that turns the arrow back.
                popupWindow = new PopupWindow(contxtView, type_tv.getWidth(), LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(type_tv, 0, 0);
                typeBtn.startAnimation(upAnim);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        typeBtn.startAnimation(downAnim);
                    }
                });
            }
        });

        // The eye toggle always starts in the hidden state each time this dialog opens.
        isChecked = false;
        eyeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mWifiPwd.getText().toString();
                // An empty password field leaves the toggle unchanged, so the eye icon and masking
                // only switch once there is text.
                if (text == null || text.length() == 0) {
                    return;
                }
                // isChecked true means the password is shown: the tap masks it again, otherwise it
                // unmasks; the cursor is set to the end after each input-type change.
                if (isChecked) {
                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                } else {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;
            }
        });
        TextView opneTv = (TextView) contxtView.findViewById(R.id.opne_tv);
        TextView wepTv = (TextView) contxtView.findViewById(R.id.wep_tv);
        TextView wpa2Tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
        TextView wpaTv = (TextView) contxtView.findViewById(R.id.wpa_tv);
        opneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "OPEN" hides the password row, while the WEP, WPA and WPA2 choices below show it
                // again; each choice sets index and closes the popup.
                index = "OPEN";
                type_tv.setText(getString(R.string.selnevik_nothing));
                pwd_rl.setVisibility(View.GONE);
                popupWindow.dismiss();
                typeBtn.setImageResource(R.drawable.ip116_share_down);
            }
        });
        wepTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                index = "WEP";
                type_tv.setText(getString(R.string.selnevik_wep));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                typeBtn.setImageResource(R.drawable.ip116_share_down);
            }
        });
        wpaTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                index = "WPA";
                type_tv.setText(getString(R.string.selnevik_wpa));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                typeBtn.setImageResource(R.drawable.ip116_share_down);
            }
        });
        wpa2Tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                index = "WPA2";
                type_tv.setText(getString(R.string.selnevik_wpa2));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                typeBtn.setImageResource(R.drawable.ip116_share_down);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOtherWifiName = mWifiNameedt.getText().toString();
                String pass_other = mWifiPwd.getText().toString();
                // Re-enables OnMessageCallbackDIB handling in case the fragment was stopped and
                // resumed since the view was created.
                Countdown = true;
                String password2 = "";
                // An empty or null password is sent as "", and a null name as "", so sendWiFiSet
                // never gets null text.
                if (pass_other != null && !pass_other.equals("")) {
                    password2 = pass_other;
                }
                if (mOtherWifiName == null) {
                    mOtherWifiName = "";
                }
                String username = mApp.getCache().getUsername();
                // The 60 s timeout is scheduled before the request goes out, so even a send that
                // never gets a reply ends in the timeout dialog.
                handler.sendEmptyMessageDelayed(TIME_OUT, 60 * 1000);
                NativeAgent.getInstance().sendWiFiSet(1, mOtherWifiName, password2, index, username);
                build.dismiss();
                // isSend is set after the send; this click handler and the event handler both run
                // on the main thread, so a reply is not processed in between.
                isSend = true;
                showWifiBuild();
                wifiName = mOtherWifiName;
            }
        });
    }

    /**
     * Builds a 200 ms rotation around the view's centre; fillAfter keeps the end angle, so the
     * arrow stays turned between the up and down animations.
     */
    private RotateAnimation raAmin(float start, float end) {
        RotateAnimation animation = new RotateAnimation(start, end,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current SSID and signal are read from the memory cache on every resume, so returning
        // from another screen shows fresh values.
        c_ssid = mApp.getMemoryCache().get(deviceId + "ssid");
        mwifitv.setText(c_ssid);
        String signal = mApp.getMemoryCache().get(deviceId + "rssi");
        if (signal != null && signal.length() > 0) {
            updateSignal(Integer.valueOf(signal));
        }
        // Fallback: the spinner is hidden after 20 s even if no scan result arrives; a parsed
        // result removes this message and hides it sooner.
        handler.sendEmptyMessageDelayed(HIDE_PROGRESSBAR, 20 * 1000);
        sendGetWiFiList_H();
    }

    //更新全局信号
    private void updateSignal(int signal) {
        // Maps the signal value to one of three icons: 0–20 weak, 21–70 medium, above 70 strong;
        // for example, a cached rssi of "55" gives the medium icon. Negative values leave the icon
        // as it was.
        this.signal = signal;
        if (signal >= 0 && signal <= 20) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_1);
        } else if (signal > 20 && signal <= 70) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_2);
        } else if (signal > 70) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_3);
        }
    }

    /**
     * Every response refreshes the current SSID and signal from the cache first, so c_ssid is
     * current before the success check below compares it with wifiName.
     */
    public void onEventMainThread(ResponseMessageIP116Event event) {
        String signal = mApp.getMemoryCache().get(deviceId + "rssi");
        String ssid = mApp.getMemoryCache().get(deviceId + "ssid");
        c_ssid = ssid;
        mwifitv.setText(ssid);
        if (signal != null && signal.length() > 0) {
            updateSignal(Integer.valueOf(signal));
        }
        String massage = event.getMsg();
        // Scan results are picked out by a plain substring test on the raw text before any JSON
        // parsing.
        if (massage.contains("scan_result_array")) {
            updateViewDevice_H(massage);
        }
        // Only while a change is pending is an "online" message parsed. Text that is not valid
        // JSON or lacks deviceID or param ends in the JSONException catch.
        if (isSend && massage.contains("online")) {
            try {
                JSONObject object = new JSONObject(massage);
                String bmsg = object.getString("deviceID");
                // Messages about other devices are ignored, and only param "1" settles the change;
                // any other value leaves the timeout running.
                if (deviceId.equals(bmsg)) {
                    String param = object.getString("param");
                    if ("1".equals(param)) {
                        if (!NativeAgent.AccountManager.getAccount(deviceId).isP2PConnect()) {
                            NativeAgent.getInstance().onConnect(deviceId, 1);
                        }
                        handler.removeMessages(TIME_OUT);
                        // Example: after asking for "Home5G", a cached SSID of "Home5G" posts
                        // success, while "Office" posts failure.
                        if (TextUtils.equals(c_ssid, wifiName)) {
                            handler.sendEmptyMessage(CHANGEWIFI_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(CHANGEWIFI_FAIL);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private int checkWifi() {
        int result = 0;

        // Returns 1 when the device is online and already reports wifiName (also posting success),
        // -1 when it is online on another network, and 0 when there is no account or it is
        // offline.
        Account mDevice = NativeAgent.AccountManager.getAccount(deviceId);
        if (mDevice != null && mDevice.getOnline() == 1) {
            // Re-opens the P2P link when the account shows none, as the "online" path in
            // onEventMainThread does.
            if (!mDevice.isP2PConnect()) {
                NativeAgent.getInstance().onConnect(deviceId, 1);
            }
            if (TextUtils.equals(c_ssid, wifiName)) {
                result = 1;
                handler.sendEmptyMessage(CHANGEWIFI_SUCCESS);
            } else {
                result = -1;

            }
        } else {
            result = 0;
        }
        return result;
    }

    public void onEvent(OnMessageCallbackDIB event) {
        // After onStop clears Countdown these events are dropped; otherwise the topic's UID is
        // taken with getTopicUID(topic, 4) and passed with the message text to parseResponseMsg.
        if (!Countdown) {
            return;
        }
        String mMsg = event.getMsg();
        String uid = SystemUtility.getTopicUID(event.getTopic(), 4);
        parseResponseMsg(uid, mMsg);
    }

    public void onEvent(EventMessage event) {

    }

    private void sendWifiConnect(IP116sSSIDInfoSeri wBean) {
        // Password dialog for a network picked from the scan list; its security type comes from
        // the scan entry's auth_mode, not from the index field.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        isVisible = false;
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_login);
        TextView nameTv = (TextView) build.findViewById(R.id.login_wifi_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
        Button cancel = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
        nameTv.setText(wBean.getWifiSsid());
        nameTv.setTextColor(Color.BLACK);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.eye_btn);
        // Eye toggle state is reset so the password starts masked each time the dialog opens.
        isVisible = false;
        eyeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mWifiPwd.getText().toString();
                if (text == null || text.length() == 0) {
                    return;
                }
                if (isVisible) {
                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                } else {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isVisible = !isVisible;
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != wBean) {
                    String password = mWifiPwd.getText().toString();
                    // Same send order as the manual path: timeout scheduled, isSend set, request
                    // sent, then the connecting dialog replaces this one and wifiName records the
                    // target.
                    String type = wBean.getWifiAuthMode();
                    String password2 = "";
                    if (password != null && !password.equals("")) {
                        password2 = password;
                    }
                    mSSID = wBean.getWifiSsid();
                    handler.sendEmptyMessageDelayed(TIME_OUT, 60 * 1000);
                    isSend = true;
                    String username = mApp.getCache().getUsername();
                    NativeAgent.getInstance().sendWiFiSet(1, mSSID, password2, type, username);
                    build.dismiss();
                    showWifiBuild();
                    wifiName = mSSID;
                }
            }
        });
    }

    private void showWifiBuild() {
        // Shows a progress dialog while the change is pending; its button is hidden and outside
        // touches do not close it, so it stays until a success, failure or timeout dialog replaces
        // it.
        if (build != null) build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView titleTv = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar bar1 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        bar.setVisibility(View.VISIBLE);
        bar1.setVisibility(View.GONE);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    private void showBuild() {
        // Success dialog: progress bars hidden and the button relabelled OK.
        if (build != null) build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        final Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView titleTv = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar bar1 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        bar.setVisibility(View.GONE);
        bar1.setVisibility(View.GONE);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        titleTv.setVisibility(View.VISIBLE);
        cancel.setText(getString(R.string.selnevik_ok));
        titleTv.setText(getString(R.string.selnevik_toast_wangluoqiehuangchenggong));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK asks NativeAgent to find the device and opens a P2P connection to it before
                // closing.
                NativeAgent.getInstance().FindDevice(deviceId);
                NativeAgent.getInstance().onConnect(deviceId, 1);
                build.dismiss();
            }
        });
    }

    private void showWifiFailBuild(int code) {
        // Failure dialog with the same layout; code -1 shows the failure text and any other code,
        // such as 0 from TIME_OUT, shows the timeout text.
        if (build != null) build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        final Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView titleTv = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar bar1 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        bar.setVisibility(View.GONE);
        bar1.setVisibility(View.GONE);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        titleTv.setVisibility(View.VISIBLE);
        cancel.setText(getString(R.string.selnevik_ok));
        if (code == -1) {
            titleTv.setText(getString(R.string.ip116s_fail));
        } else {
            titleTv.setText(getString(R.string.chaoshi));
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Eye toggle state for the scanned-network password dialog, kept separate from isChecked used
     * by the manual-entry dialog.
     */
    private boolean isVisible = false;

    public void parseResponseMsg(String mDeviceId, String massage) {
        // Nothing is done unless a Wi-Fi change is pending.
        if (!isSend) {
            return;
        }
    }

    private void updateViewDevice_H(String massage) {
        String json;
        try {
            // The list sits three levels deep: message → response → scan_result_array. Each level
            // is read as a string and parsed again, so text holding nested JSON is accepted.
            JSONObject object = new JSONObject(massage);
            json = object.getString("message");
            object = new JSONObject(json);
            json = object.getString("response");
            object = new JSONObject(json);
            json = object.getString("scan_result_array");
            // The entries are gathered in a new list that replaces the shown one only when some
            // survive, so a message that fails or brings none leaves the previous list shown.
            List<IP116sSSIDInfoSeri> wifiLists = new ArrayList<>();
            JSONArray array = new JSONArray(json);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Each array element is read as a string and parsed into its own object, whose
                // keys are walked one by one.
                String array1 = array.getString(i);
                object = new JSONObject(array1);
                Iterator<?> iterator = object.keys();
                IP116sSSIDInfoSeri mSSID = new IP116sSSIDInfoSeri();
                while (iterator.hasNext()) {
                    String resultKey = iterator.next().toString();
                    String resultValue = object.getString(resultKey);
                    LOG.i("resultKey:" + resultKey);
                    // Only ssid, rssi and auth_mode are used; empty ssid or rssi values are
                    // skipped. Example: {"ssid":"Lab","rssi":"64","auth_mode":"WPA2"} gives an
                    // entry named Lab with signal 64 and a lock shown.
                    if (resultKey.equals("ssid")) {
                        if (resultValue != null && resultValue.length() != 0) {
                            mSSID.setWifiSsid(resultValue);
                        }
                    } else if (resultKey.equals("rssi")) {
                        if (resultValue != null && resultValue.length() != 0) {
                            mSSID.setWifiSingnal(Integer.valueOf(resultValue));
                        }
                    } else if (resultKey.equals("auth_mode")) {
                        mSSID.setWifiAuthMode(resultValue);
                    }
                }
                // Entries whose ssid was never set are dropped, so every row has a name.
                if (mSSID.getWifiSsid() != null) {
                    wifiLists.add(mSSID);
                }
            }
            LOG.i("resultKey:" + wifiLists.size());
            // When nothing survives, the adapter is left as it was.
            if (wifiLists.size() > 0) {
                // Sorted strongest first before the adapter is built, so row positions match the
                // sorted order used by the click listener.
                sortWifiList(wifiLists);
                mWifiLists = wifiLists;
                mListView.setAdapter(new mAdapter());
                mListView.setVisibility(View.VISIBLE);
                // The list is sized to show every row, with nothing left to scroll inside the
                // list.
                setListViewHeightBasedOnChildren(mListView);
                other_rl.setVisibility(View.VISIBLE);
            }
            // The 20 s hide is cancelled whenever a scan result parses, even when the list is
            // empty, so the spinner is hidden here.
            handler.removeMessages(HIDE_PROGRESSBAR);
            changewifipBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders entries by signal, highest first; for example, 30, 85, 60 becomes 85, 60, 30.
     * Collections.sort is stable, so equal signals keep their scan order.
     */
    public synchronized void sortWifiList(List<IP116sSSIDInfoSeri> mList) {
        if (mList == null || mList.size() <= 0) {
            return;
        }
        Collections.sort(mList, new Comparator<IP116sSSIDInfoSeri>() {
            @Override
            public int compare(IP116sSSIDInfoSeri lhs, IP116sSSIDInfoSeri rhs) {
                // Returning 1 when the left signal is lower pushes weaker networks towards the
                // end.
                if (lhs.getWifiSingnal() < rhs.getWifiSingnal()) {
                    return 1;
                }
                if (lhs.getWifiSingnal() > rhs.getWifiSingnal()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Binds mWifiLists to rows with a name, a signal icon and a lock icon, reusing row views
     * through a ViewHolder kept in the view's tag.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWifiLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mWifiLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ip116s_item_wifi, null);
                viewHolder = new ViewHolder();
                viewHolder.ssid = (TextView) convertView.findViewById(R.id.ip116_wifi_ssid);
                viewHolder.lock = (ImageView) convertView.findViewById(R.id.ip116_wifi_lock);
                viewHolder.signal = (ImageView) convertView.findViewById(R.id.ip116_wifi_signal);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            IP116sSSIDInfoSeri mSSID = mWifiLists.get(position);
            viewHolder.ssid.setText(mSSID.getWifiSsid());
            String ty = mSSID.getWifiAuthMode();
            String ssid = mSSID.getWifiSsid();
            int signal = mSSID.getWifiSingnal();
            // The row for the network the device is on shows the fragment's signal, taken from the
            // cache, instead of the scanned rssi.
            if (c_ssid != null && mSSID.getWifiSsid() != null && mSSID.getWifiSsid().equals(c_ssid)) {
                signal = IP116sChangeWiFiFragment.this.signal;
            }
            // Same thresholds as updateSignal: 0–20, 21–70 and above 70 choose the three icons.
            if (signal >= 0 && signal <= 20) {
                viewHolder.signal.setImageResource(R.drawable.selnevik_icon_wifi_1);
            } else if (signal > 20 && signal <= 70) {
                viewHolder.signal.setImageResource(R.drawable.selnevik_icon_wifi_2);
            } else if (signal > 70) {
                viewHolder.signal.setImageResource(R.drawable.selnevik_icon_wifi_3);
            }
            // The lock is hidden only for auth mode "NONE"; a null or any other mode shows it.
            if (ty != null && ty.equals("NONE")) {
                viewHolder.lock.setVisibility(View.GONE);
            } else {
                viewHolder.lock.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView ssid;
            ImageView lock, signal;
        }

    }


    @Override
    public void onClick(View v) {
        ftm.beginTransaction();
        int id = v.getId();
        // The title's back button pops this fragment off the back stack, and the reconfiguration
        // row opens P70ApWifiActivity.
        if (id == R.id.ip116s_title_left_imgb) {
            ftm.popBackStack();
        } else if (id == R.id.ip116s_Reconfiguration_rl) {
            Intent mIntent = new Intent(mContext, P70ApWifiActivity.class);
            startActivity(mIntent);
        }
    }


    @Override
    public void onStop() {
        // Stops OnMessageCallbackDIB handling and drops every pending handler message, so no
        // timeout, result or spinner message fires and opens a dialog after the fragment stops.
        Countdown = false;
        handler.removeCallbacksAndMessages(null);
        // Any open dialog is closed and the slot cleared, so the show methods start fresh after a
        // restart.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends the event bus registration made in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }


    /**
     * Sets the ListView height to the sum of its rows plus dividers; for example, 3 rows of 120 px
     * with a 2 px divider give 360 + 2 × 2 = 364 px. Returns at once for a null view or one
     * without an adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {//adapter.getCount()返回数据项的数目
            // Each row is built afresh through the adapter and measured with no size limit in
            // either direction.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only sit between rows, hence count − 1; here the method is called only after at
        // least one entry is in the list.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
