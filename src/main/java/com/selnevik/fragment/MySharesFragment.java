/*
 * Builds the shares page by reading the device list from NativeAgent.AccountManager each time the
 * view is created and listing every device whose auth is not 0. Each row shows the nick name, or
 * the gid when the nick name is null or empty. When no device matches, the list shows the
 * shares_empty view instead.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.database.Account;
import com.selnevik.p70.R;

import java.util.ArrayList;

/**
 * Drawer page listing the devices shared with the user (auth nonzero in the device list).
 */
public class MySharesFragment extends DrawerPageFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_shares, null);
        initActionTitle(R.string.selnevik_my_shares);
        // Built once here, so later device-list changes appear only when the view is created
        // again.
        ArrayList<String> names = new ArrayList<String>();
        for (Account account : NativeAgent.AccountManager.getAccountList()) {
            if (account.getAuth() != 0) {
                String name = account.getNickName();
                // A device with nick name "" and gid "A1" is listed as "A1".
                names.add(name == null || name.length() == 0 ? account.getGid() : name);
            }
        }
        ListView sharesLv = (ListView) view.findViewById(R.id.shares_lv);
        sharesLv.setEmptyView(view.findViewById(R.id.shares_empty));
        sharesLv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        return view;
    }
}
