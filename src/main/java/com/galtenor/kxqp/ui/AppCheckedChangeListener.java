package com.galtenor.kxqp.ui;

import android.widget.CompoundButton;

final class AppCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final HelloActivity activity;

	AppCheckedChangeListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		HelloActivity.AppItem item = (HelloActivity.AppItem) button.getTag();
		item.setSelected(isChecked);
		// A recommended row also records its state by slot, where addSelectedApps reads it, and
		// by package, where getView reads it.
		int index = activity.appList.indexOf(item);
		// indexOf gives -1 once the item has left the list. Rows from addedCount on have no slot.
		if (index >= 0 && index < activity.addedCount) {
			activity.checkedFlags[index] = isChecked;
			// The package is removed and added back only when checked, so the entry follows the
			// latest state.
			activity.checkedPkgs.remove(item.pkgName);
			if (isChecked) {
				activity.checkedPkgs.add(item.pkgName);
			}
		}
	}
}
