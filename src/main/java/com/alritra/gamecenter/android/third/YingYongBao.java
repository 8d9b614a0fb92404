/*
 * Starts the Tencent QQ client from the yingYongBao_qqAppId setting and keeps the activity and the
 * game's login listener, so login must run after init. A QQ sign-in that completes goes on to a
 * platform login of type "qq" with that same listener, so the game hears the platform's result. An
 * error or a cancel shows a toast and calls onFail or onBack instead. exitGame logs out of QQ only
 * if init has run.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;

import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/*
 * 应用宝：QQ登录
 */
public class YingYongBao {
	private static Activity _act = null;
	private static AlriTra.LoginListener _listener = null;
	private static Tencent tencent = null;
	private static String TAG = YingYongBao.class.getSimpleName();

	public static void init(Activity act, AlriTra.LoginListener listener) {
		_act = act;
		_listener = listener;
		tencent = Tencent.createInstance(ThirdSDKConfig.getStringData("yingYongBao_qqAppId"), act.getApplicationContext());
	}

	/*
	描述：QQ登录，成功后以"qq"类型登录平台
	 */
	public static void login() {
		tencent.login(_act, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				SDKLog.d(TAG, "qq login success " + response);
				AlriTra.snsLogin("qq", _listener);
			}

			@Override
			public void onError(int code, String message) {
				SDKToast.Toast("QQ登录失败");
				_listener.onFail(message);
			}

			@Override
			public void onCancel() {
				SDKToast.Toast("QQ登录取消");
				_listener.onBack();
			}
		});
	}

	//退出QQ登录
	public static void exitGame() {
		if (tencent != null) {
			tencent.logout(_act);
		}
	}
}
