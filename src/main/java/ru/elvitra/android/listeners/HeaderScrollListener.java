/*
 * Fades the app header in as a scroll view moves down and fades an additional header out by the
 * complementary amount, so their alphas always sum to 1.
 */
package ru.elvitra.android.listeners;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

import views.smart.ScrollViewListener;
import views.smart.SmartScrollView;

public class HeaderScrollListener extends ScrollViewListener {

	private View appHeaderView;

	private int offset;

	private int originHeight;

	private View additionalHeader;

	public HeaderScrollListener(View appHeaderView, int offset, int originHeight, View additionalHeader) {
		this.appHeaderView = appHeaderView;
		this.offset = offset;
		this.originHeight = originHeight;
		this.additionalHeader = additionalHeader;
	}

	/**
	 * Makes the header fully transparent; call this before any scroll event to match the top
	 * position.
	 */
	public void init() {
		ViewHelper.setAlpha(appHeaderView, 0.0f);
	}

	@Override
	public void onScrollChanged(SmartScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (y < 0) {
			y = 0;
		}
		// Смещаем значение y на величину offset
		y -= offset;
		float alpha;
		if (y < originHeight - offset) {
			// Example: with offset 100 and originHeight 300, a scroll of 200 gives y = 100 and
			// alpha = 1 - (200 - 100) / 200 = 0.5. Alpha reaches 1 once the scroll is at
			// originHeight.
			alpha = 1f - (float) (originHeight - offset - y) / (originHeight - offset);
		}
		else {
			alpha = 1f;
		}
		ViewHelper.setAlpha(appHeaderView, alpha);
		ViewHelper.setAlpha(additionalHeader, 1 - alpha);
	}

}
