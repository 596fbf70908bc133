/*
 * Creates the cache-list config file and its folders off the main thread. It then, on the UI
 * thread, clears cacheListReady and carries out a finish that was requested in the meantime.
 */
package com.galtenor.kxqp.ui;

import android.util.Log;

import java.io.File;
import java.io.IOException;

final class CacheListThread extends Thread {

	final HelloActivity activity;

	final File configFile;

	final String path;

	CacheListThread(HelloActivity activity, File configFile, String path) {
		this.activity = activity;
		this.configFile = configFile;
		this.path = path;
	}

	@Override
	public final void run() {
		try {
			configFile.getParentFile().mkdirs();
			configFile.createNewFile();
		} catch (IOException e) {
			// A failed create is only logged. The flag is still cleared below, so a waiting finish
			// is not blocked.
			Log.e(HelloActivity.TAG, "cache list: " + path, e);
		}
		// The build is over: as checkCacheList does for an existing file.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HelloActivity.cacheListReady = false;
				// The isFinishing check prevents a second finish call.
				if (HelloActivity.finishRequested && !activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}
}
