/*
 * Wraps any ListAdapter so each row view is placed in a Row that also holds a horizontal strip of
 * buttons built by the SwipeMenuCreator. onTouchEvent finds the row under the finger, turns a
 * mainly horizontal drag past the touch slop into scrolling that row left, and on release snaps it
 * fully open or closed. openRow holds the one row left open, and a touch on any other row closes
 * it first. A button closes its row and reports the row's current position, the menu and the
 * button index.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows slide left on a horizontal swipe to show the creator's menu buttons on
 * their right. A button click reports (row position, menu, button index) and closes the row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private int touchSlop;
    private float downX, downY;
    /**
     * The row's scrollX at the down, so dragging an already open row continues from its open
     * offset.
     */
    private int startScroll;
    /**
     * touchRow is the row under the current gesture and openRow the row left open by the last
     * swipe; either may be null.
     */
    private Row touchRow, openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Rows of the previous adapter are discarded, so no open row carries over.
        openRow = null;
        // The list's observers are registered on the wrapped adapter itself, so that adapter's
        // notifyDataSetChanged refreshes this list.
        super.setAdapter(new BaseAdapter() {
            public int getCount() {
                return adapter.getCount();
            }

            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                Row row = (Row) convertView;
                // The wrapped adapter is only ever given the inner content view to recycle, never
                // the Row, so it sees only views it created.
                View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
                if (row == null) {
                    row = new Row(getContext(), content);
                } else if (row.getChildAt(0) != content) {
                    row.removeViewAt(0);
                    row.addView(content, 0);
                }
                // A recycled Row may have been left open; it is closed and given its new position
                // so its buttons report the right item.
                row.position = position;
                row.scrollTo(0, 0);
                return row;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives an adapter position, or -1 off the rows; subtracting the
                // first visible position gives the child index, e.g. position 12 with 10 first
                // visible is child 2. A negative or out-of-range index yields null, and header
                // views are not Rows, so touchRow is null in both cases.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof Row ? (Row) child : null;
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, the direction that opens the menu.
                float dx = downX - ev.getX();
                // A swipe starts only when horizontal travel beats both the slop and the vertical
                // travel, so vertical scrolling of the list still works.
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (swipeListener != null) swipeListener.onSwipeStart(touchRow.position);
                    // the list must not treat this gesture as a click or a scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The offset is clamped to 0..menuWidth: start 0, dx 150 and a 120 px menu
                    // give 120.
                    int x = (int) Math.max(0, Math.min(touchRow.menuWidth(), startScroll + dx));
                    touchRow.scrollTo(x, 0);
                    // Skipping super keeps the list from scrolling while the row moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // settle open when more than half of the menu shows
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
                    // With a 200 px menu, an offset of 101 px snaps open and 100 px snaps closed.
                    touchRow.scrollTo(open ? touchRow.menuWidth() : 0, 0);
                    openRow = open ? touchRow : null;
                    if (swipeListener != null) swipeListener.onSwipeEnd(touchRow.position);
                    swiping = false;
                    // The up is not passed on, as the list already got a cancel when the swipe
                    // began.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The adapter's row at full list width, with the menu laid out just past its right edge.
     */
    private class Row extends ViewGroup {
        int position;
        private LinearLayout menuView;

        /**
         * A new SwipeMenu is created per Row, so the creator runs once for each Row built, not on
         * each bind; with no creator the strip is empty, its width is 0 and swipes scroll nothing.
         */
        Row(Context context, View content) {
            super(context);
            addView(content);
            menuView = new LinearLayout(context);
            final SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) menuCreator.create(menu);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                ImageView button = new ImageView(context);
                button.setBackgroundDrawable(items.get(i).getBackground());
                button.setImageResource(items.get(i).getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the Row's own scrollTo, so only this row closes.
                        scrollTo(0, 0);
                        openRow = null;
                        if (menuItemClickListener != null) {
                            // position is read at click time, so a recycled row reports the item
                            // it now shows.
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                // Each button takes its item's width and the full row height; with no weights the
                // strip measures to the sum of these widths.
                menuView.addView(button, new LinearLayout.LayoutParams(items.get(i).getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        int menuWidth() {
            // Holds a value only after a measure pass; before that it is 0.
            return menuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            View content = getChildAt(0);
            // The content gets exactly the row width; its own height sets the row height, which
            // the menu is then forced to match.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = content.getMeasuredHeight();
            // UNSPECIFIED lets the strip take the total width of its buttons.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            getChildAt(0).layout(0, 0, width, b - t);
            // The menu lies just past the right edge, so scrolling the Row left by the menu width
            // brings it into view while the content slides out.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
        }
    }
}
