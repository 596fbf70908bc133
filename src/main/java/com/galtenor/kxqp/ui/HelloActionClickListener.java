package com.galtenor.kxqp.ui;

import android.view.View;

final class HelloActionClickListener implements View.OnClickListener {

	final HelloActivity activity;

	final int action;

	HelloActionClickListener(HelloActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		// action is the dialog type: the display dialog's button confirms permission, the
		// notice's closes it, the exit dialog's finishes and closes it.
		switch (action) {
			// 确定
			case HelloActivity.DISPLAY_DIALOG:
				if (activity.permDialog != null && activity.permDialog.isShowing()) {
					activity.permDialog.dismiss();
					HelloActivity.clearPermDialog(activity);
				}
				// Apps are added even when no permission dialog is showing.
				activity.addSelectedApps();
				HelloActivity.onPermAccepted(activity);
				break;

			// 通知
			case HelloActivity.NOTIFY_DIALOG:
				if (activity.notifyDialog != null && activity.notifyDialog.isShowing()) {
					activity.notifyDialog.dismiss();
					HelloActivity.clearNotifyDialog(activity);
				}
				break;

			// 退出
			case HelloActivity.EXIT_DIALOG:
				activity.finish();
				if (activity.exitDialog != null && activity.exitDialog.isShowing()) {
					activity.exitDialog.dismiss();
					HelloActivity.clearExitDialog(activity);
				}
				break;
		}
	}
}
