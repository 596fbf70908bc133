/*
 * Stand-in for an analytics service's client library, which is not part of this app: only the
 * members that the app reaches into. It keeps hits on the device and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

/** A hit. */
public class g {

	public final String account;
	public final String category;
	public final String action;
	public final int width;
	public final int height;
	public e r;
	public int d;
	public int k;

	public g(String account, String category, String action, int width, int height) {
		this.account = account;
		this.category = category;
		this.action = action;
		this.width = width;
		this.height = height;
	}
}
