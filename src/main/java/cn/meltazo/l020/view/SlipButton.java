package cn.meltazo.l020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch: green track with the knob on the right when on, grey track with the knob on the
 * left when off. A tap toggles it; a sideways slide sets the side it ends on.
 */
public class SlipButton extends View {

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }

    private boolean checked = false;
    private OnChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float downX;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** Sets the state without calling the listener. */
    public void setCheck(boolean check) {
        checked = check;
        invalidate();
    }

    public void SetOnChangedListener(OnChangedListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec),
                resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF43A047 : 0xFFBDBDBD);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(checked ? 0xFFFFFFFF : 0xFF616161);
        canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            // keep the pager/scroll view from taking a sideways slide
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_UP:
            boolean now = !checked;
            if (Math.abs(event.getX() - downX) > getWidth() / 4) {
                now = event.getX() > downX;
            }
            performClick();
            if (now != checked) {
                checked = now;
                invalidate();
                if (listener != null) {
                    listener.OnChanged(checked);
                }
            }
            return true;
        }
        return true;
    }
}
