/*
 * Drives the first-start screen the way a user and the outside parts would: row taps, confirm
 * buttons, broadcasts, dialog keys and handler messages. Each test then checks what leaves the
 * screen: the addApps service's ';'-joined pkgs, the started activities, the dialog fields and the
 * "hello" preferences. Most tests build a returning user with chosen packages installed and call
 * services() to clear the intents sent so far before acting. The static flags usageAccessGranted,
 * useDialogFlow, finishRequested and cacheListReady are set directly to choose a branch.
 */
package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.GameUtilBuild;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** What the user and the outside parts do on the first-start screen. */
public class FirstStartTest extends ScreenTest {

	/**
	 * The list sorts these by category, so rows 0, 1 and 2 show the second, third and first entry.
	 */
	private static final String[] APPS = {"com.supercell.clashroyale", "com.whatsapp", "com.tencent.mm"};

	/**
	 * This clicks the row's child view, and position counts visible children, not adapter
	 * positions.
	 */
	private static void tapRow(HelloActivity activity, int position) {
		ListView list = view(activity, "lv_apps");
		list.getChildAt(position).performClick();
	}

	/**
	 * idle(0) lets the work posted by the click run before any check.
	 */
	private static void confirm(HelloActivity activity) {
		view(activity, "first_start_ok_after").performClick();
		idle(0);
	}

