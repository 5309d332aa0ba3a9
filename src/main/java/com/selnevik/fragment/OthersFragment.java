/*
 * Shows the about page, setting the version text to the version string resource followed by the
 * versionName read from PackageManager.
 */
package com.selnevik.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevik.p70.R;

/**
 * Drawer "About" page: the app name and its version.
 */
public class OthersFragment extends DrawerPageFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_others, null);
        initActionTitle(R.string.selnevik_about);
        TextView versionTv = (TextView) view.findViewById(R.id.others_version);
        // The lookup is for this app's own package; if it throws NameNotFoundException, the stack
        // trace is printed and the version text keeps its layout value.
        try {
            String version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionTv.setText(getString(R.string.selnevik_version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }
}
