/*
 * Robolectric tests of the first-run guide screen. Each test builds NavActivity through guide(),
 * drives its pager and explore button, and moves the main looper's virtual clock with idle(). It
 * then reads back what the shadows recorded: started activities, started services, preferences and
 * content-resolver updates. Timing checks depend on both the activity's wall-clock startTime field
 * and looper time, so tests set one and advance the other.
 */
package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** The first-run guide. */
public class NavActivityTest extends ScreenTest {

	/**
	 * Checking the child count first makes a missing or extra indicator fail before the per-index
	 * checks, which compare each child's pressed state in order.
	 */
	private static void assertPressed(NavActivity activity, boolean... pressed) {
		assertEquals(pressed.length, activity.indicatorLayout.getChildCount());
		for (int i = 0; i < pressed.length; i++) {
			assertEquals("indicator " + i, pressed[i], activity.indicatorLayout.getChildAt(i).isPressed());
		}
	}

	private NavActivity guide() {
		NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
		// idle(0) runs the tasks already posted at the current looper time without moving the
		// clock.
		idle(0);
		return activity;
	}

	@Test
	public void guideShowsThreePagesAndExploreOpensTheMainPageOnce() {
		NavActivity activity = guide();
		// services() drains the recorded starts, so this counts only the single service started at
		// launch.
		assertEquals(1, services().size());
		ViewPager pager = view(activity, "vp");
		assertEquals(3, pager.getAdapter().getCount());
		assertPressed(activity, true, false, false);

		pager.setCurrentItem(2);
		// The second of looper time lets the page change settle before the indicators are read.
		idle(1000);
		assertPressed(activity, false, false, true);
		// The guide counts its 3 s on the wall clock, from its creation.
		activity.startTime = System.currentTimeMillis();
		View explore = view(activity, "bt_explore");
		explore.performClick();
		// The second click must not queue another start; the check after the full wait expects
		// exactly one MainActivity.
		explore.performClick();
		// 1900 ms after the click is short of the 3 s; another 1100 ms reaches 3000 ms and the
		// main page opens.
		idle(1900);
		assertNull(nextActivity(activity));

		idle(1100);
		assertEquals("com.galtenor.kxqp.ui.MainActivity", nextActivity(activity));
		assertNull(nextActivity(activity));
		assertTrue(prefs("hello").getBoolean("nav", false));
		List<ShadowContentResolver.UpdateStatement> updates = shadowOf(app.getContentResolver()).getUpdateStatements();
		assertEquals("content://com.excean.mvoice.plugin/sound/uniq_data", updates.get(0).getUri().toString());
		assertEquals(1, updates.get(0).getContentValues().getAsInteger("nav").intValue());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exploreAfterThreeSecondsOpensTheMainPageAtOnce() {
		NavActivity activity = guide();
		// Moving startTime back 3001 ms puts the 3 s in the past, so the click opens the main page
		// with no idle.
		activity.startTime -= 3001;
		((ViewPager) view(activity, "vp")).setCurrentItem(2);
		idle(1000);
		view(activity, "bt_explore").performClick();
		assertEquals("com.galtenor.kxqp.ui.MainActivity", nextActivity(activity));
	}

	@Test
	public void weChatIsAddedAfterTwoSeconds() {
		Launch.installApp("com.tencent.mm");
		guide();
		// Draining here drops the launch-time services, so the later lookups see only newer
		// starts.
		services();
		idle(1900);
		assertNull(service("com.galtenor.kxqp.action.addApps"));
		// 1900 + 100 ms brings looper time to exactly 2000 ms.
		idle(100);
		assertEquals("com.tencent.mm", service("com.galtenor.kxqp.action.addApps").getStringExtra("pkgs"));
	}

	@Test
	public void aViewedGuideGoesStraightToTheMainPage() {
		prefs("hello").edit().putBoolean("nav", true).commit();
		NavActivity activity = guide();
		assertEquals("com.galtenor.kxqp.ui.MainActivity", nextActivity(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPageWithoutAnIndicatorLeavesTheIndicators() {
		NavActivity activity = guide();
		// With the third indicator removed, page 2 has none; the first stays pressed and the
		// activity keeps running.
		activity.indicatorLayout.removeViewAt(2);
		((ViewPager) view(activity, "vp")).setCurrentItem(2);
		idle(1000);
		assertPressed(activity, true, false);
		assertFalse(activity.isFinishing());
	}
}
