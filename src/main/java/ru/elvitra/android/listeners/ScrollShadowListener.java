/*
 * Switches the app header between a thin line and a shadow according to how far the content has
 * scrolled, for both SmartScrollView and list views. A scroll view reports its offset directly as
 * scrollY. For a list the offset is estimated from remembered row heights, and both paths end in
 * changeState.
 */
package ru.elvitra.android.listeners;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import java.util.Dictionary;
import java.util.Hashtable;

import ru.elvitra.android.R;

import views.smart.ScrollViewListener;
import views.smart.SmartScrollView;

/**
 * ScrollListener для AppHeader, показывающий и скрывающий его тень при скроллинге
 * 
 */
public class ScrollShadowListener extends ScrollViewListener implements AbsListView.OnScrollListener {

	private View appHeaderLineView;

	private View appHeaderShadowView;

	/**
	 * Maps an adapter position to the last measured height of the row seen at the top of the list.
	 * It only grows, so positions that have never been first-visible add nothing to the estimate.
	 */
	private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

	public ScrollShadowListener(FragmentActivity activity) {
		appHeaderLineView = activity.findViewById(R.id.appHeaderLineView);
		appHeaderShadowView = activity.findViewById(R.id.appHeaderShadowView);
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		changeState(getScroll(listView));
	}

	@Override
	public void onScrollChanged(SmartScrollView observableScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		changeState(scrollY);
	}

	private void changeState(int scroll) {
		// A scroll of 5 or more shows the shadow and hides the line; 0 to 4 does the reverse.
		if (scroll >= 5) {
			appHeaderLineView.setVisibility(View.INVISIBLE);
			appHeaderShadowView.setVisibility(View.VISIBLE);
		}
		else {
			appHeaderLineView.setVisibility(View.VISIBLE);
			appHeaderShadowView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Method for getting the scroll
	 * 
	 * @param absListView
	 *            -- scrollable ListView
	 * 
	 */
	protected int getScroll(AbsListView absListView) {
		int scrollY = 0;
		View child = absListView.getChildAt(0);
		if (child != null) {
			// Example: at first visible position 2, with its top at -30 and remembered heights of
			// 100 and 120 for positions 0 and 1, the result is 30 + 100 + 120 = 250. An empty list
			// returns 0.
			scrollY = -child.getTop();
			listViewItemHeights.put(absListView.getFirstVisiblePosition(), child.getHeight());
			for (int i = 0; i < absListView.getFirstVisiblePosition(); ++i) {
				if (listViewItemHeights.get(i) != null) {
					scrollY += listViewItemHeights.get(i);
				}
			}
		}
		return scrollY;
	}
}
