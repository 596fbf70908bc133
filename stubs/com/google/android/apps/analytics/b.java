/*
 * Stand-in for an analytics service's client library, which is not part of this app: only the
 * members that the app reaches into. It keeps hits on the device and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import java.util.Random;

/** Ad-hit ids. */
public class b {

	private static b instance;

	public int a;
	public Random b = new Random();

	public static synchronized b a() {
		if (instance == null) {
			instance = new b();
		}
		return instance;
	}
}
