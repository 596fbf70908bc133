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
		HelloActivity.recordStart();
		// Same rule as the handler: finish only this screen unless the cache list is ready, then
		// exit the app.
		if (!HelloActivity.cacheListReady) {
			activity.finish();
		} else {
			HelloActivity.exitApp();
		}
	}
}
