package com.selnevik.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sBaseFragment;

import java.io.File;

/**
 * Drawer page of the logged-in account: head image, nick name and email as the cache holds them.
 */
public class EditeAccountFragment extends IP116sBaseFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_account, null);
        initActionTitle();
        String email = getCache().getUsername();
        ((TextView) view.findViewById(R.id.account_email)).setText(email);
        ((TextView) view.findViewById(R.id.account_nickname)).setText(getCache().getUserNickname());
        String headimageurl = getCache().getAccountImageURI(email);
        if (headimageurl != null && !headimageurl.isEmpty()) {
            ((ImageView) view.findViewById(R.id.account_photo)).setImageURI(Uri.fromFile(new File(headimageurl)));
        }
        return view;
    }

    private void initActionTitle() {
        showActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.selnevik_account);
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
