/*
 * Runs the hello screen's queued work, chosen by message code. Some codes start the service with
 * init or upload intents. Others decide when to open the main screen and finish, or poll once a
 * second until a foreground package can be read. The rest toggle a note overlay, show the
 * float-window notice, poll running services every 20 seconds and count down once a second. All
 * state lives in the activity's fields and in HelloActivity's static flags such as cacheListReady
 * and usageAccessGranted. Codes 5 and 10 remove any queued copy before re-posting, so at most one
 * of each waits.
 */
package com.galtenor.kxqp.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

final class HelloActivityHandler extends Handler {

	final HelloActivity activity;

	HelloActivityHandler(HelloActivity activity) {
		this.activity = activity;
	}

	// 执行处理的方法
	@Override
	public final void handleMessage(Message msg) {
		// Only code 10 sets this, when the running-service list holds the service's class name.
		boolean serviceRunning = false;
		switch (msg.what) {

			case 0:
				// Code 0 starts the service with the init action before checkCacheList runs.
				Intent intent = new Intent("com.galtenor.kxqp.action.init");
				intent.setComponent(new ComponentName(activity.appContext.getPackageName(),
						"com.galtenor.kxqp.SmtServService"));
				activity.appContext.startService(intent);
				activity.checkCacheList();
				break;

			// 引导未显示过时进入主页
			case 1:
				// From Honeycomb on, multi-process mode makes reads see writes to the "hello" file
				// made by other processes.
				SharedPreferences prefs = activity.getSharedPreferences("hello",
						Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				// The main screen opens only on this full match: guide not yet viewed, no spin
				// animation, and either defStyle 0 or defBannerStyle not -1; otherwise code 1 does
				// nothing.
				if (!prefs.getBoolean("guide_viewed", false) && activity.spinAnim == null
						&& (HelloActivity.defStyle == 0 || HelloActivity.defBannerStyle != -1)) {
					activity.launchMainActivity();
					// Without a running cache-list build this activity finishes now; otherwise it
					// finishes when the build ends.
					if (!HelloActivity.cacheListReady) {
						if (activity != null && !activity.isFinishing()) {
							activity.finish();
						}
						break;
					} else {
						HelloActivity.setFinishRequested();
					}
				}
				break;

			// 重试
			case 2:
				HelloActivity.dismissProgressDialog(activity);
				break;

			// 上传
			case 4:
				// A null or empty package text skips the upload entirely; the empty-string and
				// length checks reject the same case.
				boolean hasPkgs = activity.addedPkgs != null && !"".equals(activity.addedPkgs.toString())
						&& activity.addedPkgs.length() > 0;

				if (hasPkgs) {
					Intent addApps = new Intent("com.galtenor.kxqp.action.upload");
					addApps.setComponent(new ComponentName(activity.appContext.getPackageName(),
							"com.galtenor.kxqp.SmtServService"));
					Log.d(HelloActivity.TAG, "upload: " + activity.addedPkgs.toString());
					addApps.putExtra("comApkNames", activity.addedPkgs.toString());
					addApps.putExtra("defDisplayStyle", HelloActivity.defDisplayStyle);
					activity.appContext.startService(addApps);
				}
				break;

			// 检查用户已授予使用api的权限请求状态
			case 5:
				// arg1 is copied onto every re-post, so a later pass still knows whether the
				// caller asked for the apps to be added. For example, posted with arg1 1 while no
				// foreground package is readable, the check repeats every 1000 ms. Once a package
				// appears, the flag is set, and with the dialog flow off and the activity not
				// stopped, the pending recheck is cleared and the selected apps are added.
				int forceClear = msg.arg1;
				if (!HelloActivity.usageAccessGranted) {
					String fgPkg = HelloActivity.getForegroundPackage(activity.appContext);
					if (fgPkg != null) {
						HelloActivity.setUsageAccessGranted();
					}
					if (!HelloActivity.usageAccessGranted) {
						// Removing first keeps a single pending check even if code 5 arrives from
						// several places.
						activity.uiHandler.removeMessages(5);
						Message m1 = activity.uiHandler.obtainMessage(5);
						m1.arg1 = forceClear;
						activity.uiHandler.sendMessageDelayed(m1, 1000L);
					}
				}

				// In the dialog flow, granting access closes any open exit dialog and posts code 8
				// with arg1 1, which shows the notice; an open permission dialog is just closed.
				if (HelloActivity.useDialogFlow) {
					if (HelloActivity.usageAccessGranted && !activity.stopped) {
						if (activity.exitDialog != null && activity.exitDialog.isShowing()
								&& !activity.isFinishing()) {
							activity.exitDialog.dismiss();
							HelloActivity.clearExitDialog(activity);
							activity.uiHandler.removeMessages(8);
							Message m2 = activity.uiHandler.obtainMessage(8);
							m2.arg1 = 1;
							activity.uiHandler.sendMessage(m2);
						}
						if (activity.permDialog != null && activity.permDialog.isShowing()
								&& !activity.isFinishing()) {
							activity.permDialog.dismiss();
							HelloActivity.clearPermDialog(activity);
						}
					}
				} else {
					if (HelloActivity.usageAccessGranted && forceClear == 1 && !activity.stopped) {
						HelloActivity.clearPendingRecheck(activity);
						activity.addSelectedApps();
					}
				}
				break;

			case 6:
				// Runs only while a recheck is pending and the activity is not stopped; clearing
				// the flag first stops a second code 6 from adding again.
				if (!activity.stopped && activity.pendingRecheck) {
					HelloActivity.clearPendingRecheck(activity);
					activity.addSelectedApps();
				}
				break;

			case 7:
				// arg1 1 shows the note overlay and posts code 7 with arg1 0 after 3500 ms, which
				// clears it; any other arg1 clears overlays at once.
				if (msg.arg1 == 1) {
					HelloActivity.createUsageNoteView(activity);
					HelloActivity.showUsageNoteOverlay(activity);
					Message m4 = activity.uiHandler.obtainMessage(7);
					m4.arg1 = 0;
					activity.uiHandler.sendMessageDelayed(m4, 3500L);
				} else {
					activity.clearOverlays();
				}
				break;

			// 显示退出悬浮窗授权弹窗
			case 8:
				if (msg.arg1 == 1) {
					String packagename = activity.appContext.getPackageName();
					// The grant text is a format string whose argument is the app name; all three
					// strings are found by name in the app's own package.
					int grantId = activity.appContext.getResources().getIdentifier("float_window_permission_grant",
							"string", packagename);
					int appNameId = activity.appContext.getResources().getIdentifier("app_name", "string", packagename);
					String tips = String.format(activity.appContext.getResources().getString(grantId),
							activity.appContext.getResources().getString(appNameId));
					int exitNowId = activity.appContext.getResources().getIdentifier("exit_now", "string", packagename);
					String exitNow = activity.appContext.getResources().getString(exitNowId);
					activity.showStandDialog(HelloActivity.NOTIFY_DIALOG, false, tips, exitNow, null);
				}
				break;

			// 退出
			case 9:
				// Code 9 uses the same finish-or-defer rule as code 1.
				if (!HelloActivity.cacheListReady) {
					if (activity != null && !activity.isFinishing()) {
						activity.finish();
					}
					break;
				} else {
					HelloActivity.setFinishRequested();
				}
				break;

			// 服务未运行时添加应用，否则20秒后再检查
			case 10:
				ActivityManager manager = (ActivityManager) activity.appContext.getSystemService(Context.ACTIVITY_SERVICE);
				// At most 400 running services are listed; the scan matches the class name only
				// and stops at the first hit.
				List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(400);
				if (serviceList != null) {
					int count = serviceList.size();
					Log.d(HelloActivity.TAG, "serviceList size = " + count);
					for(int i = 0; i < count; i++) {
						Log.d(HelloActivity.TAG, "serviceList[" + i + "] = "
								+ serviceList.get(i).service.getClassName());
						ComponentName componentName = serviceList.get(i).service;
						if ("com.galtenor.kxqp.SmtServService".equals(componentName.getClassName())) {
							serviceRunning = true;
							break;
						}
					}
				}
				// Example: the service stays up for 50 s, so checks run at 0, 20, 40 and 60 s, and
				// the apps are added at the 60 s check.
				if (!serviceRunning) {
					activity.addSelectedApps();
				} else {
					activity.uiHandler.removeMessages(10);
					Message m10 = activity.uiHandler.obtainMessage(10);
					activity.uiHandler.sendMessageDelayed(m10, 20 * 1000L);
				}
				break;

			// 每秒倒计时，结束后检查启动状态
			case 20:
				// Example: countdown 3 becomes 2, then 1 a second later, then 0 on the third
				// message, which calls checkLaunchState and sends no further tick.
				activity.countdown--;
				if (activity.countdown <= 0) {
					activity.uiHandler.removeMessages(20);
					activity.checkLaunchState();
				} else {
					activity.uiHandler.sendEmptyMessageDelayed(20, 1000L);
				}
				break;

		}
	}
}
