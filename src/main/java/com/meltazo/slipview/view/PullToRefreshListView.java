/*
 * Stacks a header label, a ListView and a footer label vertically, with both labels at zero height
 * at rest. The intercept step claims a gesture once the finger passes the touch slop at the list's
 * top or bottom edge. The touch step then grows that label to half the finger travel. Released
 * past the threshold, it enters the refreshing state and calls the listener, and the label stays
 * open until onRefreshComplete collapses it. While refreshing, no gesture is claimed.
 */
package com.meltazo.slipview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.R;

/**
 * A ListView that can be pulled down at its top or up at its bottom. Released past the threshold
 * it calls onRefresh() and shows "Loading" until onRefreshComplete().
 */
public class PullToRefreshListView extends PullToRefreshBase {

    private ListView listView;
    private TextView header, footer;
    private OnRefreshListener listener;
    /** 1 = pulled down at the top, 2 = pulled up at the bottom. */
    private int refreshType = 0, pullType = 0;
    private boolean refreshing = false;
    private float downY;
    /**
     * threshold is 60dp in pixels, so 120 px at density 2. Moves under touchSlop are left to the
     * list.
     */
    private int threshold, touchSlop;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        listView = new ListView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Weight 1 lets the list take all space the two labels don't use.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public int getRefreshType() {
        // Holds 1 (top) or 2 (bottom) from the refresh just started, so the listener can tell
        // which edge was pulled. It keeps that value after completion.
        return refreshType;
    }

    public void onRefreshComplete() {
        // pullType is left as it is, so setPull collapses the same label; it is cleared on the
        // next ACTION_DOWN.
        refreshing = false;
        setPull(0);
    }

    private boolean atTop() {
        // An empty list counts as being at both edges, so it can be pulled either way.
        return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    private boolean atBottom() {
        int n = listView.getChildCount();
        return n == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(n - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing the list keeps every gesture and can scroll normally.
        if (refreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullType = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // pullType is set once and stays set until the next ACTION_DOWN or a short release.
            // From then on, returning true takes the rest of the gesture away from the list.
            if (dy > touchSlop && atTop()) {
                pullType = 1;
            } else if (dy < -touchSlop && atBottom()) {
                pullType = 2;
            }
        }
        return pullType != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || pullType == 0) {
            return false;
        }
        // The label grows at half the finger speed. With a 120 px threshold the finger must travel
        // 240 px.
        int distance = (int) Math.abs(ev.getY() - downY) / 2;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            setPull(distance);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture never refreshes, even past the threshold.
            if (distance >= threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                refreshType = pullType;
                refreshing = true;
                // Holding the label at threshold height shows the "refreshing" text until
                // onRefreshComplete.
                setPull(threshold);
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                setPull(0);
                pullType = 0;
            }
            break;
        }
        return true;
    }

    /** Shows the header (pull down) or footer (pull up) at the given height. */
    private void setPull(int distance) {
        TextView label = pullType == 2 ? footer : header;
        // The refreshing text wins; otherwise the text flips to "release" once distance reaches
        // threshold.
        label.setText(refreshing ? R.string.l020_refreshing
                : distance >= threshold ? R.string.l020_release_to_refresh : R.string.l020_pull_to_refresh);
        header.getLayoutParams().height = pullType == 1 ? distance : 0;
        footer.getLayoutParams().height = pullType == 2 ? distance : 0;
        // Only LayoutParams were changed, so a layout pass is needed to apply the new heights.
        requestLayout();
    }
}
