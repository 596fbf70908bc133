package com.galtenor.kxqp.sdk;

import android.content.Context;

/** Whether the install referrer was recorded, in the "install_prefs" preferences. */
public class ReferrerPrefs {

	public static void setReferrerStored(Context context, boolean stored) {
		// commit() writes synchronously, so the flag is stored before this returns.
		context.getSharedPreferences("install_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("referrer_info_store_flag", stored).commit();
	}
}
