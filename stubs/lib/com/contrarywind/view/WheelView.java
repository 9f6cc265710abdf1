// Stands in for Android-PickerView's com.contrarywind.view.WheelView (not served): a small wheel
// that draws its adapter's items around the current one, scrolls by dragging and selects by tapping.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int itemsVisibleCount = 5;
    private float lineSpacingMultiplier = 1.6f;
    private int currentItem;
    private float downY;
    private float dragOffset;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only View; the library's wheel reads its own styled attributes (text
     * colours, size, gravity, divider) from XML, which this stub ignores.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = 16 * getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(size);
        outPaint.setTextSize(size);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF2A2A2A);
        outPaint.setColor(0xFFAFAFAF);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getItemsVisibleCount() {
        return itemsVisibleCount;
    }

    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        centerPaint.setTypeface(typeface);
        outPaint.setTypeface(typeface);
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        outPaint.setColor(color);
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = Math.max(0, Math.min(index, count() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * lineSpacingMultiplier;
    }

    /** Moves the selection by steps (wrapping when cyclic) and reports the new item. */
    private void select(int steps) {
        int n = count();
        if (n == 0 || steps == 0) return;
        int target = currentItem + steps;
        target = cyclic ? ((target % n) + n) % n : Math.max(0, Math.min(target, n - 1));
        if (target != currentItem) {
            currentItem = target;
            if (listener != null) listener.onItemSelected(currentItem);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (itemHeight() * itemsVisibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    /**
     * Items are drawn flat, with no divider lines, label or curved perspective, unlike the
     * library's wheel, which draws dividers and bends outer items.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float ih = itemHeight();
        float centerY = getHeight() / 2f + dragOffset;
        int half = itemsVisibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) index = ((index % n) + n) % n;
            else if (index < 0 || index >= n) continue;
            Paint p = i == 0 ? centerPaint : outPaint;
            float y = centerY + i * ih - (p.descent() + p.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, y, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float ih = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                if (Math.abs(dragOffset) > ih / 4) dragged = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps = dragged ? Math.round(-dragOffset / ih)
                        : Math.round((event.getY() - getHeight() / 2f) / ih);
                dragOffset = 0;
                // The selection jumps at once on release and the listener is called right away;
                // the library's wheel scrolls there with animation, keeps flinging by inertia, and
                // reports the item only after the scroll settles.
                select(steps);
                if (!dragged) performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
