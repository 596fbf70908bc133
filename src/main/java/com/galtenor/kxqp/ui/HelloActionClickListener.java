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
		// action 0 confirms permission, 1 closes the notice, 2 finishes and closes the exit
		// dialog.
		switch (action) {
			// 确定
			case 0:
				if (activity.permDialog != null && activity.permDialog.isShowing()) {
					activity.permDialog.dismiss();
					HelloActivity.clearPermDialog(activity);
				}
				// Apps are added even when no permission dialog is showing.
				activity.addSelectedApps();
				HelloActivity.onPermAccepted(activity);
				break;

			// 通知
			case 1:
				if (activity.notifyDialog != null && activity.notifyDialog.isShowing()) {
					activity.notifyDialog.dismiss();
					HelloActivity.clearNotifyDialog(activity);
				}
				break;

			// 退出
			case 2:
				activity.finish();
				if (activity.exitDialog != null && activity.exitDialog.isShowing()) {
					activity.exitDialog.dismiss();
					HelloActivity.clearExitDialog(activity);
				}
				break;
		}
	}
}
