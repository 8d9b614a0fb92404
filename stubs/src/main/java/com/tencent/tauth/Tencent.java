package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the QQ sign-in SDK that YingYongBao uses; no QQ service is here. login signs in and
 * answers an open id on the main looper, unless a test asked for a cancel or a failure.
 */
public class Tencent {

	/** Only a test sets these, for the next login. */
	public static boolean cancelNextLogin = false;
	public static String failNextLogin = null;
	private static Tencent instance = null;

	private boolean loggedIn = false;

	public static Tencent createInstance(String appId, Context context) {
		if (instance == null) {
			instance = new Tencent();
		}
		return instance;
	}

	public void login(Activity act, String scope, final IUiListener listener) {
		final boolean cancel = cancelNextLogin;
		final String fail = failNextLogin;
		cancelNextLogin = false;
		failNextLogin = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					listener.onCancel();
				} else if (fail != null) {
					listener.onError(-1, fail);
				} else {
					loggedIn = true;
					listener.onComplete("{\"openid\":\"" + UUID.randomUUID() + "\"}");
				}
			}
		});
	}

	public void logout(Context context) {
		loggedIn = false;
	}

	public boolean isSessionValid() {
		return loggedIn;
	}
}
