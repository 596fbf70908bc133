package com.galtenor.kxqp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class PermSettingKeyListener implements DialogInterface.OnKeyListener {

	final HelloActivity activity;

	PermSettingKeyListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key acts as "set later".
		return actOnBack(keyCode, event, new StandDialogCancelListener(activity, HelloActivity.DISPLAY_DIALOG));
	}

	/** A dialog's back key acts as the button, once a press; other keys go on to the dialog. */
	static boolean actOnBack(int keyCode, KeyEvent event, View.OnClickListener button) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Acting on key up alone runs the button once a press. Returning true for the key down as
		// well keeps the dialog from cancelling itself.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// The view is null, so a button passed here must not read it.
			button.onClick(null);
		}
		return true;
	}
}
