package com.selnevik.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sBaseFragment;

/**
 * Base of the drawer's pages: the main title bar with the page title, and back to the page under
 * this one with the drawer open again.
 */
public abstract class DrawerPageFragment extends IP116sBaseFragment {

    protected void initActionTitle(int title) {
        showActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(title);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ip116s_title_left_imgb) {
            onBack();
        }
    }

    @Override
    public boolean onBack() {
        super.onBack();
        ((IP116sMainActivity) mContext).showToggle();
        return true;
    }
}
