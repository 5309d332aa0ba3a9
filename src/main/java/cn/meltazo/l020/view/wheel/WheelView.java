/*
 * Draws a vertical picker from an ArrayWheelAdapter and keeps the selected index in currentItem.
 * setCurrentItem clamps and redraws without notifying, while touch handling goes through scrollTo,
 * which clamps the same way and then tells each registered OnWheelChangedListener of the change.
 * setAdapter has to come before setCurrentItem, because that call does nothing while the adapter
 * is missing or empty.
 */
package cn.meltazo.l020.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing visibleItems texts with the current one highlighted in the middle.
 * Dragging moves one item per row height; tapping a row selects it.
 */
public class WheelView extends View {

    private ArrayWheelAdapter adapter;
    /**
     * onDraw draws rows from -visibleItems/2 to visibleItems/2, so an even count draws one more
     * row than asked, e.g. 4 gives rows -2 to 2.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height, 40 dp; drag steps, tap rows and the measured size are all counted in this unit.
     */
    private int itemHeight;
    /**
     * lastY moves by whole rows as a drag is used up, while downY stays at the touch-down point so
     * a tap can be told from a drag.
     */
    private float lastY, downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        paint.setTextSize(20 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (40 * d);
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /** Sets the item without notifying the listeners. */
    public void setCurrentItem(int index) {
        if (adapter != null && adapter.getItemsCount() > 0) {
            // Clamps into the item range: with 10 items, 12 becomes 9 and -3 becomes 0.
            currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners hear only about real changes, so dragging past either end fires nothing.
     */
    private void scrollTo(int index) {
        int old = currentItem;
        setCurrentItem(index);
        if (old != currentItem) {
            for (OnWheelChangedListener l : listeners) {
                l.onChanged(this, old, currentItem);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width defaults to four rows' height, 160 dp, and height to exactly visibleItems rows.
        setMeasuredDimension(resolveSize(itemHeight * 4, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int middle = getHeight() / 2;
        paint.setColor(0xFFE3F2FD);
        // Highlight band one row tall, centered on the middle line where the current item is
        // drawn.
        canvas.drawRect(0, middle - itemHeight / 2, getWidth(), middle + itemHeight / 2, paint);
        // ascent is negative and descent positive, so subtracting their average places each text's
        // visual center on its row line.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            // Rows before the first or after the last item stay blank.
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            paint.setColor(i == 0 ? 0xFF1565C0 : 0xFF9E9E9E);
            paint.setFakeBoldText(i == 0);
            canvas.drawText(adapter.getItem(index), getWidth() / 2,
                    middle + i * itemHeight - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = downY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger up by one row height shows the next item.
            int steps = (int) ((lastY - event.getY()) / itemHeight);
            if (steps != 0) {
                // Only the rows used up are taken off lastY, so the rest carries into the next
                // move: with a 40 px row, a 100 px upward drag scrolls 2 and keeps 20 px.
                lastY -= steps * itemHeight;
                scrollTo(currentItem + steps);
            }
            break;
        case MotionEvent.ACTION_UP:
            // A touch that moved less than a quarter row counts as a tap.
            if (Math.abs(event.getY() - downY) < itemHeight / 4) {
                // Turns the tap height into a row offset from the middle: with a 200 px view and
                // 40 px rows, y=175 gives floor(1.875+0.5)=2, and y=100 gives 0, so no change.
                int row = (int) Math.floor((event.getY() - getHeight() / 2f) / itemHeight + 0.5f);
                scrollTo(currentItem + row);
            }
            break;
        }
        // Every event is consumed, so this view keeps getting the move and up events of a gesture.
        return true;
    }
}
