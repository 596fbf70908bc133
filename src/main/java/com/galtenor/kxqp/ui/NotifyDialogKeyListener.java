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
		// The back key acts as the notice's button, once a press; other keys go on to the dialog.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			new HelloActionClickListener(activity, 1).onClick(null);
		}
		return true;
	}
}
