/*
 * Starts a RenRen login through one static RennClient, configured with the app keys, scope and
 * bearer token type before login. When the client reports success, it hands off to SnsLogin's
 * "renren" login with the caller's listener.
 */
package com.alritra.gamesdk.view.thirdLogin;

import android.app.Activity;

import com.renn.rennsdk.RennClient;
import com.alritra.gamesdk.api.SnsLogin;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.SDKToast;

public class RenRenLogin {

	private static final String APP_ID = "YOUR_RENREN_APP_ID";
	/**
	 * API KEY
	 */
	private static final String API_KEY = "YOUR_RENREN_API_KEY";
	/**
	 * SECRET KEY
	 */
	private static final String SECRET_KEY = "YOUR_RENREN_SECRET_KEY";

	/**
	 * Assigned on each thridLogin call and null before the first one, which is why thirdLogout
	 * checks it before logging out.
	 */
	private static RennClient rennClient;

	public static void thridLogin(final Activity act,
                                  final AlriTra.LoginListener listener) {
		rennClient = RennClient.getInstance(act);
		rennClient.init(APP_ID, API_KEY, SECRET_KEY);
		rennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album "
				+ "read_user_comment read_user_share publish_blog publish_share "
				+ "send_notification photo_upload status_update create_album "
				+ "publish_comment publish_feed");
		rennClient.setTokenType("bearer");
		rennClient.login(act);

		rennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				SDKToast.Toast("renren login success");
				SnsLogin.getIns().snsLogin("renren", listener);
			}

			@Override
			public void onLoginCanceled() {
				SDKToast.Toast("renren login canceled");
			}
		});
	}

	public static void thirdLogout() {
		if (rennClient != null) {
			rennClient.logout();
		}

	}
}
