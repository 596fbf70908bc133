package com.galtenor.kxqp.sdk;

import android.content.Context;

import com.google.android.apps.analytics.h;

/** The app's analytics settings and its tracker, one for the app. */
public class AnalyticsHelper {

	private static AnalyticsHelper instance;

	/** Null until the first start fills it. */
	public h tracker;
	public String accountId;
	/** Seconds between two dispatches. */
	public int dispatchPeriod = 60;
	public Context context;
	/** The referrer page that the first start records. */
	public String pagePath = "/referrer";

	public static synchronized AnalyticsHelper getInstance(Context context) {
		// Only the application context is kept, so an activity passed in is never held by the
		// instance.
		Context appContext = context.getApplicationContext();
		// A call with a different application context replaces the instance, and its tracker and
		// settings are lost.
		if (instance == null || instance.context != appContext) {
			instance = new AnalyticsHelper();
			instance.context = appContext;
		}
		return instance;
	}
}
