/*
 * Routes login and logout to YingYongBao's login and exitGame; thirdLogin does not use the
 * Activity or listener it receives.
 */
package com.alritra.gamesdk.view.thirdLogin;

import android.app.Activity;

import com.alritra.gamecenter.android.third.YingYongBao;
import com.alritra.gamesdk.api.AlriTra;

public class TencentQQLogin {
	private static String TAG = TencentQQLogin.class.getSimpleName();

	public static void thirdLogin(Activity act, AlriTra.LoginListener listener) {
		YingYongBao.login();
	}

	public static void thirdLogout() {
		YingYongBao.exitGame();
	}

}
