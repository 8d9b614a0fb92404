package com.alritra.gamesdk.util;

/**
 * The SDK's log, on android.util.Log.
 */
public class SDKLog {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
