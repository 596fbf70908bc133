/*
 * Finds resource ids and system bar sizes by name at run time with Resources.getIdentifier, so
 * callers need no generated constants. Every lookup gives 0 when the name is not found.
 */
package com.galtenor.kxqp.swipe.util;

import android.content.Context;
import android.content.res.Resources;

/** Resources looked up by name; 0 where there is none. */
public class ResourceLookup {

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		// The dimension is looked up in the framework's "android" package. A missing id gives 0
		// instead of throwing.
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id != 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight() {
		// This uses the system resources, so it needs no Context; the height is in pixels.
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id != 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
