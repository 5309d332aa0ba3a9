/*
 * Fills the account page from the cache each time its view is created. The email and nick name go
 * into text views, and the head image is loaded from the local file path the cache keeps under
 * that email. The title and back button come from DrawerPageFragment.initActionTitle.
 */
package com.selnevik.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.p70.R;

import java.io.File;

/**
 * Drawer page of the logged-in account: head image, nick name and email as the cache holds them.
 */
public class EditeAccountFragment extends DrawerPageFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_account, null);
        initActionTitle(R.string.selnevik_account);
        String email = getCache().getUsername();
        ((TextView) view.findViewById(R.id.account_email)).setText(email);
        ((TextView) view.findViewById(R.id.account_nickname)).setText(getCache().getUserNickname());
        String headimageurl = getCache().getAccountImageURI(email);
        // A null or empty path leaves the layout's default photo in place.
        if (headimageurl != null && !headimageurl.isEmpty()) {
            ((ImageView) view.findViewById(R.id.account_photo)).setImageURI(Uri.fromFile(new File(headimageurl)));
        }
        return view;
    }
}
