package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for the Tencent Weibo SDK's helpers: values kept in the app's SharedPreferences, and the
 * SDK's config with the app's key.
 */
public class Util {

	public static final String PREFS = "ANDROID_SDK";
	public static final String APP_KEY = "YOUR_TENCENT_WEIBO_APP_KEY";

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", APP_KEY);
		return config;
	}
}
