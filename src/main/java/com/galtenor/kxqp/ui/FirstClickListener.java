package com.galtenor.kxqp.ui;

import android.view.View;

/**
 * Confirm on the first-start list. Nothing is added here: the static check decides when.
 */
final class FirstClickListener implements View.OnClickListener {

	final HelloActivity activity;

	FirstClickListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Adds the chosen apps at once when usage access is known, else asks for it first.
		HelloActivity.checkUsagePermission(activity);
	}
}
