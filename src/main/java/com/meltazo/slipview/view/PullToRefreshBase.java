/*
 * Abstract vertical LinearLayout base for pull-to-refresh views; it fixes the orientation and
 * declares the callback fired when a refresh starts.
 */
package com.meltazo.slipview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
