/*
 * Keeps a selected index and the pixel offset of the current drag. onDraw maps the two to the
 * texts it shows, wrapping indices modulo the item count. On lift the offset is folded into whole
 * item steps and reset to 0. An item is twice the text size high, so the text size also sets the
 * measured height. An empty list turns off both touch handling and drawing.
 */
package com.quadanex.cleanrobot.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the items around the selected one, the selected one in the middle and
 * darker. A drag turns the wheel round (the last item is followed by the first); when the finger
 * lifts it settles on the nearest item and tells the listener its index.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setItems replaces this with its own ArrayList copy, so later changes to the caller's list do
     * not show.
     */
    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selectedIndex;
    /**
     * Pixels dragged since the down, positive downward. It is reset to 0 when a drag ends or a
     * position is set.
     */
    private float offset;
    private float lastY;
    private boolean alignRight;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16.0f);
    }

    /**
     * true puts the texts at the right edge, false at the left edge.
     */
    public void setTextGravity(boolean alignRight) {
        this.alignRight = alignRight;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        // Reapplying the old index clamps it into the new list's range; an empty list gives 0.
        setInitPosition(selectedIndex);
    }

    public void setInitPosition(int position) {
        // Example: with 5 items, 9 becomes 4 and -2 becomes 0.
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        offset = 0;
        invalidate();
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is five items. Example: a text size of 48 px gives items of 96 px and
        // a height of 480 px, which the parent's spec may reduce.
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // This keeps a scrolling parent from taking the drag away once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset += event.getY() - lastY;
                // dragging down brings the earlier items into the middle
                int steps = Math.round(offset / itemHeight());
                int size = items.size();
                // Example: with 5 items, index 1 and an offset of 230 with items of 96, the offset
                // rounds to 2 steps. (1-2) % 5 is -1, adding 5 and taking % 5 again gives 4, the
                // last item.
                selectedIndex = ((selectedIndex - steps) % size + size) % size;
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(selectedIndex);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        int size = items.size();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = alignRight ? getWidth() - getPaddingRight() : getPaddingLeft();
        // The whole steps pick the center item the same way the release does. rest, at most half
        // an item either way, shifts every line so the wheel moves smoothly between items.
        int shift = Math.round(offset / itemHeight);
        float rest = offset - shift * itemHeight;
        // Seven rows are drawn, from -3 to 3, one past each end of the five visible, so rows that
        // rest slides in are already drawn at the edge.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = ((selectedIndex - shift + i) % size + size) % size;
            float y = centerY + i * itemHeight + rest;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent (ascent is negative) centers the glyphs
            // vertically on y.
            canvas.drawText(items.get(index), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
