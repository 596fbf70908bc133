/*
 * Checks from the outside how HelloActivity routes a launch and fills the first-start list. The
 * evidence is the next started activity or service, several SharedPreferences files, files under
 * the app root and the analytics tracker's hits. A plain Robolectric build stands for a first
 * launch, and returningUser builds one past the guide with the given packages installed. Two
 * static helpers, getForegroundPackage and saveBitmap, are called directly.
 */
package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.sdk.AnalyticsHelper;
import com.google.android.apps.analytics.p;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** HelloActivity's routing of a launch and the first-start list. */
public class HelloActivityTest extends ScreenTest {

	/**
	 * Gives appList in row order by package. The add-more row is not in appList, which is why the
	 * adapter counts one more.
	 */
	private List<String> listed(HelloActivity activity) {
		List<String> pkgs = new ArrayList<>();
		for (HelloActivity.AppItem item : activity.appList) {
			pkgs.add(item.pkgName);
		}
		return pkgs;
	}

	/**
	 * A fresh install opens NavActivity with display style 5, sends the init service with the same
	 * style and stores it in "global_config". It also deletes adverinfo.cfg and finishes.
	 */
	@Test
	public void firstLaunchOpensTheGuide() throws Exception {
		File adver = new File(GameUtilBuild.getAppRootDir(app), "game_res/adverinfo.cfg");
		adver.getParentFile().mkdirs();
		adver.createNewFile();

		HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();

		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(NavActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(5, guide.getIntExtra("defDisplayStyle", -1));
		assertEquals(5, service("com.galtenor.kxqp.action.init").getIntExtra("defDisplayStyle", -1));
		assertEquals(5, prefs("global_config").getInt("defDisplayStyle", -1));
		assertFalse(adver.exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void returningUserWhoSawTheGuideGoesToTheMainPage() throws Exception {
		// guide_viewed alone is enough to send a returning user to the main page.
		prefs("hello").edit().putBoolean("guide_viewed", true).commit();
		HelloActivity activity = returningUser().get();

		assertEquals("com.galtenor.kxqp.ui.MainActivity", nextActivity(activity));
		assertTrue(activity.isFinishing());
	}

	/**
	 * A stored ptype that differs from the build's clears guide_viewed, gameCenterFirstStart and
	 * all of "appsConfig". It then writes the current type and keeps the activity open.
	 */
	@Test
	public void platformTypeChangeWipesTheGuideFlags() throws Exception {
		prefs("hello").edit().putBoolean("nav", true).putBoolean("guide_viewed", true).commit();
		prefs("platform").edit().putInt("ptype", GameUtilBuild.getPlatformType() + 1).commit();
		prefs("extractInfo").edit().putBoolean("gameCenterFirstStart", false).commit();
		prefs("appsConfig").edit().putString("app_list", "x").putString("rminfo", "y").commit();

		HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();

		assertFalse(activity.isFinishing());
		assertFalse(prefs("hello").contains("guide_viewed"));
		assertFalse(prefs("extractInfo").contains("gameCenterFirstStart"));
		assertTrue(prefs("appsConfig").getAll().isEmpty());
		assertEquals(GameUtilBuild.getPlatformType(), prefs("platform").getInt("ptype", -1));
	}

	/**
	 * The first plugin alone changes nothing, and a second one still doesn't. Only when
	 * gameCenterFirstStart is false does the launch go on and finish.
	 */
	@Test
	public void gamePluginsCountAsAViewedGuideOnlyAfterTheGameCenterFirstStart() throws Exception {
		plugin("com.google.android.gms");
		assertFalse(returningUser().get().isFinishing());

		plugin("com.example.game");
		assertFalse(returningUser().get().isFinishing());

		prefs("extractInfo").edit().putBoolean("gameCenterFirstStart", false).commit();
		assertTrue(returningUser().get().isFinishing());
	}

	/**
	 * Rows come in category order, social, chat, game and then app, whatever the install order.
	 * The adapter adds a fifth add-more row. The upload lists the packages in row order joined by
	 * ',' and carries display style 5.
	 */
	@Test
	public void firstStartListsTheInstalledAppsByCategoryAndUploadsThem() throws Exception {
		HelloActivity activity = returningUser("com.taobao.taobao", "com.supercell.clashroyale", "com.whatsapp",
				"com.tencent.mm").get();

		assertEquals(Arrays.asList("com.tencent.mm", "com.whatsapp", "com.supercell.clashroyale", "com.taobao.taobao"),
				listed(activity));
		ListView list = view(activity, "lv_apps");
		assertEquals(5, list.getAdapter().getCount());
		String[] descs = {"Social network", "Chat", "Game", "App", "Choose more apps to add"};
		for (int i = 0; i < descs.length; i++) {
			TextView desc = view(list.getAdapter().getView(i, null, list), "app_desc_01");
			assertEquals(descs[i], desc.getText().toString());
		}
		TextView addMore = view(list.getAdapter().getView(4, null, list), "app_name_01");
		assertEquals("Add more", addMore.getText().toString());
		Intent upload = service("com.galtenor.kxqp.action.upload");
		assertEquals("com.tencent.mm,com.whatsapp,com.supercell.clashroyale,com.taobao.taobao",
				upload.getStringExtra("comApkNames"));
		assertEquals(5, upload.getIntExtra("defDisplayStyle", -1));
	}

	@Test
	public void oneAppACategoryGivesTheFoundCategoryASecondPass() throws Exception {
		// Style 9 recommends one app a category.
		prefs("global_config").edit().putInt("defDisplayStyle", 9).commit();
		// Even with one app a category, both entries from packageNames are listed. The test
		// expects typeMask 5.
		HelloActivity activity = returningUser("com.supercell.clashroyale", "com.tencent.mobileqq", "com.tencent.mm").get();

		assertEquals(Arrays.asList("com.tencent.mm", "com.tencent.mobileqq", "com.supercell.clashroyale"),
				listed(activity));
		assertEquals(5, activity.typeMask);
	}

	@Test
	public void anyLaunchableAppFillsTheListButThoseThatDoNotBelong() throws Exception {
		Launch.installApp("com.android.settings");
		// Marks the package as a system app in the package manager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.settings")
				.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		plugin("com.example.plugged");
		HelloActivity activity = returningUser("com.whatsapp", "com.google.android.gms", "com.example.plugged",
				"com.example.notes").get();

		// Only two of the installed packages are kept, and their order isn't checked, hence the
		// sort.
		List<String> listed = listed(activity);
		Collections.sort(listed);
		assertEquals(Arrays.asList("com.example.notes", "com.whatsapp"), listed);
	}

	@Test
	public void firstStartRecordsTheReferrerPageViewOnce() throws Exception {
		returningUser();
		// Hits are read from the tracker's store and compared before and after a second launch.
		p store = (p) AnalyticsHelper.getInstance(app).tracker.l;
		int hits = store.hits.size();
		assertTrue(prefs("install_prefs").getBoolean("referrer_info_store_flag", false));

		// The second launch adds no hit, so the last hit is still the "/referrer" one.
		Robolectric.buildActivity(HelloActivity.class).setup();
		assertEquals(hits, store.hits.size());
		assertEquals("/referrer", store.hits.get(hits - 1).action);
	}

	@Test
	public void theFallbackAddsAgainOnlyWhileTheServiceIsNotRunning() throws Exception {
		HelloActivity activity = returningUser("com.tencent.mm").get();
		// checkedFlags[0] marks row 0 as chosen, as a tick would.
		activity.checkedFlags[0] = true;
		activity.addSelectedApps();
		services();

		// After 20 s of idling, with the service not running, addApps is sent again.
		idle(20000);
		assertEquals("com.tencent.mm", service("com.galtenor.kxqp.action.addApps").getStringExtra("pkgs"));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(PKG, "com.galtenor.kxqp.SmtServService");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		// Once the ActivityManager reports the service running, the next 20 s send nothing, and a
		// message 10 is still queued.
		idle(20000);
		assertNull(service("com.galtenor.kxqp.action.addApps"));
		assertTrue(activity.uiHandler.hasMessages(10));
	}

	/**
	 * Returns null without events. Only MOVE_TO_FOREGROUND events from the last 10 s count, and
	 * the latest wins: 11 s old is too old, 2 s beats 5 s, and a background move 1 s ago is
	 * ignored.
	 */
	@Test
	public void foregroundPackageIsTheLastMovedToTheForegroundWithinTenSeconds() {
		assertNull(HelloActivity.getForegroundPackage(app));

		long now = System.currentTimeMillis();
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent("com.old", now - 11000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usage).addEvent("com.first", now - 5000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usage).addEvent("com.last", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usage).addEvent("com.leaving", now - 1000, UsageEvents.Event.MOVE_TO_BACKGROUND);
		assertEquals("com.last", HelloActivity.getForegroundPackage(app));
	}

	@Test
	public void saveBitmapWritesAPngAndItsFolders() throws Exception {
		File file = new File(app.getCacheDir(), "a/b/shot.png");
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);

		// A null bitmap or an empty path writes nothing, not even folders.
		HelloActivity.saveBitmap(null, file.getPath());
		HelloActivity.saveBitmap(bitmap, "");
		assertFalse(file.getParentFile().exists());

		// Otherwise the missing folders are created and PNG bytes written; the PNG signature
		// spells "PNG" at bytes 1 to 3.
		HelloActivity.saveBitmap(bitmap, file.getPath());
		byte[] png = Files.readAllBytes(file.toPath());
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}
}
