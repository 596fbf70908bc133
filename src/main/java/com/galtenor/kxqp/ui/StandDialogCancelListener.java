/*
 * Handles the cancel side of the standard dialogs, picked by dialogType. Each case dismisses the
 * dialog if it exists and clears HelloActivity's reference to it. The usage-access case also
 * records that usage was ignored and then adds the selected apps.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class StandDialogCancelListener implements View.OnClickListener {

	final HelloActivity activity;

	final int dialogType;

	StandDialogCancelListener(HelloActivity activity, int dialogType) {
		this.activity = activity;
		this.dialogType = dialogType;
	}

	@Override
	public final void onClick(View view) {
		switch (dialogType) {
			// 稍后设置: the apps are added without usage access.
			case HelloActivity.DISPLAY_DIALOG:
				// With no dialog shown, the ignore flag and the adding below still run.
				if (activity.permDialog != null) {
					activity.permDialog.dismiss();
					HelloActivity.clearPermDialog(activity);
				}
				HelloActivity.setUseIgnored(activity);
				activity.addSelectedApps();
				break;

			case HelloActivity.NOTIFY_DIALOG:
				if (activity.notifyDialog != null) {
					activity.notifyDialog.dismiss();
					HelloActivity.clearNotifyDialog(activity);
				}
				break;

			// Every type besides the two above is treated as the exit dialog.
			default:
				if (activity.exitDialog != null) {
					activity.exitDialog.dismiss();
					HelloActivity.clearExitDialog(activity);
				}
				break;
		}
	}
}
