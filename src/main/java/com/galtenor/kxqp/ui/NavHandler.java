/*
 * Runs NavActivity's delayed work by message code: 1 finishes the activity, 2 asks the service to
 * add the com.tencent.mm package, and 3 enters the main screen. Codes 2 and 3 are posted by
 * onCreate and by the explore button.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class NavHandler extends Handler {

	final NavActivity activity;

	NavHandler(NavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			// 结束自身
			case 1:
				activity.finish();
				break;

			// 添加微信
			case 2:
				Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
				intent.setComponent(new ComponentName(activity.context.getPackageName(),
						"com.galtenor.kxqp.SmtServService"));
				intent.putExtra("pkgs", "com.tencent.mm");
				activity.context.startService(intent);
				break;

			// 进主页
			case 3:
				activity.enterMainActivity();
				break;
		}
	}
}
