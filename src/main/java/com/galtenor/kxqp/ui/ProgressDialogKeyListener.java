package com.galtenor.kxqp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Both back events are swallowed, so the dialog is neither cancelled nor dismissed. Other keys
 * reach the dialog.
 */
final class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

	final HelloActivity activity;

	ProgressDialogKeyListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Adding can't be cancelled: the done broadcast or the 20 s fallback ends the dialog.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
