/*
 * A touch-driven two-thumb range selector over tickCount evenly spaced positions. The bar is inset
 * by half the view height on each side. Indices map to x through padding() and step(), and
 * onTouchEvent maps x back to the nearest index. Every change, from touch or from code, goes
 * through setThumbIndices, which clamps the indices and notifies the listener.
 */
package views.range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of tickCount ticks with two thumbs the user drags; each stops on a tick, the left one
 * never past the right one.
 */
public class RangeBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The defaults of 2 ticks, with thumbs at 0 and 1, give the full range before setTickCount is
     * called.
     */
    private int tickCount = 2;
    private int leftIndex;
    private int rightIndex = 1;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture, so one drag moves only one
     * thumb.
     */
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(4 * density);
    }

    public void setTickCount(int tickCount) {
        // Values below 2 are raised to 2, which keeps step()'s divisor, tickCount - 1, at least 1.
        // The thumbs are then reset to both ends.
        this.tickCount = Math.max(2, tickCount);
        setThumbIndices(0, this.tickCount - 1);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setConnectingLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbIndices(int left, int right) {
        // Left is clamped to [0, tickCount-1] and right to [left, tickCount-1], so left never
        // exceeds right. With 5 ticks, (3, 1) becomes (3, 3). The listener fires on every call,
        // even when nothing changed.
        leftIndex = Math.max(0, Math.min(left, tickCount - 1));
        rightIndex = Math.max(leftIndex, Math.min(right, tickCount - 1));
        invalidate();
        if (listener != null) {
            listener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nearest tick for the touch. With height 40 (inset 20), width 420 and 5 ticks, step is
        // 380/4 = 95, and x = 200 gives round(180/95) = 2. Out-of-range indices are clamped later.
        int index = Math.round((event.getX() - padding()) / step());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is picked, and a tie goes to the right thumb. The exception is both
            // thumbs on the touched index above 0: then the left thumb moves, so the pair can open
            // downward.
            draggingLeft = Math.abs(index - leftIndex) < Math.abs(index - rightIndex)
                    || (index == leftIndex && index == rightIndex && index > 0);
        }
        if (draggingLeft) {
            // The left thumb stops at the right one, and the right thumb stops at the left one.
            setThumbIndices(Math.min(index, rightIndex), rightIndex);
        } else {
            setThumbIndices(leftIndex, Math.max(index, leftIndex));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The thumb radius is a quarter of the height, which is half the side inset, so thumbs at
        // the ends stay inside the view.
        float radius = getHeight() / 4f;
        canvas.drawLine(padding(), y, getWidth() - padding(), y, barPaint);
        float left = padding() + leftIndex * step();
        float right = padding() + rightIndex * step();
        canvas.drawLine(left, y, right, y, linePaint);
        canvas.drawCircle(left, y, radius, linePaint);
        canvas.drawCircle(right, y, radius, linePaint);
    }

    private float padding() {
        return getHeight() / 2f;
    }

    private float step() {
        // Track length divided by the number of gaps. max(1, ...) keeps the step positive when the
        // view is narrower than its insets.
        return Math.max(1, getWidth() - 2 * padding()) / (tickCount - 1);
    }

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}
