/*
 * Feeds a ViewPager from a fixed list of views that are already built. Each page is the view at
 * that position: it is added to the pager's container when needed and removed when dropped, and
 * the view itself serves as the page's key object. Titles, when given, come from a parallel array
 * by position.
 */
package ru.elvitra.android.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over ready views, with their titles when given.
 */
public class SimplePagerAdapter extends PagerAdapter {
    private final List<View> views;
    private final String[] titles;

    public SimplePagerAdapter(List<View> views) {
        this(views, null);
    }

    public SimplePagerAdapter(List<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least as many entries as there are views, since it is
        // indexed by the same position.
        return titles == null ? null : titles[position];
    }
}
