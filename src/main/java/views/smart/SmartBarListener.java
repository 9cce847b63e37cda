/*
 * Moves a bar view as a list or scroll view scrolls. A bar is normally a bottom bar; after
 * inverseScrollDirection it is a header under the status bar. Scroll offsets come from onScroll,
 * which estimates them from cached item heights, or from onScrollChanged, which gets them from a
 * SmartScrollView. Both feed moveBottomBar. In pixel mode it drags the bar between its resting and
 * hidden Y. In animation mode it animates the bar once the gesture has travelled far enough. On
 * finger release in normal pixel mode, onTouch snaps the bar in the last scroll direction. The
 * resting Y and height come from the first layout pass that reports a non-zero height.
 */
package views.smart;

import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Dictionary;
import java.util.Hashtable;

public class SmartBarListener extends ScrollViewListener implements AbsListView.OnScrollListener, View.OnTouchListener {

    /**
     * Converted to pixels in the constructor as minimumDiff. At density 2.0 this is 80 px of
     * finger travel before animation mode reacts.
     */
    private static final int MINIMUM_DIFF_DP = 40;
    private static final int POSITION_TOP = 1;
    private static final int POSITION_BOTTOM = 2;
    private static final String ATTR_Y = "y";
    private static final String ATTR_SCALE_X = "scaleX";
    private static final String ATTR_SCALE_Y = "scaleY";
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = 2;
    private static final int DIRECTION_STATIC = 3;
    private static final int ANIMATION_DURATION = 250;
    private static final float SCALE_RATE = 0.8f;
    public static final int MODE_ANIMATION = 1;
    public static final int MODE_PIXEL_BY_PIXEL = 2;

    /**
     * Measured heights keyed by adapter position, recorded whenever an item is the first visible
     * child. Positions never seen in that slot add nothing to the scroll estimate.
     */
    private Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();
    private View barView;
    /**
     * Last non-static direction, used on ACTION_UP. Unlike currentDirection, it is never
     * overwritten with the static value.
     */
    private int currentReleaseDirection;
    /**
     * Resting Y of the bar. Zero means it has not been captured yet, and while it is zero a normal
     * bar is not animated up.
     */
    private int originY;
    private boolean isNeedShowOnlyHalf;
    /**
     * Previous scroll offset. Zero is treated as "no previous sample", so the next sample counts
     * as static.
     */
    private int savedY;
    /**
     * Scroll offset at which the bar last moved. Pixel-mode shifts are measured from it.
     */
    private int barSavedY;
    /**
     * Scroll offset at the start of the current gesture. It is cleared on ACTION_UP and recaptured
     * by the next sample.
     */
    private int pressedY;
    private int diff;
    private int minimumDiff;
    /**
     * Start time of the last animation, used to throttle animateBottomBarTo.
     */
    private long lastAnimationTime;
    private boolean isPixelByPixel = true;
    private int animationDuration = ANIMATION_DURATION;
    private boolean isNeedEnableScale;
    private float scaleRate = SCALE_RATE;
    private int viewHeight;
    private SmartBarListener additionSmartBarListener;
    private boolean isNeedInverseScrollDirection;
    private int statusPadding;

