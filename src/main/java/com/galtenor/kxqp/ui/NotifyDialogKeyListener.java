/*
 * Routes the notice dialog's back key through actOnBack to a HelloActionClickListener for
 * NOTIFY_DIALOG. Only the release runs it, the down press is consumed, and other keys pass on.
 */
package com.galtenor.kxqp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NotifyDialogKeyListener implements DialogInterface.OnKeyListener {

	final HelloActivity activity;

	NotifyDialogKeyListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key acts as the notice's button.
		return PermSettingKeyListener.actOnBack(keyCode, event, new HelloActionClickListener(activity, HelloActivity.NOTIFY_DIALOG));
	}
}
