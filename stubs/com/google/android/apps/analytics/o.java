/*
 * Stand-in for an analytics service's client library, which is not part of this app: only the
 * members that the app reaches into. It keeps hits on the device and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

/** The dispatcher: it sends nothing. */
public class o implements f {

	final String name;
	final String version;
	boolean dryRun;
	boolean stopped;
	h.a callbacks;

	public o(String name, String version) {
		this.name = name;
		this.version = version;
	}

	@Override
	public void a() {
		stopped = true;
	}

	@Override
	public void a(boolean dryRun) {
		this.dryRun = dryRun;
	}

	@Override
	public void a(h.a callbacks) {
		this.callbacks = callbacks;
	}
}