    public SmartBarListener(View view) {
        barView = view;
        minimumDiff = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                MINIMUM_DIFF_DP,
                view.getContext().getResources().getDisplayMetrics());
        // Waits until the view reports a height. It keeps any height or Y set earlier, then
        // removes itself and shows the bar at rest.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (viewHeight == 0) {
                            viewHeight = view.getHeight();
                        }

                        if (viewHeight == 0) {
                            return;
                        }

                        if (originY == 0) {
                            originY = (int) ViewHelper.getY(view);
                        }

                        removeOnGlobalLayoutListener(view, this);
                        animateBottomBarToUp();
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards the touch before handling it here, so a chained listener sees every event.
        if (additionSmartBarListener != null) {
            additionSmartBarListener.onTouch(v, event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Only normal pixel mode snaps on release. reset clears savedY so the next scroll
                // sample starts a fresh direction.
                if (isPixelByPixel && !isNeedInverseScrollDirection) {
                    animateBottomBar(currentReleaseDirection);
                    reset();
                }
                pressedY = 0;
        }

        // Returns false so the scrolling view still receives and handles the touch.
        return false;
    }

    private void animateBottomBar(int direction) {
        switch (direction) {
            case DIRECTION_DOWN:
                animateBottomBarToBottom();
                break;
            case DIRECTION_UP:
                animateBottomBarToUp();
                break;
            default:
                break;
        }
    }

    public void instantAnimateBottomBarToUp() {
        // The zero duration is restored right after the call. The move is still skipped if another
        // animation started within the throttle window.
        int savedAnimationDuration = animationDuration;
        animationDuration = 0;
        animateBottomBarTo(POSITION_TOP);
        animationDuration = savedAnimationDuration;
    }

    public void animateBottomBarToUp() {
        // && binds tighter than ||, so this runs in inverse mode, or in normal mode once originY
        // has been captured.
        if (!isNeedInverseScrollDirection && originY != 0 || isNeedInverseScrollDirection) {
            animateBottomBarTo(POSITION_TOP);
        }
    }

    public void animateBottomBarToBottom() {
        animateBottomBarTo(POSITION_BOTTOM);
    }

    private void animateBottomBarTo(int position) {
        // Throttles with the fixed 250 ms, not animationDuration. For example, a call at 1000 ms
        // sets lastAnimationTime to 1000, and a call at 1200 ms is ignored because 1000 < 950 is
        // false.
        if (lastAnimationTime < System.currentTimeMillis() - ANIMATION_DURATION) {
            int newY = 0;
            boolean isNeedScaleSmall = true;
            switch (position) {
                case POSITION_TOP:
                    isNeedScaleSmall = false;
                    if (!isNeedInverseScrollDirection) {
                        newY = originY;
                    }
                    break;
                case POSITION_BOTTOM:
                    // Example with originY 1700 and viewHeight 120: the hidden Y is 1820, or 1760
                    // when only half is shown.
                    newY = isNeedShowOnlyHalf ? originY + viewHeight / 2 : originY + viewHeight;
                    break;
                default:
                    break;
            }
            lastAnimationTime = System.currentTimeMillis();

            if (isNeedInverseScrollDirection) {
                newY += statusPadding;
            }
            // Starts from the bar's current Y, so an animation that follows a pixel drag continues
            // from where the drag left it.
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(barView, ATTR_Y, ViewHelper.getY(barView), newY);
            yAnimator.setDuration(animationDuration);
            if (isNeedEnableScale) {
                ObjectAnimator scaleXAnimator;
                ObjectAnimator scaleYAnimator;
                // The scale animators give only an end value, so scaling starts from the current
                // scale. The bar shrinks to scaleRate when hiding and returns to 1 when shown.
                if (!isNeedScaleSmall) {
                    scaleXAnimator = ObjectAnimator.ofFloat(barView, ATTR_SCALE_X, 1f);
                    scaleYAnimator = ObjectAnimator.ofFloat(barView, ATTR_SCALE_Y, 1f);
                } else {
                    scaleXAnimator = ObjectAnimator.ofFloat(barView, ATTR_SCALE_X, scaleRate);
                    scaleYAnimator = ObjectAnimator.ofFloat(barView, ATTR_SCALE_Y, scaleRate);
                }
                scaleXAnimator.setDuration(animationDuration);
                scaleYAnimator.setDuration(animationDuration);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(yAnimator).with(scaleXAnimator).with(scaleYAnimator);
                animatorSet.start();
            } else {
                yAnimator.start();
            }
        }
    }

    private void reset() {
        // Clearing savedY makes the next recognizeDirection call report static, so a stale offset
        // cannot set the direction.
        savedY = 0;
    }

    /***
     * Наработка по переключению 2 режимов
     * @param y текущий скрол
     */

    private void moveBottomBar(int y) {
        // Runs first because both modes read the currentDirection and diff that it sets.
        recognizeDirection(y);
        // An offset of 0 means the content is back at its top, so the bar is requested at rest.
        if (y == 0) {
            animateBottomBarToUp();
        } else if (isPixelByPixel) {
            float viewY = ViewHelper.getY(barView);
            boolean canMove;
            float shift;
            if (isNeedInverseScrollDirection) {
                shift = y - statusPadding;
            } else {
                // Example: y 500 and barSavedY 460 give a shift of 40 px.
                shift = Math.abs(y - barSavedY);
            }
            switch (currentDirection) {
                case DIRECTION_UP:
                    if (isNeedInverseScrollDirection) {
                        // In inverse mode the bar can slide down only while it sits more than one
                        // pixel above its rest under the status bar.
                        canMove = viewY - statusPadding < -1;
                    } else {
                        // Example with originY 1700 and viewY 1750: a shift of 40 moves the bar to
                        // 1710. A shift of 60 would pass 1690, so expandBar pins the bar at 1700.
                        canMove = viewY - shift > originY;
                    }
                    if (canMove) {
                        if (isNeedInverseScrollDirection) {
                            shift = Math.abs(y - barSavedY);
                            float movedY = viewY + shift;
                            // Snaps expanded instead of moving if the new Y lies a full bar height
                            // or more away from zero.
                            if (isOverContainer(movedY)) {
                                expandBar();
                            } else {
                                ViewHelper.setY(barView, movedY);
                            }
                        } else {
                            ViewHelper.setY(barView, viewY - shift);
                        }
                    } else {
                        expandBar();
                    }
                    break;
                case DIRECTION_DOWN:
                    if (isNeedInverseScrollDirection) {
                        // In inverse mode the bar can slide up while it is more than one pixel
                        // above its fully hidden Y.
                        canMove = viewY > -viewHeight + statusPadding + 1;
                    } else {
                        // The normal bar lowers by shift until it would reach originY +
                        // viewHeight, where collapseBar pins it fully hidden.
                        canMove = viewY + shift < originY + viewHeight;
                    }
                    if (canMove) {
                        if (isNeedInverseScrollDirection) {
                            shift = Math.abs(y - barSavedY);
                            float movedY = viewY - shift;
                            if (isOverContainer(movedY)) {
                                collapseBar();
                            } else {
                                ViewHelper.setY(barView, movedY);
                            }
                        } else {
                            ViewHelper.setY(barView, viewY + shift);
                        }
                    } else {
                        collapseBar();
                    }
                    break;
                case DIRECTION_STATIC:
                    // Returns before barSavedY is updated, so the distance scrolled during static
                    // samples is added to the next directional shift.
                    return;
            }

            barSavedY = y;
        } else {
            // Animation mode reacts only after the gesture has travelled past minimumDiff. A
            // static direction falls through animateBottomBar without effect.
            if (diff > minimumDiff) {
                animateBottomBar(currentDirection);
            }
        }
    }

    private boolean isOverContainer(float y) {
        // True when y lies at least a full bar height above or below zero.
        return y >= viewHeight || y <= -viewHeight;
    }

    /**
     * The inverse (header) bar rests under the status bar; the normal (bottom) one at originY and
     * hides below it.
     */
    private void expandBar() {
        ViewHelper.setY(barView, isNeedInverseScrollDirection ? statusPadding : originY);
    }

    private void collapseBar() {
        // The hidden positions are a full bar height above the status bar in inverse mode, and a
        // full bar height below originY in normal mode.
        ViewHelper.setY(barView, isNeedInverseScrollDirection ? -viewHeight + statusPadding : originY + viewHeight);
    }

    private void recognizeDirection(int newY) {
        // A larger offset counts as down. An unchanged offset, or a previous offset of 0 (at the
        // top or after reset), counts as static.
        if (newY != savedY && savedY != 0) {
            if (newY > savedY) {
                currentDirection = DIRECTION_DOWN;
            } else {
                currentDirection = DIRECTION_UP;
            }

            currentReleaseDirection = currentDirection;
        } else {
            currentDirection = DIRECTION_STATIC;
        }

        if (pressedY == 0) {
            pressedY = newY;
        }

        // Example: pressedY 300 and newY 420 give a diff of 120.
        diff = Math.abs(pressedY - newY);
        savedY = newY;

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Unlike the overridden onScrollStateChanged, which does nothing, this receives scroll
        // positions and drives the bar.
        int y = getScroll(absListView, firstVisibleItem);

        moveBottomBar(y);
    }

    @Override
    public void onScrollChanged(SmartScrollView v, int x, int y, int oldx, int oldy) {
        // A SmartScrollView supplies its exact vertical offset, so no estimate is needed.
        moveBottomBar(y);
    }

    private int getScroll(AbsListView absListView, int firstVisibleItem) {
        int y = 0;
        View firstChild = absListView.getChildAt(0);

        if (firstChild != null) {
            // Example: with firstVisibleItem 3, cached heights 100, 120 and 100, and a first child
            // top of -30, the result is 30 + 320 = 350.
            y = -firstChild.getTop();

            itemHeights.put(firstVisibleItem, firstChild.getMeasuredHeight());
            for (int i = 0; i < firstVisibleItem; i++) {
                if (itemHeights.get(i) != null) {
                    y += itemHeights.get(i).intValue();
                }
            }

            // When the list has no children this is skipped, so the method returns 0 and currentY
            // keeps its old value.
            currentY = y;
        }
        return y;
    }

    public void setMode(int mode) {
        switch (mode) {
            case MODE_ANIMATION:
                isPixelByPixel = false;
                break;
            case MODE_PIXEL_BY_PIXEL:
                isPixelByPixel = true;
                break;
            // Unknown modes leave the current mode unchanged. The default is pixel mode.
            default:
                break;
        }
    }

    public void setShowOnlyHalf(boolean isNeedShowOnlyHalf) {
        // This affects only the animated hide target. Pixel-mode bounds and collapseBar still use
        // the full height.
        this.isNeedShowOnlyHalf = isNeedShowOnlyHalf;
    }

    public void setNeedScale(boolean isNeedEnableScale) {
        this.isNeedEnableScale = isNeedEnableScale;
    }

    public void setScaleRate(float scaleRate) {
        // Applied only when scaling is enabled, and only while hiding.
        this.scaleRate = scaleRate;
    }

    public void setAnimationDuration(int animationDuration) {
        // Sets the animator length only. The throttle window stays at the fixed 250 ms.
        this.animationDuration = animationDuration;
    }

    private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older method name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void inverseScrollDirection() {
        // There is no way back to normal mode. In this mode onTouch also stops snapping on
        // release.
        isNeedInverseScrollDirection = true;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        statusPadding = statusBarHeight;
        // Re-animates the bar so it rests below the new padding. The move is skipped if another
        // animation started within the throttle window.
        animateBottomBarToUp();
    }

    public void setViewHeight(int viewHeight) {
        // A non-zero value set before layout is kept, because the layout listener reads the height
        // only while it is zero.
        this.viewHeight = viewHeight;
    }

    public void setAdditionSmartBarListener(SmartBarListener additionSmartBarListener) {
        // The chained listener receives touch events only, not scroll callbacks.
        this.additionSmartBarListener = additionSmartBarListener;
    }
}
