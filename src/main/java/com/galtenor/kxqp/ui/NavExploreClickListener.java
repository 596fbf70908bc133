/*
 * Enters the main screen once the guide has been open more than three seconds. Earlier clicks post
 * code 3 for the remaining time, with at least one second, and set exitPending to block further
 * clicks.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class NavExploreClickListener implements View.OnClickListener {

	final NavActivity.NavPagerAdapter adapter;

	NavExploreClickListener(NavActivity.NavPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		if (!adapter.getActivity().exitPending) {
			long waitTime = Math.abs(System.currentTimeMillis() - adapter.getActivity().startTime);
			if (waitTime > 3000L) {
				adapter.getActivity().enterMainActivity();
			} else {
				// 页面创建不足3秒时，延迟到满3秒（至少1秒）再进主页
				adapter.getActivity().exitPending = true;
				adapter.getActivity().handler.removeMessages(3);
				// Example: opened 2500 ms ago waits 1000 ms; opened 800 ms ago waits 2200 ms.
				adapter.getActivity().handler.sendEmptyMessageDelayed(3, (3000L - waitTime > 1000L) ? (3000L - waitTime) : 1000L);
			}
		}
	}
}
