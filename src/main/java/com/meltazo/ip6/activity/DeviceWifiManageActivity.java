/*
 * Lets the user see which Wi-Fi network a camera is on and move it to another one. On create it
 * reads the camera from the app cache and labels the phone's current network if it looks like the
 * camera's own access point. A background task then opens or reuses an AV client, sends the list
 * request and polls for the reply, which is parsed into access points shown in the list. Tapping
 * one opens a password dialog whose OK button sends the chosen SSID and password to the camera on
 * another background task. The startThread flag is shared by the receive loops and is cleared by
 * back navigation to stop them.
 */
package com.meltazo.ip6.activity;

import android.app.Dialog;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip6.BaseActivity;
import com.meltazo.ip6.Meltazo;
import com.meltazo.ip6.R;
import com.meltazo.ip6.adapter.WifiListAdapter;
import com.meltazo.ip6.bean.Camera;
import com.meltazo.ip6.module.AV_Method;
import com.meltazo.ip6.module.IOTC_Method;
import com.meltazo.ip6.utils.LogUtil;
import com.meltazo.ip6.utils.ToastUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;

import java.util.LinkedList;
import java.util.List;

public class DeviceWifiManageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button iv_wifi_back;
    private ProgressBar wifi_pro;
    private TextView tv_current_wifi;
    private ListView lv_wifilist;
    /**
     * Camera shared with other screens; its session id and AV channel are read and written by
     * initCameraClient and by the receive loops.
     */
    private Camera camera ;
    private WifiListAdapter adapter;
    /**
     * Loop flag for both receive tasks: each loop runs only while it is true, a parsed reply or a
     * failed reconnect clears it, and leaving the screen clears it too.
     */
    private boolean startThread = true;
    /**
     * Parsed access points in reply order, with at most one entry per SSID.
     */
    private List<AVIOCTRLDEFs.SWifiAp> wifiList =new LinkedList<AVIOCTRLDEFs.SWifiAp>();
    /**
     * AV channel for the camera, -1 until one is known; initView loads it from the camera and
     * initCameraClient may replace it.
     */
    private int avclient=-1;
    /**
     * Password-visibility toggle for the Wi-Fi dialog; it flips on each tap and keeps its value
     * when a new dialog opens.
     */
    private boolean check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_manage);
        // initView must run first because it loads the camera and channel that both later calls
        // use. isApModule then fills the current-network label before the list task starts, so a
        // label from the phone's own connection wins over one found in the reply, which is set
        // only while the label is still empty.
        initView();
        isApModule();
        getWifiList();

    }

    private void initView() {
        wifi_pro = (ProgressBar) findViewById(R.id.wifi_pro);
        iv_wifi_back = (Button) findViewById(R.id.iv_wifi_back);
        tv_current_wifi = (TextView) findViewById(R.id.tv_current_wifi);
        lv_wifilist = (ListView) findViewById(R.id.lv_wifilist);
        iv_wifi_back.setOnClickListener(this);
        lv_wifilist.setOnItemClickListener(this);
        wifiList.clear();
        //用于接收从其他界面传递的参数
        camera = (Camera) Meltazo.getInstance().getCache("device_play",false);
        // A cached channel of 0 or more lets initCameraClient skip the connect step and only check
        // that the session is alive.
        avclient = camera.getAvChannel();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wifi_back:

                finish();
                // Clearing the flag stops an active receive loop at its next check; a loop blocked
                // in avRecvIOCtrl still waits until that call returns.
                startThread=false;
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until at least one access point has been parsed.
        if (wifiList.size() > 0) {
            setWifi(position);
        }
    }

    /**
     * Returns a usable AV channel or -1. With no cached channel it closes any old session and
     * connects by UID. It starts a client when the connect call returns a session id (0 or more). With a
     * cached channel it gives up if the session is dead, and starts a client only when the camera
     * holds none. A non-negative result is written back to the camera, which is where the receive
     * loops read it.
     */
    private int initCameraClient() {
        int connectSession = -1;
        LogUtil.i("iii", "avclient-----00->"+avclient);
        // avclient here is the field, so a channel started in this branch is kept for later calls
        // as well as copied to the camera below.
        if (avclient<0) {
            LogUtil.i("iii", "camera.getSessionId()-----11->"+camera.getSessionId());
            //连接之前无论是否连接上先断开session
            if (camera.getSessionId()>=0) {
                IOTCAPIs.IOTC_Session_Close(camera.getSessionId());
            }
            connectSession = IOTCAPIs.IOTC_Connect_ByUID(camera.getDeviceId());
            LogUtil.i("iii", "connectSession-----22->"+connectSession);
            // A negative connect result leaves avclient at -1, so the method returns -1 and the
            // list task gives up.
            if (connectSession>=0) {
                camera.setSessionId(connectSession);
                avclient = AVAPIs.avClientStart2(connectSession, "admin",
                        camera.getDevicePassword(), 20000, new int[1], 0,
                        new int[1]);
            }
            LogUtil.i("iii", "avclient-----33->"+avclient);
        } else {
            LogUtil.i("iii", "avclient-----44-");
            boolean isAlive=IOTC_Method.getInstance().CheckSessionAlive(camera);
            if (!isAlive) {
                return -1;
            }
            LogUtil.i("iii", "avclient-----55->"+camera.getAvChannel());
            // When the camera already holds a channel, avclient keeps its cached value and that
            // value is returned unchanged.
            if (camera.getAvChannel()<0) {
                avclient = AVAPIs.avClientStart2(camera.getSessionId(), "admin",
                        camera.getDevicePassword(), 20000, new int[1], 0,
                        new int[1]);
            }
            LogUtil.i("iii", "avclient-----66->"+avclient);
        }
        if (avclient>=0) {
            camera.setAvChannel(avclient);
            return avclient;
        }else{
            return -1;
        }

    }

    private void isApModule() {
        // AP模式管理网络 链接设备的wifi 就显示当前ssid
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        // getSSID reports a name in double quotes when it decodes as UTF-8, so the quotes are
        // stripped before the prefix and suffix test.
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid.contains("\"")) {
            ssid = ssid.replace("\"", "");
        }
        // Only a name that starts with selnevik and ends with IP6 is shown; any other network
        // leaves the label empty so the reply can fill it.
        if (ssid.startsWith("selnevik") && ssid.endsWith("IP6")) {
            tv_current_wifi.setText(ssid);
        }
    }

    private void getWifiList() {
        wifi_pro.setVisibility(View.VISIBLE);
        // 2048-byte reply buffer: after the 4-byte header it fits at most 56 records of 36 bytes
        // (4 + 56 × 36 = 2020).
        final byte[] ioBuffer = new byte[0x0800];
        final int[] ioType={AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP};
        new AsyncTask<Void , Void,Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // This local avclient shadows the field; initCameraClient updates both the field
                // and the camera's channel, and the loop reads the camera's channel.
                int avclient=initCameraClient();
                //获取wifi列表
                if(avclient < 0 || !AV_Method.getInstance().getWifiList(camera)){
                    return false;
                }
                while (startThread) {
                    int length = AVAPIs.avRecvIOCtrl(
                            camera.getAvChannel(), ioType, ioBuffer,
                            ioBuffer.length, 10000);
                    LogUtil.d("iii","getwifi list ret--> " + length);
                    if (length == -20012) {
                        // 数据未就绪
                        try {
                            // Polls every 30 ms while no reply is ready; an interrupt ends the
                            // task as a failure.
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else if (length == -20014 || length == -20013) {
                        // 丢帧或帧不完整，继续接收
                        continue;
                    } else if (length == -20015 || length == -20016) {
                        // 远端断开，重连后重新请求
                        startThread = false;
                        // The flag stays false while reconnecting. On success the old entries are
                        // dropped and the request is sent again before waiting. On failure the
                        // task ends with the flag still false, as it does once the screen is closing.
                        if (AV_Method.getInstance().remoteDisconnect(camera) && !isFinishing()){
                            startThread = true;
                            wifiList.clear();
                            AV_Method.getInstance().getWifiList(camera);
                            continue;
                        }
                        return false;
                    }
                    else if (length == AVAPIs.AV_ER_INVALID_SID || length == AVAPIs.AV_ER_TIMEOUT)
                    {
                        // An invalid session or a timed-out wait ends the task without a retry.
                        return false;
                    }
                    else if (length < 0) {
                        // Any other negative code is retried at once, so the loop ends only on a
                        // reply, one of the codes above, or the flag being cleared.
                        continue;
                    }
                    else{
                        startThread = false;
                        LogUtil.i("iii","length--> "+length);
                        LogUtil.i("iii","length---number-> "+ioBuffer[0]);
                        List<String> ssidList = new LinkedList<String>();
                        int dataEnd = Math.min(length, ioBuffer.length);
                        // Records start at offset 4 and are 36 bytes each, and byte 0 holds the
                        // count. With a count of 3 the bound is 108, so records start at 4, 40 and
                        // 76 and i ends at 112. The second test stops early when the reply is
                        // shorter than the records it claims, and a count of 0 or a negative byte
                        // reads none.
                        for (int i = 4; i < ioBuffer[0]*36 && i + 36 <= dataEnd; ) {
                            byte[] apBytes = new byte[36];
                            for (int j = 0; j < 36; j++) {
                                apBytes[j] = ioBuffer[i++];
                            }
                            AVIOCTRLDEFs.SWifiAp ap = new AVIOCTRLDEFs.SWifiAp(apBytes);
                            // Only the first record for each SSID is kept, so a name repeated by
                            // the camera shows once.
                            if (!ssidList.contains(ap.getSsid())) {
                                ssidList.add(ap.getSsid());
                                wifiList.add(ap);
                                // A record with status 1 fills the label only if neither
                                // isApModule nor an earlier record has set it; the text change is
                                // posted to the UI thread.
                                if(ap.getStatus()==1&&TextUtils.isEmpty(tv_current_wifi.getText().toString())
                                        ){
                                    final String ssid = ap.getSsid();
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_current_wifi.setText(ssid);
                                        }
                                    });
                                }
                                LogUtil.i("iii","wifiAp.ssid--->  "
                                        +ap.getSsid()+"  ----wifiAp.status----> "+
                                        ap.getStatus());
                            }
                        }
                        // An empty parse counts as failure, so the toast shows instead of a blank
                        // list.
                        if (wifiList.size()==0) {
                            return false;
                        }else{
                            // The adapter is built here but attached only in onPostExecute, on the
                            // UI thread.
                            adapter = new WifiListAdapter(context, wifiList);
                        }
                        return true;
                    }
                }
                return false;
            }


            @Override
            protected void onPostExecute(Boolean result){
                if (wifi_pro !=null) {
                    wifi_pro.setVisibility(View.INVISIBLE);
                }
                // On failure the toast appears and whatever the list view already shows stays as
                // it is.
                if (result){
                    if (adapter != null){
                        lv_wifilist.setAdapter(adapter);
                    }
                }else{
                    ToastUtil.showToast( R.string.nowifi);
                }

            }
        }.execute();
    }

    /**
     * Same request and parse as getWifiList, but it uses the avclient field as it stands without
     * starting a client, and a negative field ends the task at once with the toast.
     */
    private void refreshWifiList() {
        wifi_pro.setVisibility(View.VISIBLE);
        final byte[] ioBuffer = new byte[0x0800];
        final int[] ioType={AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP};
        new AsyncTask<Void , Void,Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                LogUtil.d("iii222","getwifi list avclient--> " + avclient);
                if (avclient >= 0) {
                    boolean ioCtrl = AV_Method.getInstance().getWifiList(camera);
                    LogUtil.d("iii222","getwifi list ioCtrl--> " + ioCtrl);
                    if(ioCtrl){
                        while (startThread) {
                            int length = AVAPIs.avRecvIOCtrl(
                                    camera.getAvChannel(), ioType, ioBuffer,
                                    ioBuffer.length, 10000);
                            LogUtil.d("iii222","getwifi list ret--> " + length);
                            if (length == -20012) {
                                // 数据未就绪
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            } else if (length == -20014 || length == -20013) {
                                // 丢帧或帧不完整，继续接收
                                continue;
                            } else if (length == -20015 || length == -20016) {
                                // 远端断开，重连后重新请求
                                startThread = false;
                                // Reconnects and resends the request as in the first load; the
                                // flag goes back to true only when that succeeds and the screen is
                                // not closing.
                                if (AV_Method.getInstance().remoteDisconnect(camera) && !isFinishing()) {
                                    startThread = true;
                                    wifiList.clear();
                                    AV_Method.getInstance().getWifiList(camera);
                                    continue;
                                }else{
                                    return false;
                                }
                            }
                            else if (length == AVAPIs.AV_ER_INVALID_SID || length == AVAPIs.AV_ER_TIMEOUT)
                            {
                                return false;
                            }
                            else if (length < 0) {
                                // Unlike the first load, any other negative code ends the loop
                                // instead of retrying, and the task reports failure.
                                startThread = false;
                            }
                            else{
                                startThread = false;
                                LogUtil.i("iii222","length--> "+length);
                                LogUtil.i("iii222","length---number-> "+ioBuffer[0]);
                                List<String> ssidList = new LinkedList<String>();
                                int dataEnd = Math.min(length, ioBuffer.length);
                                for (int i = 4; i < ioBuffer[0]*36 && i + 36 <= dataEnd; ) {
                                    byte[] apBytes = new byte[36];
                                    for (int j = 0; j < 36; j++) {
                                        apBytes[j] = ioBuffer[i++];
                                    }
                                    AVIOCTRLDEFs.SWifiAp ap = new AVIOCTRLDEFs.SWifiAp(apBytes);
                                    if (!ssidList.contains(ap.getSsid())) {
                                        ssidList.add(ap.getSsid());
                                        wifiList.add(ap);
                                        if(ap.getStatus()==1&&TextUtils.isEmpty(tv_current_wifi.getText().toString())
                                                ){
                                            final String ssid = ap.getSsid();
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tv_current_wifi.setText(ssid);
                                                }
                                            });
                                            // The record that filled the label is taken out of the
                                            // list, so the list holds only other networks; a
                                            // status-1 record that meets an already-set label
                                            // stays in the list. If it was the only record, the
                                            // list is empty and the task reports failure.
                                            wifiList.remove(ap);
                                        }
                                        LogUtil.i("iii222","wifiAp.ssid--->  "
                                                +ap.getSsid()+"  ----wifiAp.status----> "+
                                                ap.getStatus());
                                    }
                                }
                                if (wifiList.size()==0) {
                                    return false;
                                }else{
                                    adapter = new WifiListAdapter(context, wifiList);
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result){
                if (wifi_pro !=null) {
                    wifi_pro.setVisibility(View.INVISIBLE);
                }
                if (result){
                    LogUtil.i("iii222","wifiAp.ssid--->  "+avclient);
                    if (adapter != null){
                        lv_wifilist.setAdapter(adapter);
                    }
                }else{
                    ToastUtil.showToast( R.string.nowifi);
                }

            }
        }.execute();
    }

    /**
     * 弹出设置wifi信息的对话框
     *
     * @param position
     */
    private void setWifi(final int position) {
        // Reads the tapped record from the list view's adapter, so position must index the
        // adapter's data.
        final AVIOCTRLDEFs.SWifiAp wap = (AVIOCTRLDEFs.SWifiAp) lv_wifilist.getItemAtPosition(position);
        final Dialog dialog = new Dialog(this, R.style.myDialog);
        dialog.setContentView(R.layout.wifi_set_dialog);
        dialog.show();
        final View lyBtnHide = dialog.findViewById(R.id.ly_btn_hide);
        TextView tvSetWifi = (TextView) dialog.findViewById(R.id.tv_set_wifi);
        final EditText et_set_wifipass = (EditText) dialog.findViewById(R.id.et_set_wifipass);
        final ImageView iv_hide_pass = (ImageView) dialog.findViewById(R.id.iv_hide_pass);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        tvSetWifi.setText(wap.getSsid());
        lyBtnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                      //显示密码
                if (check) {
                    iv_hide_pass.setBackgroundResource(R.drawable.check_default);
                    et_set_wifipass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {//隐藏密码
                    iv_hide_pass.setBackgroundResource(R.drawable.check_click);
                    et_set_wifipass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                CharSequence text = et_set_wifipass.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                check=!check;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The channel is read from the camera when OK is tapped, not when the dialog
                // opened; an empty password is sent as an empty string.
                setDeviceWifi(camera.getAvChannel(), wap.getSsid(), et_set_wifipass.getText().toString());
            }
        });
    }

    /**
     * Sends the SSID and password on a background task; on success the label shows the new
     * network, otherwise it keeps the old one. The list itself is not reloaded.
     */
    private void setDeviceWifi(final int channel, final String wifiName, final String passWord) {
        wifi_pro.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void[] params) {
                System.out.println("channel===="+channel+wifiName);
                return AV_Method.getInstance().setCurrentWifi(channel,wifiName,passWord);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (wifi_pro !=null) {
                    wifi_pro.setVisibility(View.INVISIBLE);
                }

                if (result) {
                    tv_current_wifi.setText(wifiName);
                    ToastUtil.showToast( R.string.operate_success);
                } else {
                    ToastUtil.showToast( R.string.operate_failed);
                }
            }

        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The flag is cleared before finish so running receive loops stop, and super still
                // receives the key.
                startThread=false;
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
