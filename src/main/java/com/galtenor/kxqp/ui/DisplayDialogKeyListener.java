package com.galtenor.kxqp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key on the usage dialog dismisses it, marks usage ignored and adds the apps.
 */
final class DisplayDialogKeyListener implements DialogInterface.OnKeyListener {

	final HelloActivity activity;

	DisplayDialogKeyListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The usage dialog takes the back key as the permission page does.
		return new PermSettingKeyListener(activity).onKey(dialog, keyCode, event);
	}
}
