/*
 * Stand-in for an analytics service's client library, which is not part of this app: only the
 * members that the app reaches into. It keeps hits on the device and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

/** The hit store. */
public interface m {

	void a(boolean anonymizeIp);

	void a(int sampleRate);

	/** Starts a new visit. */
	void c();

	/** Stores a hit. */
	void a(g hit);
}
