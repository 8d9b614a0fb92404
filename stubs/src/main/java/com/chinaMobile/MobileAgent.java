package com.chinaMobile;

import android.content.Context;

/**
 * Stand-in for the China Mobile analytics agent: keeps the last lifecycle event it was told.
 */
public class MobileAgent {

	public static String lastEvent = null;

	public static void onPause(Context context) {
		lastEvent = "pause";
	}

	public static void onResume(Context context) {
		lastEvent = "resume";
	}
}
