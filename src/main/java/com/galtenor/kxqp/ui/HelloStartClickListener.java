package com.galtenor.kxqp.ui;

import android.view.View;

final class HelloStartClickListener implements View.OnClickListener {

	final HelloActivity activity;

	HelloStartClickListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.launchMainActivity();
		HelloActivity.setDialogShown();
		// Same rule as the handler: finish this screen now unless a cache-list build runs, else
		// when that build ends.
		if (!HelloActivity.cacheListReady) {
			activity.finish();
		} else {
			HelloActivity.setFinishRequested();
		}
	}
}
