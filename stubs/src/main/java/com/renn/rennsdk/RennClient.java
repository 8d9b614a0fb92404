package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the RenRen sign-in SDK's client; no RenRen service is reachable here. login answers
 * on the main looper, as the real sign-in page does: signed in, unless a test asked for a cancel.
 */
public class RennClient {

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	/** Only a test sets this: the next login is cancelled. */
	public static boolean cancelNextLogin = false;
	private static RennClient instance = null;

	public String appId, apiKey, secretKey, scope, tokenType;
	private LoginListener loginListener = null;
	private boolean loggedIn = false;

	public static RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		this.appId = appId;
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	public void login(Activity act) {
		final boolean cancel = cancelNextLogin;
		cancelNextLogin = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					loginListener.onLoginCanceled();
				} else {
					loggedIn = true;
					loginListener.onLoginSuccess();
				}
			}
		});
	}

	public void logout() {
		loggedIn = false;
	}

	public boolean isLogin() {
		return loggedIn;
	}
}
