package com.galtenor.kxqp.ui;

import android.support.v4.view.ViewPager;

/**
 * Single-letter overrides are page-scrolled, page-selected and scroll-state callbacks.
 */
final class NavPageChangeListener implements ViewPager.e {

	final NavActivity activity;

	NavPageChangeListener(NavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int position, float positionOffset) {}

	/** 选中页面时更新指示器 */
	@Override
	public final void a(int position) {
		int indicatorCount = activity.indicatorLayout.getChildCount();
		// Positions without an indicator leave all indicator states unchanged.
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
	public final void b(int state) {

	}
}
