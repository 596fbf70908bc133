/*
 * Clears the hello activity's overlays whenever the view this listener is attached to is clicked.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class HelloRetryClickListener implements View.OnClickListener {

	final HelloActivity activity;

	HelloRetryClickListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.clearOverlays();
	}
}
