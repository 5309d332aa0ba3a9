package com.selnevik.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sBaseFragment;

/**
 * Drawer "About" page: the app name and its version.
 */
public class OthersFragment extends IP116sBaseFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_others, null);
        initActionTitle();
        TextView versionTv = (TextView) view.findViewById(R.id.others_version);
        try {
            String version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionTv.setText(getString(R.string.selnevik_version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initActionTitle() {
        showActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.selnevik_about);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ip116s_title_left_imgb) {
            onBack();
        }
    }

    /** Back to the page under this one, with the drawer open again. */
    @Override
    public boolean onBack() {
        super.onBack();
        ((IP116sMainActivity) mContext).showToggle();
        return true;
    }
}
