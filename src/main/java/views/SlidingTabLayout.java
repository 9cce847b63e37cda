/*
 * Builds a row of equal-width TextView tabs from a ViewPager adapter's titles and keeps an
 * indicator under them in step with paging. setViewPager puts an internal listener on the pager.
 * That listener passes the position and scroll fraction to the TabStrip for drawing, scrolls this
 * view to follow, and then forwards each event to the listener given through
 * setOnPageChangeListener. Colours come from a TabColorizer, and the strip draws no indicator
 * until one is set. Tabs are built only when setViewPager runs, so a later change in the adapter's
 * count needs another call.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import views.staggered.StaggeredGridView;

/**
 * One tab per page title of a ViewPager; a tap selects that page and the indicator follows the
 * pages. A tap on the tab already selected brings its list back to the top.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies colours per tab position. Only getIndicatorColor is read when drawing.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * The caller's listener. It receives every page event after the tabs have been updated,
     * because the internal listener occupies the pager's listener slot.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Optional lists matched to tabs by index. A tap on the already selected tab scrolls its list
     * to the top.
     */
    private List<StaggeredGridView> contentLists;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport makes the weighted tabs stretch across the full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setSelectedIndicatorColors(final int... colors) {
        tabStrip.colorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Colours cycle by position modulo the array length. With two colours, tabs 0, 2
                // and 4 take the first one.
                return colors[position % colors.length];
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        };
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setContentLists(List<StaggeredGridView> contentLists) {
        this.contentLists = contentLists;
    }

    public void setViewPager(ViewPager viewPager) {
        // Removes tabs built for any earlier pager before rebuilding.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // Replaces any listener already on the pager, so page events reach callers only through
        // setOnPageChangeListener here.
        viewPager.setOnPageChangeListener(new InternalPageChangeListener());
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current item is read before switching, so the list is reset to the top
                    // only when the tapped tab was already selected and a list exists at that
                    // index.
                    if (SlidingTabLayout.this.viewPager.getCurrentItem() == position
                            && contentLists != null && position < contentLists.size()) {
                        contentLists.get(position).setSelection(0);
                    }
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the strip width equally among the tabs.
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Scrolls the strip so that the tab, moved on by the offset in pixels, is in view.
     */
    public void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(tabIndex);
        // Puts the tab's left edge, plus the offset, at the left of this view.
        // HorizontalScrollView clamps values outside its scroll range.
        scrollTo(tab.getLeft() + positionOffset, 0);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            // The pixel offset is the scroll fraction times the tab width: half way past a 200px
            // tab gives 100px. A position with no tab uses an offset of 0.
            scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A selection resets the fraction to 0, so the indicator snaps to the whole tab.
            tabStrip.onViewPagerPageChanged(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs, drawing the indicator under the selected one.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * selectedPosition and selectionOffset are written only by onViewPagerPageChanged and read
         * in onDraw.
         */
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;
        private TabColorizer colorizer;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so without this the indicator would never
            // appear.
            setWillNotDraw(false);
            indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() == 0 || colorizer == null) {
                return;
            }
            // Clamped, so a position past the last tab still draws the indicator under the last
            // one.
            View selected = getChildAt(Math.min(selectedPosition, getChildCount() - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Interpolates linearly toward the next tab. At fraction 0.25 with lefts 0 and
                // 200, the left edge is 0.25*200 + 0.75*0 = 50.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            indicatorPaint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // A band indicatorHeight tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
