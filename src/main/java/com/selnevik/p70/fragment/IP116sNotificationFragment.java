/*
 * Names the device that raised an alarm in the shared message layout, with the activity's title
 * bar switched to a back arrow and the notification title. The name is the current account's
 * nickname, or the cached device id when there is none.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.database.Account;
import com.selnevik.p70.R;

/**
 * Opened from an alarm notification: names the device that raised it. The device is the one
 * IP116sMainActivity made current before opening this page.
 */
public class IP116sNotificationFragment extends IP116sBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ip116s_frag_message, null);
        Account account = mApp.getIP116Account();
        // A null account and an empty nickname both fall back to the cached device id.
        String name = account != null ? account.getNickName() : null;
        if (name == null || name.length() == 0) {
            name = getCache().getIP116DeviceId();
        }
        ((TextView) view.findViewById(R.id.ip116s_message_tv)).setText(
                getString(R.string.ip116_notification_from) + " " + name);
        showActionTitle();
        ImageButton back = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        back.setImageResource(R.drawable.ip116s_ic_back);
        back.setOnClickListener(this);
        ((TextView) getActivity().findViewById(R.id.ip116s_title_center_tv)).setText(R.string.ip116_notification_title);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ip116s_title_left_imgb) {
            // Pops the back stack when it has an entry; otherwise the tap does nothing.
            onBack();
        }
    }
}
