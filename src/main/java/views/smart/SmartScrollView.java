/*
 * ScrollView that reports scroll changes and finger release to a ScrollViewListener and lets
 * callers turn off scrolling, flinging and overscroll above the top. permanentlyDisableScroll
 * takes effect only while a finger is down. dispatchTouchEvent then re-enables scrolling when that
 * gesture ends with up or cancel.
 */
package views.smart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {

    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    /**
     * Steps of 5 px or less update this view's direction but not the listener's, so small jitters
     * do not flip it.
     */
    private static final int MIN_DIFF = 5;
    public int currentDirection;
    private boolean isFlingEnabled = true;
    private boolean isScrollEnabled = true;
    private boolean isScrollDisabledPermanently;
    public ScrollViewListener scrollViewListener;
    public boolean isPressed;
    private boolean allowOverScroll;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setAllowOverScroll(boolean allowOverScroll) {
        this.allowOverScroll = allowOverScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        // While scrolling is disabled the event is reported as handled without reaching
        // ScrollView. onActionUp is then not sent either.
        if (isScrollEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isPressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isPressed = false;
                    if (scrollViewListener != null) {
                        scrollViewListener.onActionUp();
                    }
                    break;
            }
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            // Handled before dispatch, so the ACTION_UP (or ACTION_CANCEL) that ends a permanently
            // disabled gesture re-enables scrolling and is then dispatched normally.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPressed = false;
                if (isScrollDisabledPermanently) {
                    isScrollDisabledPermanently = false;
                    enableScroll();
                }
                break;
        }
        // When scrolling is disabled, events are claimed without being dispatched, so child views
        // get no touches either.
        if (!isScrollEnabled || super.dispatchTouchEvent(ev)) handled = true;
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Equal offsets count as up.
        if (t > oldt) {
            currentDirection = DIRECTION_DOWN;
        } else {
            currentDirection = DIRECTION_UP;
        }

        if (scrollViewListener != null) {
            // Example: t 300 and oldt 303 give a diff of 3, so the listener keeps its previous
            // direction.
            int diff = Math.abs(t - oldt);
            if (diff > MIN_DIFF) {
                scrollViewListener.currentDirection = currentDirection;
            }
            scrollViewListener.currentY = t;
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }

    @Override
    public void fling(int velocityY) {
        // When disabled, scrolling stops at release with no momentum.
        if (isFlingEnabled) {
            super.fling(velocityY);
        }
    }

    public void disableFling() {
        isFlingEnabled = false;
    }

    public void enableFling() {
        isFlingEnabled = true;
    }

    public void disableScroll() {
        isScrollEnabled = false;
    }

    public void enableScroll() {
        isScrollEnabled = true;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Overscroll above the top (scrollY < 0) is ignored unless allowOverScroll is set; the top
        // itself is reached.
        if (scrollY >= 0 || allowOverScroll) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    public void permanentlyDisableScroll() {
        // Calls made while no finger is down are ignored. Otherwise scrolling is disabled until
        // the gesture ends.
        if (isPressed) {
            disableScroll();
            isScrollDisabledPermanently = true;
        }
    }

}
