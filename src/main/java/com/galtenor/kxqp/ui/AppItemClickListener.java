package com.galtenor.kxqp.ui;

import android.view.View;

/**
 * A tap on the whole row. toggle() goes through setChecked, so the box's change listener runs as
 * it would for a direct tap.
 */
final class AppItemClickListener implements View.OnClickListener {

	final HelloActivity.AppAdapter adapter;

	final int position;

	final HelloActivity.ViewHolder holder;

	AppItemClickListener(HelloActivity.AppAdapter adapter, int position, HelloActivity.ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		// The checkbox takes no clicks itself: a tap on its row toggles it.
		holder.checkBox.toggle();
	}
}
