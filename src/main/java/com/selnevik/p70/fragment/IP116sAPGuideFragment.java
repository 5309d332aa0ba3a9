/*
 * Walks the user through three pages of joining the device's access point, toggling two layouts
 * inside one inflated view instead of swapping fragments. The static pageCount tracks the page;
 * the three buttons and back() move between pages. On page 3, if AP is not 1, the system settings
 * open and isSetAp is set. onResume then posts SET_AP_WIFI, and the handler checks the current
 * SSID twice, a second apart, setting AP to 1 on a match or 2 with a failure dialog. With AP at 1,
 * the next button sends the time zone to the native agent and replaces this fragment with
 * IP116sAPGetWiFiFragment.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.Log;

import java.util.TimeZone;

@SuppressLint("NewApi")
public class IP116sAPGuideFragment extends Fragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private FragmentManager ftm;
    private View view;
    private Button ip116s_next_btn, ip116s_back_btn, ip116s_next_btn2;
    /**
     * The host must be a P70ApWifiActivity; the cast in onCreateView throws ClassCastException for
     * any other activity.
     */
    private P70ApWifiActivity apActivity;
    private RelativeLayout ip116_process_ly1, ip116_process_ly2;
    private ImageView ip116s_process_page_imgv;
    /**
     * pageCount, isSetAp and AP are static, so they outlive this fragment. They are reset from
     * outside, by the title back button and the back key here and by the success page.
     */
    public static int pageCount = 1;// 页面计数器

    /**
     * Message codes for the handler: START_ANIM starts the blinking animation, and SET_AP_WIFI
     * runs one SSID check.
     */
    private static final int START_ANIM = 0, SET_AP_WIFI = 1;
    private ImageView ip116s_process_imgv;
    private TextView ip116s_process_tv;
    private TextView ip116_s_process_tv_3;
    private WifiManager wifiManager;
    private boolean isAp = false;
    /**
     * Set true just before launching the system settings and cleared in onCreate, so only a resume
     * that follows a settings trip starts the SSID polling.
     */
    public static boolean isSetAp;// 检查APP已经从设置界面返回
    /**
     * 0 means unchecked or reset, 1 means the SSID matched, and 2 means polling gave up. Only 1
     * lets page 3's next button continue.
     */
    public static int AP;// P70连接AP结果
    private Dialog build;
    /**
     * Counts SSID checks during one polling run; onResume starts it at 1.
     */
    private int count = 0;
    private ProgressBar ip116_ap_connecting_pbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the field is static, clearing it here stops a true value left by an earlier
        // instance from starting the poll on this fragment's first resume.
        isSetAp = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ftm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.ip116s_frag_process_guide, null);
        apActivity = (P70ApWifiActivity) getActivity();
        initTitle();
        initFindById();
        return view;
    }

    private void initTitle() {
        // Back key presses are always consumed: both branches return true, and back() itself
        // always returns true.
        apActivity
                .setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
                    @Override
                    public boolean onBack() {
                        boolean isback = back();
                        if (isback) {
                            return true;
                        } else {
                            return true;
                        }

                    }
                });
        apActivity.setBackImage(R.drawable.ip116_pclose_back);
        // The title back button closes the whole flow at once and resets pageCount and AP, so the
        // next opening starts at page 1.
        apActivity.back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageCount = 1;
                AP = 0;
                isAp = false;
                apActivity.finish();
            }
        });
        apActivity.showBack();
    }

    private void initFindById() {

        ip116s_process_page_imgv = (ImageView) view
                .findViewById(R.id.ip116s_process_page_imgv);

        ip116s_process_imgv = (ImageView) view
                .findViewById(R.id.ip116s_process_imgv);
        ip116s_process_tv = (TextView) view
                .findViewById(R.id.ip116s_process_tv);

        ip116_process_ly1 = (RelativeLayout) view
                .findViewById(R.id.ip116_process_ly1);
        ip116_process_ly2 = (RelativeLayout) view
                .findViewById(R.id.ip116_process_ly2);
        ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
        ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn);
        ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2);

        // Initial state: layout 1, used by pages 1 and 3, is shown; layout 2, used by page 2, is
        // hidden along with the page-3 text.
        ip116_process_ly1.setVisibility(View.VISIBLE);

        ip116_ap_connecting_pbar = (ProgressBar) view.findViewById(R.id.ip116_ap_connecting_pbar);

        ip116_process_ly2.setVisibility(View.GONE);
        ip116s_next_btn.setOnClickListener(this);
        ip116s_back_btn.setOnClickListener(this);
        ip116s_next_btn2.setOnClickListener(this);

        ip116_s_process_tv_3 = (TextView) view
                .findViewById(R.id.ip116s_process_tv_3);
        ip116_s_process_tv_3.setVisibility(View.GONE);

        // The animation starts 200 ms later through the handler; onDestroyView drops the message
        // if the view goes first.
        handler.sendEmptyMessageDelayed(START_ANIM, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a settings trip. It hides all three buttons, shows the spinner and
        // schedules the first check a second later. Starting count at 1 gives exactly two checks,
        // at about 1 s and 2 s.
        if (isSetAp) {
            count = 1;
            ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
            ip116s_next_btn.setVisibility(View.GONE);
            ip116s_next_btn2.setVisibility(View.GONE);
            ip116s_back_btn.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
        }
        // Page 3 is redrawn on every resume while the static counter is 3, so a newly inflated
        // view still matches it. No such redraw exists for page 2.
        if (pageCount == 3) {
            ip116_process_ly1.setVisibility(View.VISIBLE);
            ip116_process_ly2.setVisibility(View.GONE);
            ip116s_process_page_imgv
                    .setBackgroundResource(R.drawable.ip116s_step3);
            ip116s_process_imgv.setBackgroundResource(R.drawable.p70_phone);
            ip116s_process_tv.setText(R.string.ip116_process_step3);
            ip116s_process_tv.setVisibility(View.GONE);
            ip116_s_process_tv_3.setVisibility(View.VISIBLE);
            ip116s_next_btn.setText(getString(R.string.ip116_process_wifi_list));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip116s_next_btn:

                // From page 1 it switches to layout 2 with the step-2 images and text, then calls
                // the native agent's onDisConnect. When pageCount is 2, this button does nothing.
                if (pageCount == 1) {
                    ip116_process_ly1.setVisibility(View.GONE);
                    ip116_process_ly2.setVisibility(View.VISIBLE);
                    ip116s_process_page_imgv
                            .setBackgroundResource(R.drawable.ip116s_step2);
                    ip116s_process_imgv
                            .setBackgroundResource(R.drawable.ip116s_ip116_2);
                    ip116s_process_tv.setText(R.string.ip116_process_step2);
                    pageCount = 2;
                    NativeAgent.getInstance().onDisConnect();

                } else if (pageCount == 3) {
                    // Only a confirmed SSID match continues the flow. AP at 0 or 2 sends the user
                    // to the settings again.
                    if (AP == 1) {
                        TimeZone t = TimeZone.getDefault();
                        String id = t.getID();
                        // Sends the phone's default time zone ID, such as America/New_York, along
                        // with the fixed "device_ap_all" argument.
                        NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", id);

                        FragmentTransaction ftran = ftm.beginTransaction();
                        ftran.replace(R.id.ip116s_ap_wifi_content,
                                new IP116sAPGetWiFiFragment());
                        ftran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ftran.addToBackStack(null);
                        ftran.commit();
                    } else {
                        // onResume overwrites this value with 1 before polling starts, so that
                        // value governs the attempt count.
                        count = 0;
                        isSetAp = true;
                        // Opens the general settings screen, not a Wi-Fi-specific one. Returning
                        // from it triggers onResume, where isSetAp starts the check.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }
                break;
            case R.id.ip116s_back_btn:// 显示页面1

                // Returns to page 1 from any page. startAnim replaces the image background set by
                // the other pages, and the page-3 text swap is undone.
                pageCount = 1;
                ip116_process_ly1.setVisibility(View.VISIBLE);
                ip116_process_ly2.setVisibility(View.GONE);
                ip116s_process_page_imgv
                        .setBackgroundResource(R.drawable.ip116s_step1);
                startAnim();
                ip116s_process_tv.setText(R.string.ip116_process_step1);
                ip116s_process_tv.setVisibility(View.VISIBLE);
                ip116_s_process_tv_3.setVisibility(View.GONE);
                ip116s_next_btn.setText(getString(R.string.selnevik_next));
                break;

            case R.id.ip116s_next_btn2:

                // Moves to page 3 and shows the separate page-3 text view in place of
                // ip116s_process_tv; onResume repeats the same setup.
                pageCount = 3;
                ip116_process_ly1.setVisibility(View.VISIBLE);
                ip116_process_ly2.setVisibility(View.GONE);
                ip116s_process_page_imgv
                        .setBackgroundResource(R.drawable.ip116s_step3);
                ip116s_process_imgv.setBackgroundResource(R.drawable.p70_phone);
                ip116s_process_tv.setText(R.string.ip116_process_step3);
                ip116s_next_btn.setText(getString(R.string.ip116_process_wifi_list));

                ip116s_process_tv.setVisibility(View.GONE);
                ip116_s_process_tv_3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper, and its
     * messages touch views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_ANIM:
                    startAnim();
                    break;
                case SET_AP_WIFI:// 从AP设置返回后执行默认方法
                    if (CheckCurrentSSID()) {
                        AP = 1;
                        // Removes any other queued SET_AP_WIFI message, for example one posted by
                        // a second resume during polling, so a match ends the polling.
                        handler.removeMessages(SET_AP_WIFI);

                        ip116_ap_connecting_pbar.setVisibility(View.GONE);
                        ip116s_next_btn.setVisibility(View.VISIBLE);
                    } else {
                        // Trace: count starts at 1, so the first miss raises it to 2 and
                        // reschedules. The second miss fails 2 < 2 and gives up with AP set to 2.
                        if (count < 2) {
                            count++;
                            handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
                        } else {
                            AP = 2;
                            ip116_ap_connecting_pbar.setVisibility(View.GONE);
                            ip116s_next_btn.setVisibility(View.VISIBLE);
                            ip116s_back_btn.setVisibility(View.VISIBLE);
                            // After a failure all three buttons return, and the dialog offers to
                            // go back to the settings.
                            ip116s_next_btn2.setVisibility(View.VISIBLE);
                            showApFailBuild();
                        }
                    }
                    break;
            }
        }
    };

    private void showApFailBuild() {
        // A new dialog is built on each failure. The field holds the latest one, so both button
        // listeners dismiss that one.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        // The window is sized and given its content after show(), using the window the shown
        // dialog already has.
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ap_wifi_fail_connection);
        Button prv_dialog_ok = (Button) build.findViewById(R.id.prv_dialog_ok);
        prv_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                build.dismiss();

                count = 0;
                // The retry mirrors page 3's next button: it flags the return and opens the
                // settings, and onResume then polls again.
                isSetAp = true;
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        Button cancel = (Button) build.findViewById(R.id.prv_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                build.dismiss();
            }
        });
    }

    /**
     * 检查当前WIFI连接的SSID
     *
     * @return boolean true-p70wifi，false不是p70wifi
     */
    private boolean CheckCurrentSSID() {
        try {
            // Any exception, including a null getActivity() after detaching, is swallowed and the
            // method returns false.
            wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

            // Requires both a connected active network and Wi-Fi switched on before the SSID is
            // read.
            if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
                // 拿到连接信息
                WifiInfo info = wifiManager.getConnectionInfo();
                // 拿到ssid
                String ssid = info.getSSID();
                if (ssid != null) {
                    // getSSID can wrap the name in double quotes. Replacing each quote with a
                    // space and trimming turns "Abc" into Abc; a quote inside the name would stay
                    // as a space.
                    ssid = ssid.replace('\"', ' ');
                    ssid = ssid.trim();
                    String projectName = "selnevik P70";
                    // A prefix match only: the cleaned SSID must start with projectName. A name
                    // that only contains it further on returns false.
                    if (ssid.indexOf(projectName) == 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断网络是否连接
     *
     * @return
     */
    private boolean isNetworkAvailable() {
        // Stays false when there is no active network, the network is not connected, or any
        // exception occurs.
        boolean result = false;
        try {
            ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 返回键事件处理
     *
     * @return true,自己处理；false，交给监听者处理
     */
    public boolean back() {

        // Each press steps back one page, 3 to 2 to 1, and page 1 resets AP and finishes the
        // activity. It returns true in every case.
        if (pageCount == 3) {
            // Going from page 3 to page 2 mirrors page 1's next button, and also swaps the two
            // text views back to how page 2 shows them.
            ip116_process_ly1.setVisibility(View.GONE);
            ip116_process_ly2.setVisibility(View.VISIBLE);
            ip116s_process_page_imgv
                    .setBackgroundResource(R.drawable.ip116s_step2);
            ip116s_process_imgv
                    .setBackgroundResource(R.drawable.ip116s_ip116_2);
            ip116s_process_tv.setText(R.string.ip116_process_step2);
            ip116s_process_tv.setVisibility(View.VISIBLE);
            ip116_s_process_tv_3.setVisibility(View.GONE);
            pageCount = 2;
        } else if (pageCount == 2) {
            pageCount = 1;
            ip116_process_ly1.setVisibility(View.VISIBLE);
            ip116_process_ly2.setVisibility(View.GONE);
            ip116s_process_page_imgv
                    .setBackgroundResource(R.drawable.ip116s_step1);
            // Restarting the animation replaces page 2's image. The text views already have page
            // 1's visibility, because page 2 leaves them that way.
            startAnim();
            ip116s_process_tv.setText(R.string.ip116_process_step1);
            ip116s_next_btn.setText(getString(R.string.selnevik_next));
        } else if (pageCount == 1) {
            // Only AP is reset before finishing, since pageCount is already 1 here.
            AP = 0;
            apActivity.finish();
        }

        return true;
    }

    /**
     * 启动页面闪烁动画
     */
    private void startAnim() {
        ip116s_process_imgv
                .setBackgroundResource(R.drawable.ip116_ap_wifi_anim);
        // The cast holds only while ip116_ap_wifi_anim is an animation-list drawable;
        // getBackground returns the drawable just set.
        AnimationDrawable animationDrawable = (AnimationDrawable) (ip116s_process_imgv
                .getBackground());
        animationDrawable.start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending START_ANIM and SET_AP_WIFI messages so none of them touches views after
        // they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
