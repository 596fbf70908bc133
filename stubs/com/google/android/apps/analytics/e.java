/*
 * Stand-in for an analytics service's client library, which is not part of this app: only the
 * members that the app reaches into. It keeps hits on the device and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

/** A hit's custom variables. */
public class e {

	public e() {
	}
}
