/*
 * Routes the exit dialog's back key through actOnBack to a HelloActionClickListener for
 * EXIT_DIALOG. The key release runs it once, the key down is consumed, and other keys reach the
 * dialog.
 */
package com.galtenor.kxqp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitDialogKeyListener implements DialogInterface.OnKeyListener {

	final HelloActivity activity;

	ExitDialogKeyListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key acts as the exit button.
		return PermSettingKeyListener.actOnBack(keyCode, event, new HelloActionClickListener(activity, HelloActivity.EXIT_DIALOG));
	}
}
