/*
 * Shows a vertical picker of a WheelAdapter's items, measured five rows tall, and changes the
 * current item as a finger drags it. During a drag, scrollOffset shifts the drawn rows. Each half
 * row passed steps the item by one through setCurrentItem, which tells every listener, and on
 * release the offset returns to zero.
 */
package com.lanvato.core.ui.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's items around the current one; dragging it up or down
 * moves the current item, and each change goes to the changing listeners.
 */
public class WheelView extends View {
    /**
     * Told of every change of the current item.
     */
    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * Rows that the measured height holds; onDraw paints two more, one past each edge, so rows
     * sliding in during a drag are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private int currentItem;
    private float density = 1;
    private int textSize = 16;
    /**
     * Pixels the rows are shifted from rest; kept within half a row either way while dragging and
     * zeroed when the gesture ends.
     */
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Screen density that scales the text size.
     */
    public void setSceenDesity(float density) {
        this.density = density > 0 ? density : 1;
        requestLayout();
        invalidate();
    }

    /**
     * @param size text size in dp
     */
    public void setTextSize(int size) {
        this.textSize = size;
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCurrentItem(int index) {
        // No adapter, an index out of range, or the index already current changes nothing and
        // tells no listener.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : listeners) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private float getItemHeight() {
        // Two text heights per row; for example, 16 dp at density 2 gives 64 px rows and a 320 px
        // tall view.
        return textSize * density * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getItemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                             resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float itemHeight = getItemHeight();
        float center = getHeight() / 2f;
        paint.setTextSize(textSize * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            // Indexes before the first item or past the last are asked for too; rows the adapter
            // gives null for are skipped.
            String item = adapter.getItem(currentItem + i);
            if (item != null) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                // Row centre plus drag offset, minus half of descent plus ascent, puts the middle
                // of the text on the middle of the row.
                float y = center + i * itemHeight + scrollOffset - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(item, getWidth() / 2f, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        float itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            scrollOffset += event.getY() - lastY;
            lastY = event.getY();
            // With 64 px rows, an offset of 40 passes 32, so the previous item becomes current and
            // the offset becomes -24; at the first item the loop stops and the clamp below holds
            // the offset at 32.
            while (scrollOffset > itemHeight / 2 && currentItem > 0) {
                scrollOffset -= itemHeight;
                setCurrentItem(currentItem - 1);
            }
            while (scrollOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                scrollOffset += itemHeight;
                setCurrentItem(currentItem + 1);
            }
            scrollOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollOffset));
            break;
        default:
            // Up, cancel and any other action drop the offset, snapping the wheel back to the
            // current row.
            scrollOffset = 0;
            break;
        }
        invalidate();
        return true;
    }
}