	private static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/**
	 * Both halves of the press are sent because actOnBack acts only on the release but consumes
	 * the down as well.
	 */
	private static void pressBack(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	/**
	 * Returns null when no addApps intent is found.
	 */
	private String addedApps() {
		Intent add = service("com.galtenor.kxqp.action.addApps");
		return add == null ? null : add.getStringExtra("pkgs");
	}

	/**
	 * Ticks row 1, the second APPS entry, and clears the recorded services, so one app is chosen
	 * and nothing is sent yet.
	 */
	private HelloActivity choseWhatsApp() throws Exception {
		HelloActivity activity = returningUser(APPS).get();
		tapRow(activity, 1);
		services();
		return activity;
	}

	/** Confirms a choice without usage access: the permission page asks for it, or the usage dialog. */
	private HelloActivity askForUsage(boolean permissionPage) throws Exception {
		HelloActivity activity = choseWhatsApp();
		// Clearing usageAccessGranted sends confirm down the ask-for-access path. useDialogFlow
		// then picks the full permission page (true) or the two-button usage dialog (false).
		HelloActivity.usageAccessGranted = false;
		HelloActivity.useDialogFlow = permissionPage;
		confirm(activity);
		return activity;
	}

	/**
	 * Confirming with nothing ticked sends nothing. Tapping rows 0, 1, 2 and then 1 again leaves
	 * rows 0 and 2 ticked. The pkgs extra lists them in reverse row order, row 2 first.
	 */
	@Test
	public void chosenAppsAreSentOnConfirm() throws Exception {
		HelloActivity activity = returningUser(APPS).get();
		services();
		confirm(activity);
		assertNull(addedApps());

		tapRow(activity, 0);
		tapRow(activity, 1);
		tapRow(activity, 2);
		tapRow(activity, 1);
		confirm(activity);

		assertEquals("com.supercell.clashroyale;com.tencent.mm", addedApps());
		assertTrue(activity.progressDialog.isShowing());
		assertEquals("Adding…", text(activity.progressDialog.getWindow().getDecorView(), "progress_note"));
	}

	/**
	 * The done broadcast closes the progress dialog, opens the main page and finishes the
	 * activity.
	 */
	@Test
	public void addListDoneOpensTheMainPage() throws Exception {
		HelloActivity activity = choseWhatsApp();
		confirm(activity);
		Dialog progress = activity.progressDialog;

		app.sendBroadcast(new Intent(PKG + ".action.addList.done"));
		idle(0);

		assertFalse(progress.isShowing());
		assertEquals("com.galtenor.kxqp.ui.MainActivity", nextActivity(activity));
		assertTrue(activity.isFinishing());
	}

	/**
	 * With two apps installed, row 2 is the add-more row. Tapping it sends recom_app_add and
	 * starts the add-game screen, with the listed packages joined by ','. The answer adds two
	 * ticked rows with the generic "App" text, and the adapter count of 5 includes the add-more
	 * row. Confirm sends the two new packages in reverse row order.
	 */
	@Test
	public void addMoreOpensTheAddGameScreenAndTakesItsAnswer() throws Exception {
		HelloActivity activity = returningUser("com.whatsapp", "com.tencent.mm").get();
		services();
		tapRow(activity, 2);
		// The two packages are installed now, before the broadcast, so that loadAppInfo can find
		// them when the answer arrives.
		Launch.installApp("com.example.a");
		Launch.installApp("com.example.b");

		assertNotNull(service("com.galtenor.kxqp.action.recom_app_add"));
		Intent addGame = shadowOf(app).getNextStartedActivity();
		assertEquals("com.galtenor.kxqp.platforms.AddGameActivity2", addGame.getComponent().getClassName());
		assertEquals("com.tencent.mm,com.whatsapp", addGame.getStringExtra("first_pkgs"));

		app.sendBroadcast(new Intent(PKG + "addgame").putExtra("pkgs", "com.example.a;com.example.b"));
		idle(0);
		ListView list = view(activity, "lv_apps");
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("App", text(list.getAdapter().getView(3, null, list), "app_desc_01"));
		confirm(activity);
		assertEquals("com.example.b;com.example.a", addedApps());
	}

	/**
	 * Stopping writes the added package to the "addgame" preference. A new intent and a restart
	 * bring it back as a fourth ticked row and send the upload again, listing only the three
	 * installed apps. Destroy then empties the preference.
	 */
	@Test
	public void addedAppsAreKeptAcrossStopAndANewIntentAndClearedOnDestroy() throws Exception {
		ActivityController<HelloActivity> controller = returningUser(APPS);
		Launch.installApp("com.example.a");
		app.sendBroadcast(new Intent(PKG + "addgame").putExtra("pkgs", "com.example.a"));
		idle(0);
		controller.pause().stop();
		assertEquals("com.example.a1", prefs("hello").getString("addgame", null));

		services();
		controller.newIntent(new Intent()).restart().start().resume();
		idle(0);
		HelloActivity activity = controller.get();
		assertEquals(4, activity.appList.size());
		assertTrue(activity.appList.get(3).selected);
		assertEquals("com.tencent.mm,com.whatsapp,com.supercell.clashroyale",
				service("com.galtenor.kxqp.action.upload").getStringExtra("comApkNames"));

		controller.pause().stop().destroy();
		assertEquals("", prefs("hello").getString("addgame", null));
	}

	/**
	 * The start button opens the main page without sending any chosen apps.
	 */
	@Test
	public void startButtonOpensTheMainPage() throws Exception {
		HelloActivity activity = returningUser("com.tencent.mm").get();
		view(activity, "first_start_ok").performClick();

		assertEquals("com.galtenor.kxqp.ui.MainActivity", nextActivity(activity));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Each call takes the next started-for-result intent, so it consumes one launch.
	 */
	private static void assertOpensUsageSettings(Activity activity) {
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
		assertEquals(314, settings.requestCode);
	}

	/**
	 * The set button opens the settings, but the page stays up and nothing is added.
	 */
	@Test
	public void usageAccessIsAskedForOnThePermissionPage() throws Exception {
		HelloActivity activity = askForUsage(true);

		assertTrue(activity.permDialog.isShowing());
		view(activity.permDialog.getWindow().getDecorView(), "tv_perm_setting_set").performClick();
		assertOpensUsageSettings(activity);
		assertTrue(activity.permDialog.isShowing());
		assertNull(addedApps());
	}

	/**
	 * The grant button adds the app first, then opens the settings, and clears the permDialog
	 * reference.
	 */
	@Test
	public void usageDialogGrantAddsTheAppsAndOpensTheSettings() throws Exception {
		HelloActivity activity = askForUsage(false);
		View dialog = activity.permDialog.getWindow().getDecorView();
		assertEquals("Set later", text(dialog, "std_bt_cancel"));

		view(dialog, "std_bt_sure").performClick();
		assertEquals("com.whatsapp", addedApps());
		assertOpensUsageSettings(activity);
		assertNull(activity.permDialog);
	}

	/**
	 * onPermAccepted is called directly. The foreground event, one second old, is recorded before
	 * the settings result is delivered, and after that result the chosen app is added.
	 */
	@Test
	public void usageAccessGrantedInTheSettingsAddsTheApps() throws Exception {
		HelloActivity activity = choseWhatsApp();
		HelloActivity.usageAccessGranted = false;
		HelloActivity.useDialogFlow = false;
		HelloActivity.onPermAccepted(activity);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent("com.whatsapp", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		idle(0);
		assertEquals("com.whatsapp", addedApps());
	}

	/**
	 * "Set later" stores use_ignored as 1 and adds the app without usage access.
	 */
	@Test
	public void setLaterAddsTheAppsWithoutUsageAccess() throws Exception {
		HelloActivity activity = askForUsage(false);

		view(activity.permDialog.getWindow().getDecorView(), "std_bt_cancel").performClick();
		assertEquals(1, prefs("hello").getInt("use_ignored", 0));
		assertEquals("com.whatsapp", addedApps());
	}

	/**
	 * Message 8 with arg1 1 shows the notice dialog. Message 7 with arg1 1 attaches the usage note
	 * view, which is gone after another 3.5 s of idling or at once when clicked.
	 */
	@Test
	public void overlayNoticeAndUsageNote() throws Exception {
		HelloActivity activity = returningUser().get();
		Message notice = activity.uiHandler.obtainMessage(8);
		notice.arg1 = 1;
		notice.sendToTarget();
		idle(20);
		View dialog = activity.notifyDialog.getWindow().getDecorView();
		assertTrue(text(dialog, "std_tx_message").startsWith("KXQP needs"));
		assertEquals("Exit now", text(dialog, "std_bt_sure"));

		Message note = activity.uiHandler.obtainMessage(7);
		note.arg1 = 1;
		note.sendToTarget();
		idle(20);
		assertTrue(activity.usageNoteView.isAttachedToWindow());
		assertEquals("Find KXQP in the list and turn on usage access", text(activity.usageNoteView, "tv_usage_note"));
		idle(3500);
		assertFalse(activity.usageNoteView.isAttachedToWindow());

		activity.uiHandler.sendMessage(Message.obtain(activity.uiHandler, 7, 1, 0));
		idle(20);
		activity.usageNoteView.performClick();
		idle(20);
		assertFalse(activity.usageNoteView.isAttachedToWindow());
	}

	/**
	 * Building the screen creates the config file. After the file is deleted, checkCacheList
	 * starts the build and sets cacheListReady. The finish requested meanwhile waits until
	 * awaitCacheList sees the build done.
	 */
	@Test
	public void theCacheListIsBuiltOnceAndAPendingFinishHonoured() throws Exception {
		File config = new File(GameUtilBuild.getAppRootDir(app), "game_res/3rd/config/cache_list.config");
		HelloActivity activity = returningUser().get();
		assertTrue(config.isFile());

		config.delete();
		activity.checkCacheList();
		HelloActivity.finishRequested = true;
		assertTrue(HelloActivity.cacheListReady);
		assertFalse(activity.isFinishing());
		awaitCacheList();
		assertTrue(config.isFile());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Dialog types 0, 1 and 2 open the usage, notice and exit dialogs. Back clears each one, and
	 * only the exit dialog finishes the activity.
	 */
	@Test
	public void theBackKeyOnEachDialog() throws Exception {
		HelloActivity activity = askForUsage(true);
		Dialog page = activity.permDialog;
		// A key other than back is not consumed.
		assertFalse(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		pressBack(page);
		assertFalse(page.isShowing());
		assertEquals(1, prefs("hello").getInt("use_ignored", 0));
		List<Intent> sent = services();
		// Only the intents sent after choseWhatsApp cleared them are returned here: back acted as
		// "set later" and added the one app.
		assertEquals(1, sent.size());
		assertEquals("com.whatsapp", sent.get(0).getStringExtra("pkgs"));
		Dialog progress = activity.progressDialog;
		// Back on the progress dialog is swallowed, so adding can't be cancelled.
		pressBack(progress);
		assertTrue(progress.isShowing());

		// Back on a new usage dialog runs "set later" again and adds the same app.
		activity.showStandDialog(0, false, "usage", "grant", "later");
		pressBack(activity.permDialog);
		assertNull(activity.permDialog);
		assertEquals("com.whatsapp", addedApps());

		activity.showStandDialog(1, false, "notice", "ok", null);
		pressBack(activity.notifyDialog);
		assertNull(activity.notifyDialog);
		assertFalse(activity.isFinishing());

		activity.showStandDialog(2, false, "exit", "ok", null);
		pressBack(activity.exitDialog);
		assertNull(activity.exitDialog);
		assertTrue(activity.isFinishing());
	}
}
