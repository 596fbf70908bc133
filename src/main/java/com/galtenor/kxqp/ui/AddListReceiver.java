/*
 * Receives two broadcasts for HelloActivity, both built on its package name. The done action
 * closes the progress dialog, opens the main activity and then either finishes now or marks a
 * finish for later while the cache list is still being built. The addgame action appends one
 * ticked row per package and then refreshes the list.
 */
package com.galtenor.kxqp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AddListReceiver extends BroadcastReceiver {

	final HelloActivity activity;

	AddListReceiver(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 应用已添加完
		if ((activity.getPackageName() + ".action.addList.done").equals(action)) {
			HelloActivity.dismissProgressDialog(activity);
			activity.launchMainActivity();
			// Same rule as HelloStartClickListener.
			if (!HelloActivity.cacheListReady) {
				activity.finish();
			} else {
				HelloActivity.setFinishRequested();
			}
		// 添加更多页选中的应用，以";"分隔
		} else if ((activity.getPackageName() + "addgame").equals(action)) {
			String pkgs = intent.getStringExtra("pkgs");
			if (pkgs == null) {
				return;
			}
			// The extra is split on ';'. Empty pieces, as from "a;;b" or a trailing ';', are
			// skipped.
			for (String pkg : pkgs.split(";")) {
				if (pkg.length() > 0) {
					// activity.new binds the inner AppItem to this activity.
					HelloActivity.AppItem item = activity.new AppItem();
					item.loadAppInfo(pkg);
					item.selected = true;
					item.desc = activity.getResources().getString(activity.getResources()
							.getIdentifier("class_generic_desc", "string", activity.getPackageName()));
					activity.appList.add(item);
				}
			}
			activity.appAdapter.notifyDataSetChanged();
		}
	}
}
