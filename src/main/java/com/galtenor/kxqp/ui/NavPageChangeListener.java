/*
 * Keeps the guide's indicator dots in step with the pager: the selected page's dot is marked
 * pressed and every other dot unpressed.
 */
package com.galtenor.kxqp.ui;

import android.support.v4.view.ViewPager;

/**
 * Updates the guide's page indicators as pages are selected.
 */
final class NavPageChangeListener implements ViewPager.OnPageChangeListener {

	final NavActivity activity;

	NavPageChangeListener(NavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/** 选中页面时更新指示器 */
	@Override
	public final void onPageSelected(int position) {
		int indicatorCount = activity.indicatorLayout.getChildCount();
		// A position at or past the dot count leaves every dot unchanged; for example, page 2 with
		// only two dots added.
		if (position >= indicatorCount)
			return;
		for(int i = 0; i < indicatorCount; i++) {
			if (i == position) {
				activity.indicatorLayout.getChildAt(i).setPressed(true);
			} else {
				activity.indicatorLayout.getChildAt(i).setPressed(false);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}
}
