/*
 * Base class for the content pages of IP116sMainActivity. In onCreate it captures the native agent
 * and the activity context. It also provides Back handling, title-bar show and hide, and share
 * intents. On each resume a page registers itself as the activity's back listener, so the page
 * resumed most recently answers Back. The title helpers check that the host is IP116sMainActivity
 * and do nothing under another activity.
 */
package com.selnevik.p70.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.base.jninative.NativeAgent;
import com.selnevik.Cache;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.IP116sMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pages shown in IP116sMainActivity's content frame. The page that resumes last gets
 * the Back key through onBack().
 */
public class IP116sBaseFragment extends Fragment implements View.OnClickListener, OnFragmentBackListener {

    public static final int SHARE_TYPE_IMG = 0;
    public static final int SHARE_TYPE_VODE = 1;
    protected NativeAgent mApp;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = NativeAgent.getInstance();
        // Kept from onCreate; the instanceof checks below rely on it.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces the previous page's back listener with this one.
        if (mContext instanceof IP116sMainActivity) {
            ((IP116sMainActivity) mContext).setOnFragmentBackListener(this);
        }
    }

    public Cache getCache() {
        return NativeAgent.getCache();
    }

    public void showActionTitle() {
        if (mContext instanceof IP116sMainActivity) {
            ((IP116sMainActivity) mContext).showActionTitle();
        }
    }

    public void hideActionTitle() {
        if (mContext instanceof IP116sMainActivity) {
            ((IP116sMainActivity) mContext).hideActionTitle();
        }
    }

    /**
     * Back leaves a page that was put on the back stack; on the first page it returns false and
     * the activity goes to the background.
     */
    @Override
    public boolean onBack() {
        // getFragmentManager is null once the fragment is detached; with no stack entries Back is
        // left to the activity.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    public void shareSingleImage(String path, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.setType(type == SHARE_TYPE_IMG ? "image/*" : "video/*");
        // A chooser with an empty title lets the user pick the receiving app.
        startActivity(Intent.createChooser(intent, ""));
    }

    public void shareMultipleImage(List<String> paths, int type) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            // Each path becomes a file URI, in the same order as the list.
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType(type == SHARE_TYPE_IMG ? "image/*" : "video/*");
        startActivity(Intent.createChooser(intent, ""));
    }
}
