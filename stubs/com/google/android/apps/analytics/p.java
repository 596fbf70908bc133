/*
 * Stand-in for an analytics service's client library, which is not part of this app: only the
 * members that the app reaches into. It keeps hits on the device and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The hit store, in memory. */
public class p implements m {

	final Context context;
	boolean anonymizeIp;
	int sampleRate;
	int visits;
	public final List<g> hits = new ArrayList<>();

	public p(Context context) {
		this.context = context;
	}

	@Override
	public void a(boolean anonymizeIp) {
		this.anonymizeIp = anonymizeIp;
	}

	@Override
	public void a(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	@Override
	public void c() {
		visits++;
	}

	@Override
	public void a(g hit) {
		hits.add(hit);
	}
}
