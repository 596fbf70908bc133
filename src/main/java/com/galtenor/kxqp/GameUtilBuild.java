package com.galtenor.kxqp;

import android.content.Context;

/** Facts of this build of the app. */
public class GameUtilBuild {

	/** This build's platform type; a launch that finds another one stored starts afresh. */
	private static final int PLATFORM_TYPE = 1;

	private static GameUtilBuild instance;

	/**
	 * Synchronized, so two threads that both find it null cannot each make an instance.
	 */
	public static synchronized GameUtilBuild getIntance() {
		if (instance == null) {
			instance = new GameUtilBuild();
		}
		return instance;
	}

	public static int getPlatformType() {
		return PLATFORM_TYPE;
	}

	/** The app's resource root, "<data dir>/.dygameres.apps/". */
	public static String getAppRootDir(Context context) {
		// The result always ends in "/", so callers add a relative path such as "game_res/..."
		// straight after it.
		return context.getApplicationInfo().dataDir + "/.dygameres.apps/";
	}
}
