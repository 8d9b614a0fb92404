/*
 * Keeps the game's settings and, from the thirdSDK setting, the one pay channel the game uses. It
 * passes that channel's start, pay and exit to the channel's class by name. AlriTra.init calls
 * init with the settings; after that, getStringData serves the channel classes their keys, and
 * AlriTra's order path calls thirdSDK.pay with the platform server's order reply.
 */
package com.alritra.gamecenter.android;

import android.app.Activity;

import com.alritra.gamecenter.android.third.EFT;
import com.alritra.gamecenter.android.third.EGame;
import com.alritra.gamecenter.android.third.HuaBeiDianHua;
import com.alritra.gamecenter.android.third.HuaFuBao;
import com.alritra.gamecenter.android.third.HuaWei;
import com.alritra.gamecenter.android.third.SMSPay;
import com.alritra.gamecenter.android.third.WeakChinaMobile;
import com.alritra.gamecenter.android.third.YingYongBao;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.AlriTraResponse;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.Properties;

/**
 * The game's settings and the pay channel (setting thirdSDK) the game was built for.
 */
public class ThirdSDKConfig {

	private static final String TAG = "ThirdSDKConfig";
	/**
	 * Starts empty, so getStringData returns null for every key until init swaps in the game's own
	 * Properties object.
	 */
	private static Properties settings = new Properties();

	/** The configured channel, or null when the settings name none. */
	public static ThirdSDK thirdSDK = null;

	/**
	 * Wraps the channel name; each method switches on it, so a new channel needs its case in every
	 * switch that should reach it.
	 */
	public static class ThirdSDK {
		private final String name;

		ThirdSDK(String name) {
			this.name = name;
		}

		/**
		 * SMSPay needs no start and has only a pay case; a name matching no case throws
		 * IllegalArgumentException, which propagates out of ThirdSDKConfig.init and AlriTra.init.
		 */
		void init(Activity act, AlriTra.LoginListener listener) {
			switch (name) {
			case "EFT":
				EFT.init(act);
				break;
			case "EGame":
				EGame.init(act, listener);
				break;
			case "HuaBeiDianHua":
				HuaBeiDianHua.init(act, listener);
				break;
			case "HuaFuBao":
				HuaFuBao.init(act);
				break;
			case "HuaWei":
				HuaWei.init(act, getStringData("huawei_appId"), listener);
				break;
			case "SMSPay":
				break;
			case "WeakChinaMobile":
				WeakChinaMobile.init(act, getStringData("weakChinaMobile_appID"), getStringData("weakChinaMobile_appKey"));
				break;
			case "YingYongBao":
				YingYongBao.init(act, listener);
				break;
			default:
				throw new IllegalArgumentException("unknown thirdSDK " + name);
			}
		}

		/**
		 * Hands the server's order to the channel's pay.
		 */
		public void pay(AlriTraResponse response) {
			// YingYongBao has no case here, so for that channel the order reply is only logged and
			// no channel pay runs.
			switch (name) {
			case "EFT":
				EFT.thirdSDKPay(response);
				break;
			case "EGame":
				EGame.thirdPaySDK(response);
				break;
			case "HuaBeiDianHua":
				HuaBeiDianHua.thirdPaySDK(response);
				break;
			case "HuaFuBao":
				HuaFuBao.thirdSDKPay(response);
				break;
			case "HuaWei":
				HuaWei.thirdSDKPay(response);
				break;
			case "SMSPay":
				SMSPay.thirdSDKPay(response);
				break;
			case "WeakChinaMobile":
				WeakChinaMobile.thirdSDKPay(response);
				break;
			default:
				SDKLog.d(TAG, name + " takes no pay");
			}
		}

		/**
		 * Only HuaBeiDianHua, HuaWei and YingYongBao have a logout step; every other channel logs
		 * and returns.
		 */
		public void exitGame() {
			switch (name) {
			case "HuaBeiDianHua":
				HuaBeiDianHua.exitGame();
				break;
			case "HuaWei":
				HuaWei.exitGame();
				break;
			case "YingYongBao":
				YingYongBao.exitGame();
				break;
			default:
				SDKLog.d(TAG, name + " has no exit");
			}
		}
	}

	/**
	 * Keeps the settings and starts the channel they name.
	 */
	public static void init(Activity act, Properties gameSettings, AlriTra.LoginListener listener) {
		// The settings are replaced before the channel starts because HuaWei, WeakChinaMobile and
		// YingYongBao read their keys through getStringData during init.
		settings = gameSettings;
		String name = settings.getProperty("thirdSDK");
		thirdSDK = name == null ? null : new ThirdSDK(name);
		if (thirdSDK != null) {
			thirdSDK.init(act, listener);
		}
	}

	/** The setting's value, or null. */
	public static String getStringData(String key) {
		return settings.getProperty(key);
	}

	public static void toastShow() {
		SDKToast.Toast("订单数据错误，请稍后重试");
	}
}
