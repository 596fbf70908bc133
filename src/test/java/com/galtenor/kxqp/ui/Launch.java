package com.galtenor.kxqp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the phone launcher's part in Robolectric, the host. It opens HelloActivity with
 * the manifest's launcher intent and prints each screen of this app that shows, and each intent
 * that leaves for the parts outside this code.
 * -Dapps=pkg1,pkg2 installs those packages as launchable apps first; -Dnav=true starts as a user
 * who went through the guide on an earlier launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Installs a package with a launcher activity, as the phone has it. */
	static void installApp(String pkg) {
		// The activity name is made up. What matters is the MAIN/LAUNCHER filter, which launcher
		// queries match.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An unset property gives one empty piece, which is skipped.
		for (String pkg : System.getProperty("apps", "").split(",")) {
			if (!pkg.isEmpty()) {
				installApp(pkg);
			}
		}
		if (Boolean.getBoolean("nav")) {
			// Mode 0 is MODE_PRIVATE.
			app.getSharedPreferences("hello", 0).edit().putBoolean("nav", true).commit();
		}
		// Starts from the manifest's launcher intent, as the phone's launcher does.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Follows this app's screens one after another until a screen starts none of this app's
		// activities.
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// 5 s of main-looper time lets delayed posts run before the screen is printed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
			printTexts(activity.getWindow().getDecorView());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					System.out.println("  dialog:");
					printTexts(dialog.getWindow().getDecorView());
				}
			}
			Intent service;
			// Every service start is drained, so the next screen's output shows only its own.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				System.out.println("-> service " + service.getAction() + " " + service.getExtras());
			}
			intent = null;
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				// Only the first of this app's activities is followed. Any others are printed like
				// outside intents.
				if (intent == null && isOwnActivity(started)) {
					intent = started;
				} else {
					System.out.println("-> activity " + started.getComponent().getClassName() + " " + started.getExtras());
				}
			}
		}
	}

	private static boolean isOwnActivity(Intent intent) {
		try {
			// A class that loads here and is an Activity counts as this app's own. Components
			// outside this code fail to load and count as outside.
			return Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any parent is hidden, so the whole hidden subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
