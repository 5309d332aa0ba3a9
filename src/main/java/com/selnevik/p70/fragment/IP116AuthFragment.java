/*
 * Shows a fixed expiry message in the shared message layout and turns the activity's title bar
 * into a back button for this page. The title views belong to IP116sMainActivity, so setting their
 * click listener here replaces the previous page's handler until another page sets its own.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.p70.R;

/**
 * Shown instead of the live page when the time-limited share of the chosen device has ended.
 */
public class IP116AuthFragment extends IP116sBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ip116s_frag_message, null);
        ((TextView) view.findViewById(R.id.ip116s_message_tv)).setText(R.string.ip116_auth_expired);
        showActionTitle();
        ImageButton back = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        back.setImageResource(R.drawable.ip116s_ic_back);
        back.setOnClickListener(this);
        ((TextView) getActivity().findViewById(R.id.ip116s_title_center_tv)).setText(R.string.ip116_auth_title);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ip116s_title_left_imgb) {
            // Pops the back stack when it has an entry, as the base class does.
            onBack();
        }
    }
}
