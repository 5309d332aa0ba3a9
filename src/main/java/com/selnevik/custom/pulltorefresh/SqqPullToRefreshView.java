/*
 * Turns a vertical LinearLayout into a pull-to-refresh host whose first child is a spinner added
 * in the constructor. onInterceptTouchEvent takes over a gesture once it moves down past the touch
 * slop while no refresh runs and no content child can scroll toward its top. onTouchEvent then
 * checks on release whether the finger travelled more than 64 dp, shows the spinner and calls the
 * listener. The refreshing flag, set through setRefreshing, blocks new pulls until the caller
 * clears it.
 */
package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical container: pulling its content down from the top shows a spinner above it and calls
 * onRefresh(); the spinner stays until setRefreshing(false).
 */
public class SqqPullToRefreshView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private ProgressBar spinner;
    private int touchSlop;
    private int pullDistance;
    private float downY;
    private boolean pulling, refreshing;

    public SqqPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, e.g. 192 px at density 3.0.
        pullDistance = (int) (64 * getResources().getDisplayMetrics().density);
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // The spinner is added first and so sits at index 0, above any children inflated into the
        // layout.
        addView(spinner, lp);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    // true when some child is scrolled away from its top, so the pull belongs to it
    private boolean contentScrolled() {
        // Starting at 1 skips the spinner; canScrollVertically(-1) is true when a child can still
        // scroll toward its top.
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > touchSlop && !contentScrolled()) {
            pulling = true;
        }
        // Returning true takes the rest of the gesture from the children and routes it to
        // onTouchEvent; pulling stays true until the next down or the up handled there.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming the down makes the following moves and the up arrive here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_UP:
                // Distance counts from the last down: a down at 100 and an up at 300 is 200 px,
                // which passes the 192 px threshold at density 3.0.
                if (!refreshing && ev.getY() - downY > pullDistance && !contentScrolled()) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                pulling = false;
                break;
        }
        // Every event is consumed, moves included, though moves change nothing: the content is not
        // dragged while pulling.
        return true;
    }
}
