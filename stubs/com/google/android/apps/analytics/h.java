/*
 * Stand-in for an analytics service's client library, which is not part of this app: only the
 * members that the app reaches into. It keeps hits on the device and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

/** The tracker. */
public class h {

	private static h instance;

	public boolean a, b, c, n, o;
	public int d, e, k;
	public String f, i, j;
	public Context g;
	public ConnectivityManager h_2;
	public Handler r;
	public f m;
	public m l;
	public com.google.android.apps.analytics.a p;
	public e q;

	/** A dispatch sends nothing: it leaves the tracker idle (n) until the next hit starts it. */
	private final Runnable dispatch = new Runnable() {
		@Override
		public void run() {
			n = true;
		}
	};

	public static synchronized h a() {
		if (instance == null) {
			instance = new h();
		}
		return instance;
	}

	/** Starts dispatching every k seconds. */
	public void b() {
		if (r != null && k > 0) {
			r.postDelayed(dispatch, k * 1000L);
		}
	}

	/** Stops dispatching. */
	public void c() {
		if (r != null) {
			r.removeCallbacks(dispatch);
		}
	}

	/** The dispatcher's callbacks. */
	public class a {
	}
}
