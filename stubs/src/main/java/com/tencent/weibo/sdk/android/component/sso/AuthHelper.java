package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Tencent Weibo SSO helper; no Weibo app or service is here. auth answers the
 * registered listener on the main looper: passed with a new token, unless a test asked for
 * another answer.
 */
public class AuthHelper {

	public static final String PASSED = "passed";
	public static final String NOT_INSTALLED = "notInstalled";
	public static final String VERSION_MISMATCH = "versionMismatch";
	public static final String FAILED = "failed";
	public static final long EXPIRES_IN = 604800;

	/** Only a test sets another answer, for the next auth. */
	public static String nextAnswer = PASSED;
	private static OnAuthListener listener = null;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean isRegistered() {
		return listener != null;
	}

	public static void auth(Context context, final String name) {
		final OnAuthListener authListener = listener;
		final String answer = nextAnswer;
		nextAnswer = PASSED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer.equals(NOT_INSTALLED)) {
					authListener.onWeiBoNotInstalled();
				} else if (answer.equals(VERSION_MISMATCH)) {
					authListener.onWeiboVersionMisMatch();
				} else if (answer.equals(FAILED)) {
					authListener.onAuthFail(-1, "auth failed");
				} else {
					authListener.onAuthPassed(name, new WeiboToken(UUID.randomUUID().toString(), EXPIRES_IN,
							UUID.randomUUID().toString()));
				}
			}
		});
	}
}
