/*
 * Base for the screens' Robolectric tests. Before each test it resets HelloActivity's static
 * fields, and after each test it deletes the plugin directory. Helpers create plugin marker files,
 * open preferences, advance the main looper and look up views by resource name. Others drain the
 * started services and activities that the shadows record. Each drain consumes what it reads, so a
 * later call sees only later starts.
 */
package com.galtenor.kxqp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.galtenor.kxqp.GameUtilBuild;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the screens' tests share: a fresh app state and the host's records. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	static final String PKG = "com.galtenor.kxqp";
	static final File PLUGINS = new File("/data/data/" + PKG + "/gameplugins");

	Application app;

	@Before
	public void resetState() {
		app = RuntimeEnvironment.getApplication();
		// The screens' static state outlives one test in the host.
		HelloActivity.usageAccessGranted = false;
		HelloActivity.useDialogFlow = true;
		HelloActivity.cacheListReady = false;
		HelloActivity.finishRequested = false;
		HelloActivity.defStyle = -1;
		HelloActivity.defBannerStyle = -1;
		HelloActivity.defDisplayStyle = -1;
		// The list is emptied in place rather than replaced.
		HelloActivity.overlayViews.clear();
	}

	@After
	public void removePlugins() {
		delete(PLUGINS);
	}

	static void delete(File file) {
		// listFiles() yields null for a plain or missing file, which ends the recursion; a failed
		// delete is ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	static void plugin(String name) throws Exception {
		// Creates an empty PluginInfo file under the named plugin's directory, creating parent
		// directories first.
		File info = new File(PLUGINS, name + "/PluginInfo");
		info.getParentFile().mkdirs();
		info.createNewFile();
	}

	SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences(name, 0);
	}

	static void idle(long millis) {
		// idleFor moves the looper clock forward by millis and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the looper until a running cache-list build has ended. */
	static void awaitCacheList() throws InterruptedException {
		// Polls at most 500 times at 10 ms, about 5 s of real time, running due looper tasks each
		// round. It stops once cacheListReady is false and returns without failing if the flag
		// never clears.
		for (int i = 0; i < 500 && HelloActivity.cacheListReady; i++) {
			Thread.sleep(10);
			idle(0);
		}
	}

	/** Launches as a user who has been through the guide, on this platform, with these apps. */
	ActivityController<HelloActivity> returningUser(String... pkgs) throws InterruptedException {
		for (String pkg : pkgs) {
			Launch.installApp(pkg);
		}
		// Marking the guide as seen and storing the current platform type skips the first-run
		// paths.
		prefs("hello").edit().putBoolean("nav", true).commit();
		prefs("platform").edit().putInt("ptype", GameUtilBuild.getPlatformType()).commit();
		ActivityController<HelloActivity> controller = Robolectric.buildActivity(HelloActivity.class).setup();
		idle(200);
		awaitCacheList();
		return controller;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, String name) {
		// The unchecked cast means a wrong view type fails only where the caller assigns the
		// result.
		return (T) root.findViewById(root.getResources().getIdentifier(name, "id", PKG));
	}

	static <T extends View> T view(Activity activity, String name) {
		return view(activity.getWindow().getDecorView(), name);
	}

	List<Intent> services() {
		List<Intent> services = new ArrayList<>();
		// getNextStartedService removes each intent it returns, so the loop empties the queue.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			services.add(intent);
		}
		return services;
	}

	Intent service(String action) {
		// Drains every recorded start and returns the first with a matching action; the rest are
		// lost.
		for (Intent intent : services()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	static String nextActivity(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Also consumes the start; null when none is queued.
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
