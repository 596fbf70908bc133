package com.galtenor.kxqp.ui;

import android.view.View;

/**
 * Nothing is added here. The apps go only after usage access comes back granted.
 */
final class PermSettingClickListener implements View.OnClickListener {

	final HelloActivity activity;

	PermSettingClickListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The page stays until access is granted: onResume and message 5 dismiss it then.
		HelloActivity.onPermAccepted(activity);
	}
}
