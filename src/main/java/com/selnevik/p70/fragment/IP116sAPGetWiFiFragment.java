/*
 * Runs the Wi-Fi step of access-point setup. The fragment listens on the event bus for its whole
 * life and waits for a MediaMsgEvent whose text carries scan_result_array. It parses the networks,
 * sorts them strongest first, fills the list and hides the progress bar. Tapping a row opens a
 * password dialog; confirming sends name, password and auth mode to the device through
 * NativeAgent, then replaces this page with the success page. Back, from the title button or the
 * activity's back hook, restores the guide's title and pops this page.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AP setup, after the guide: lists the networks the device found (its answer to the guide's
 * getWifiAndSetTimeZone comes over the P2P message callback), sends the chosen one with its
 * password, then shows the success page.
 */
public class IP116sAPGetWiFiFragment extends Fragment {

    private static final Log LOG = Log.getLog();
    private P70ApWifiActivity apActivity;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Filled from the scan answer and sorted before the adapter is built on this same list, so a
     * row tap's position indexes the network shown in that row.
     */
    private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
    /**
     * The current password dialog; each row tap replaces it with a new one.
     */
    private Dialog build;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so answers arrive for the fragment's
        // whole life, not only while it is shown.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ip116s_frag_ap_wifi_list, null);
        apActivity = (P70ApWifiActivity) getActivity();
        progressBar = (ProgressBar) view.findViewById(R.id.ip116s_ap_wifi_pbar);
        listView = (ListView) view.findViewById(R.id.ip116s_ap_wifi_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showPasswordBuild(mWifiLists.get(position));
            }
        });
        initTitle();
        return view;
    }

    private void initTitle() {
        apActivity.setTitle(getString(R.string.ip116_process_wifi_list));
        apActivity.setBackImage(R.drawable.ip116s_ic_back);
        apActivity.showBack();
        apActivity.back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Back returns to the guide's last page.
        apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
            @Override
            public boolean onBack() {
                back();
                return true;
            }
        });
    }

    private void back() {
        apActivity.setTitle(getString(R.string.ip116_set_configuration));
        // The guide's title is set back first because this page replaced it; popping then returns
        // to the guide.
        getFragmentManager().popBackStack();
    }

    /**
     * The answer holds scan_result_array, either at the top or nested as message -> response like
     * the push answer; each item is a JSON object (or a string of one) with ssid, rssi, auth_mode.
     */
    public void onEventMainThread(MediaMsgEvent event) {
        String msg = event.getMsg();
        // Cheap text check: any message without the key is ignored before JSON parsing.
        if (msg == null || !msg.contains("scan_result_array")) {
            return;
        }
        try {
            JSONObject object = new JSONObject(msg);
            // Walks down one level per pass, trying message before response, until the key
            // appears; a level given as a string is parsed as JSON. If neither key exists, get
            // throws and the catch below ends parsing. Example:
            // {"message":{"response":{"scan_result_array":[...]}}} takes two passes.
            while (!object.has("scan_result_array")) {
                Object inner = object.has("message") ? object.get("message") : object.get("response");
                object = inner instanceof JSONObject ? (JSONObject) inner : new JSONObject(inner.toString());
            }
            Object list = object.get("scan_result_array");
            // The array may likewise arrive as a JSON string and is parsed here.
            JSONArray array = list instanceof JSONArray ? (JSONArray) list : new JSONArray(list.toString());
            // Old results are cleared, so a repeated scan replaces the list instead of adding to
            // it.
            mWifiLists.clear();
            for (int i = 0; i < array.length(); i++) {
                // Android's getString coerces an object item to its JSON text, so object items and
                // string items both parse here.
                JSONObject item = new JSONObject(array.getString(i));
                IP116sSSIDInfoSeri info = new IP116sSSIDInfoSeri();
                info.setWifiSsid(item.optString("ssid"));
                // optInt yields 0 when rssi is missing, which sorts last and shows one bar.
                info.setWifiSingnal(item.optInt("rssi"));
                info.setWifiAuthMode(item.optString("auth_mode"));
                // optString gives an empty string for a missing ssid, so nameless networks are
                // skipped.
                if (info.getWifiSsid().length() > 0) {
                    mWifiLists.add(info);
                }
            }
        } catch (JSONException e) {
            // On error it returns before the adapter and progress bar are touched, so the spinner
            // keeps showing.
            LOG.i("wifi list: " + e);
            return;
        }
        // strongest first
        Collections.sort(mWifiLists, new Comparator<IP116sSSIDInfoSeri>() {
            @Override
            public int compare(IP116sSSIDInfoSeri lhs, IP116sSSIDInfoSeri rhs) {
                // Descending by signal: 80 comes before 45.
                return rhs.getWifiSingnal() - lhs.getWifiSingnal();
            }
        });
        // Layout id 0 is never inflated, because getView builds its own row.
        listView.setAdapter(new ArrayAdapter<IP116sSSIDInfoSeri>(getActivity(), 0, mWifiLists) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.ip116s_item_wifi, null);
                }
                IP116sSSIDInfoSeri info = getItem(position);
                // Bars: above 70 gives three, above 20 two, otherwise one; for example 85 shows
                // three, 50 two, 0 one.
                int signal = info.getWifiSingnal();
                ((TextView) convertView.findViewById(R.id.ip116_wifi_ssid)).setText(info.getWifiSsid());
                ((ImageView) convertView.findViewById(R.id.ip116_wifi_signal)).setImageResource(signal > 70
                        ? R.drawable.selnevik_icon_wifi_3 : signal > 20 ? R.drawable.selnevik_icon_wifi_2 : R.drawable.selnevik_icon_wifi_1);
                // The lock is hidden only when the auth mode is exactly "NONE"; any other value,
                // empty included, shows it.
                convertView.findViewById(R.id.ip116_wifi_lock).setVisibility(
                        "NONE".equals(info.getWifiAuthMode()) ? View.GONE : View.VISIBLE);
                return convertView;
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    private void showPasswordBuild(final IP116sSSIDInfoSeri wifi) {
        // The dialog is shown before its window is sized and given content, and views are looked
        // up only after setContentView.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_login);
        ((TextView) build.findViewById(R.id.login_wifi_name)).setText(wifi.getWifiSsid());
        // The show-password toggle is hidden in this dialog.
        build.findViewById(R.id.eye_btn).setVisibility(View.GONE);
        final EditText pass = (EditText) build.findViewById(R.id.login_wifi_pass);
        Button cancel = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same arguments as the change-Wi-Fi page sends.
                NativeAgent.getInstance().sendWiFiSet(1, wifi.getWifiSsid(), pass.getText().toString(),
                        wifi.getWifiAuthMode(), NativeAgent.getCache().getUsername());
                build.dismiss();
                // This replacement adds no back-stack entry.
                getFragmentManager().beginTransaction()
                        .replace(R.id.ip116s_ap_wifi_content, new IP116sAPSuccessfullyFragment())
                        .commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
