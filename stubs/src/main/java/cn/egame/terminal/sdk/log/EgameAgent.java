package cn.egame.terminal.sdk.log;

import android.content.Context;

/**
 * Stand-in for the EGame analytics agent: keeps the last lifecycle event it was told.
 */
public class EgameAgent {

	public static String lastEvent = null;

	public static void onPause(Context context) {
		lastEvent = "pause";
	}

	public static void onResume(Context context) {
		lastEvent = "resume";
	}
}
