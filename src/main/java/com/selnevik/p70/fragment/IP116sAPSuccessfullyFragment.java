/*
 * Final screen of the access-point setup flow. On creation it hides the title back button, sets a
 * congratulation title, clears the guide fragment's static state, and installs a back listener
 * that swallows the back key. Pressing the start button posts a delayed device-list request built
 * from the cached username and password. It then calls avDisConnect, connects the native agent to
 * the cached IP116 device id, clears the guide state again and finishes the host activity.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

public class IP116sAPSuccessfullyFragment extends Fragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private P70ApWifiActivity apActivity;
    private View view;
    private Button start;
    private NativeAgent mApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_ap_successfully, null);
        apActivity = (P70ApWifiActivity) getActivity();
        if (mApp == null) {
            mApp = NativeAgent.getInstance();
        }
        initTitle();
        start = (Button) view.findViewById(R.id.star_tbtn);
        start.setOnClickListener(this);
        return view;
    }

    private void initTitle() {
        apActivity.hideBack();
        apActivity.setTitle(getString(R.string.selnevik_email_sinup_congratulations1));
        // Resets the guide's static fields so that opening the flow again starts at page 1 with no
        // pending settings check and no stored result.
        IP116sAPGuideFragment.pageCount = 1;
        IP116sAPGuideFragment.isSetAp = false;
        IP116sAPGuideFragment.AP = 0;
        apActivity
                .setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
                    @Override
                    public boolean onBack() {
                        // Always returning true consumes the back key. With the title back button
                        // hidden, the start button is the screen's own way out.
                        return true;
                    }
                });
    }

    private void initActionTitle() {
        getActivity().findViewById(R.id.ip116s_title_left_imgb).setVisibility(
                View.GONE);
        getActivity().findViewById(R.id.ip116s_title_right_imgb).setVisibility(
                View.GONE);
        TextView center_tv = (TextView) getActivity().findViewById(
                R.id.ip116s_title_center_tv);
        center_tv.setText(R.string.ip116_set_configuration);
        center_tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.star_tbtn:

                GetDeviceList mGetDeviceList = new GetDeviceList(getActivity(),
                        NativeAgent.getCache().getUsername(), NativeAgent.getCache()
                        .getPassword());
                // The device-list event goes to the event bus with a 200 ms delay instead of being
                // posted at once.
                EventBusFactory.getInstance().postDelayed(mGetDeviceList, 200);
                NativeAgent.avDisConnect();
                String ip116_device_id = NativeAgent.getCache().getIP116DeviceId();
                // Connects to the device id held in the native cache, passing 1 as the second
                // argument, right after the avDisConnect call.
                NativeAgent.getInstance().onConnect(ip116_device_id, 1);
                Log.e("tag", "Start = " + ip116_device_id);
                IP116sAPGuideFragment.pageCount = 1;
                IP116sAPGuideFragment.isSetAp = false;
                IP116sAPGuideFragment.AP = 0;
                // Finishing the activity closes the whole setup flow, including the guide
                // fragments on its back stack.
                apActivity.finish();
                break;
        }
    }

}
