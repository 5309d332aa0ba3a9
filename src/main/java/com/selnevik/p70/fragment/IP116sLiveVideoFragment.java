package com.selnevik.p70.fragment;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.R;

/**
 * Default page of IP116sMainActivity: plays the current device on its surface and tells how many
 * devices the account has; the title button opens the device drawer, the album button the album.
 */
public class IP116sLiveVideoFragment extends IP116sBaseFragment {

    private TextView deviceTv;
    private int deviceCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ip116s_frag_live_video, null);
        deviceTv = (TextView) view.findViewById(R.id.ip116s_live_device_tv);
        mApp.initABView((GLSurfaceView) view.findViewById(R.id.ip116s_live_surface));
        view.findViewById(R.id.ip116s_live_album_btn).setOnClickListener(this);
        deviceCount = ((IP116sMainActivity) mContext).accountsList.size();
        initActionTitle();
        updateView(deviceCount);
        return view;
    }

    private void initActionTitle() {
        showActionTitle();
        ImageButton menu = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        menu.setImageResource(R.drawable.ip116s_ic_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(this);
        TextView title = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        title.setText(R.string.ip116_live_video);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ip116s_title_left_imgb) {
            ((IP116sMainActivity) mContext).showToggle();
        } else if (v.getId() == R.id.ip116s_live_album_btn) {
            ((IP116sMainActivity) mContext).startFragment(IP116sMainActivity.ID_IP116_ALBUM, 5);
        }
    }

    // IP116sMainActivity connects the current device before this page resumes.
    @Override
    public void onResume() {
        super.onResume();
        onStartPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        onStopPlay();
    }

    // Called with the device count whenever the device list was reloaded.
    public void updateView(int count) {
        deviceCount = count;
        if (deviceTv != null) {
            if (count == 0) {
                deviceTv.setText(R.string.ip116_live_no_device);
            } else {
                deviceTv.setText(getString(R.string.ip116_live_devices) + " " + count);
            }
        }
    }

    // Plays the current device while this page shows; a device row tap calls it after connecting.
    public void onStartPlay() {
        if (isResumed() && getCache().getIP116DeviceId() != null) {
            mApp.startPlayer();
        }
    }

    public void onStopPlay() {
        mApp.stopPlayer();
    }

    // The first page: Back sends the app to the background.
    @Override
    public boolean onBack() {
        return false;
    }
}
