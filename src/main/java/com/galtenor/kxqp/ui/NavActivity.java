/*
 * Shows a three-page first-run guide in a ViewPager, or skips it once the "nav" preference is set.
 * On the first run, onCreate starts the service with an upload intent. It also schedules code 2
 * two seconds later if com.tencent.mm is launchable, and builds the pager and its indicator dots.
 * Each page's explore button is moved up by the navigation bar height. The listener classes and
 * NavHandler work through this activity's fields: startTime and exitPending decide when the
 * explore button enters the main screen, and indicatorLayout holds the dots. enterMainActivity
 * writes the provider flag, starts MainActivity, stores "nav" and finishes, so later launches skip
 * the guide.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtenor.kxqp.swipe.AppPackages;
import com.galtenor.kxqp.swipe.util.ResourceLookup;

/** 导航页 */
public class NavActivity extends FragmentActivity {

	Context context;

	/** 数据集合 */
	private NavPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/** 指示器 */
	LinearLayout indicatorLayout;
	/** preference */
	private SharedPreferences prefs;
	/** 导航栏高度 */
	private int navBarHeight;

	/** 页面创建时间 */
	long startTime = 0L;
	/** 3s定时是否已经定了 */
	boolean exitPending = false;

	/** 自定义handler */
	Handler handler = new NavHandler(this);

	/**
	 * Pager adapter for the three guide pages.
	 */
	public final class NavPagerAdapter extends android.support.v4.view.PagerAdapter {

		/**
		 * Layouts are looked up by name; their count sets both the page count and the number of
		 * indicator dots.
		 */
		public final String[] pageLayouts = new String[] {"nav_page1", "nav_page2", "nav_page3"};

		/**
		 * Zero means not yet found, so the lookup repeats on each page until it succeeds.
		 */
		private int exploreButtonId;

		NavActivity getActivity() {
			return NavActivity.this;
		}

		@Override
		public final int getCount() {
			return pageLayouts.length;
		}

		@Override
		public final boolean isViewFromObject(View v, Object obj) {
			// Each page view is also its own key, because instantiateItem returns the view it
			// adds.
			return v == obj;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view = HelloActivity.inflateLayout(context, pageLayouts[position]);
			/* 适配 navigation bar */
			if (exploreButtonId == 0) {
				exploreButtonId = ResourceLookup.getViewId(context, "bt_explore");
			}
			if (exploreButtonId != 0) {
				View exploreButton = view.findViewById(exploreButtonId);
				if (exploreButton != null) {
					ViewGroup.LayoutParams params = exploreButton.getLayoutParams();
					if (params == null) {
						// A button without params gets wrap_content relative params, so the
						// margin adjustment still applies.
						params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					if (params instanceof RelativeLayout.LayoutParams) {
						RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) params;
						// Example: margin 40 and bar height 48 give -8, which is reset to 5;
						// margin 60 gives 12.
						relParams.bottomMargin = relParams.bottomMargin - navBarHeight;
						if (relParams.bottomMargin < 0) {
							relParams.bottomMargin = 5;
						}
						// Params of any other layout type are left as they are, but the click
						// listener is still set.
						exploreButton.setLayoutParams(params);
					}
					exploreButton.setOnClickListener(new NavExploreClickListener(this));
				}
			}
			container.addView(view);
			return view;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** 跳到主页 */
	final void enterMainActivity() {
		Intent intent = new Intent();
		// 查看手机中是否安装社交类软件
		hasInstalledSocialApps();
		intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
		ContentValues cv = new ContentValues();
		cv.put("nav", 1);
		// The provider row is updated with nav=1 before MainActivity starts.
		getContentResolver().update(Uri.parse("content://com.excean.mvoice.plugin/sound/uniq_data"), cv, null, null);
		// NEW_TASK is set on the intent that starts MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// commit writes the flag synchronously before finish, so the next onCreate takes the skip
		// branch.
		prefs.edit().putBoolean("nav", true).commit();
		finish();
	}

	/** check whether the specified app is installed */
	private static boolean isPackageLaunchable(Context context, String pkgName) {
		boolean installed = false;
		try {
			// An app without a launcher activity yields a null intent; any exception also counts
			// as not installed.
			installed = (context.getPackageManager().getLaunchIntentForPackage(pkgName) != null);
		} catch (Exception e) {
			// pass
		}
		return installed;
	}

	/** 检查是否安装了微信/fb/whatsapp，或至少三个列表中的应用 */
	private boolean hasInstalledSocialApps() {
		int num = 0;
		PackageManager pm = getPackageManager();
		// The loop ends once num reaches 3. A launchable com.tencent.mm, com.facebook.katana or
		// com.whatsapp sets num to 3 at once, so one of them alone returns true; otherwise three
		// launchable list entries are needed.
		for(int i = 0; i < AppPackages.packageNames.length && num < 3; i++) {
			String app = AppPackages.packageNames[i];
			Intent intent = null;
			try {
				intent = pm.getLaunchIntentForPackage(app);
			} catch (Exception e) {
			}
			if (intent != null){
				num++;
				if (app.equals("com.tencent.mm") || app.equals("com.facebook.katana") || app.equals("com.whatsapp")) {
					num = 3;
				}
			}
		}
		return num >= 3;
	}

	/** 添加指示器 */
	private void addIndicators() {
		if (indicatorLayout != null) {
			int drawableId = ResourceLookup.getDrawableId(context, "dr_indicate");
			if (drawableId != 0) {
				View indicator = HelloActivity.inflateLayout(context, "item_indicate");
				if (indicator != null) {
					// Starting at the current child count means only missing dots are added. Each
					// pass adds the inflated view and then inflates a fresh one for the next pass.
					// Example: zero children and three pages give three dots, with dot 0 pressed.
					for(int i = indicatorLayout.getChildCount(); i < pagerAdapter.pageLayouts.length; i++) {
						indicatorLayout.addView(indicator);
						if (i == 0) {
							indicator.setPressed(true);
						}
						indicator = HelloActivity.inflateLayout(context, "item_indicate");
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;
		startTime = System.currentTimeMillis();
		setContentView(HelloActivity.inflateLayout(context, "ly_navigation_new"));
		prefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
		Log.v("NavActivity", "onCreate: ");
		// 判断是否第一次启动此页面
		if (!prefs.getBoolean("nav", false)) {
			// 第一次启动，通知服务并显示导航页
			Intent intent = new Intent("com.galtenor.kxqp.action.upload");
			intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
			context.startService(intent);
			if (isPackageLaunchable(context, "com.tencent.mm")) {
				// Removing first leaves a single pending code 2.
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 2 * 1000);
			}
			// The bar height must be read before the adapter exists, because instantiateItem
			// subtracts it from the button margin.
			navBarHeight = ResourceLookup.getNavigationBarHeight(context);
			int vpId = ResourceLookup.getViewId(context, "vp");
			if (vpId != 0) {
				viewPager = (ViewPager) findViewById(vpId);
				pagerAdapter = new NavPagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				viewPager.setOnPageChangeListener(new NavPageChangeListener(this));
				vpId = ResourceLookup.getViewId(context, "ll_indicate");
				// Dots are added and page 0 selected only when the indicator layout is found.
				if (vpId != 0) {
					indicatorLayout = (LinearLayout) findViewById(vpId);
					addIndicators();
					viewPager.setCurrentItem(0);
				}
			}
		} else {
			// The guide was already seen, so a toast shows and the main screen opens at once.
			Toast.makeText(context, "errror", Toast.LENGTH_SHORT).show();
			enterMainActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
