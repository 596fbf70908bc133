/*
 * Holds two fixed package lists. The public array names social and chat packages, which other
 * screens count and filter installed apps against. The private list names launchable system apps
 * that are kept out of recommendations, and it is read only through isExcluded.
 */
package com.galtenor.kxqp.swipe;

import java.util.Arrays;
import java.util.List;

/** Package lists that the screens count and filter installed apps by. */
public class AppPackages {

	/** Popular social and chat apps. */
	public static String[] packageNames = {
			"com.tencent.mm",
			"com.facebook.katana",
			"com.whatsapp",
			"com.tencent.mobileqq",
			"com.facebook.orca",
			"com.instagram.android",
			"jp.naver.line.android",
			"com.viber.voip",
			"org.telegram.messenger",
			"com.sina.weibo",
			"com.snapchat.android",
			"com.zing.zalo",
			"kik.android"
	};

	/** Launchable system apps that are never recommended. */
	private static final List<String> excluded = Arrays.asList(
			"com.android.settings",
			"com.android.phone",
			"com.android.dialer",
			"com.android.contacts",
			"com.android.mms",
			"com.android.camera",
			"com.android.camera2",
			"com.android.gallery3d",
			"com.android.deskclock",
			"com.android.calculator2",
			"com.android.calendar",
			"com.android.browser",
			"com.android.chrome",
			"com.android.email",
			"com.android.music",
			"com.android.documentsui",
			"com.android.vending",
			"com.google.android.apps.photos",
			"com.google.android.gm");

	/**
	 * This is an exact, case-sensitive match through List.contains, so a null name simply returns
	 * false.
	 */
	public static boolean isExcluded(String pkgName) {
		return excluded.contains(pkgName);
	}
}
