package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.database.Account;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sBaseFragment;

import java.util.ArrayList;

/**
 * Drawer page listing the devices shared with the user (auth nonzero in the device list).
 */
public class MySharesFragment extends IP116sBaseFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_shares, null);
        initActionTitle();
        ArrayList<String> names = new ArrayList<String>();
        for (Account account : NativeAgent.AccountManager.getAccountList()) {
            if (account.getAuth() != 0) {
                String name = account.getNickName();
                names.add(name == null || name.length() == 0 ? account.getGid() : name);
            }
        }
        ListView sharesLv = (ListView) view.findViewById(R.id.shares_lv);
        sharesLv.setEmptyView(view.findViewById(R.id.shares_empty));
        sharesLv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        return view;
    }

    private void initActionTitle() {
        showActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.selnevik_my_shares);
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
