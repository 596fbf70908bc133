/*
 * Opens the add-game screen for the activity that owns the given adapter; the adapter is kept only
 * to reach it.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class AddMoreClickListener implements View.OnClickListener {

	final HelloActivity.AppAdapter adapter;

	AddMoreClickListener(HelloActivity.AppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		HelloActivity.startAddGameActivity(adapter.getActivity());
	}
}
