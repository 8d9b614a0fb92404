/*
 * Entry point the game calls: init records the activity, the ids and the platform server URL, then
 * starts the pay channel through ThirdSDKConfig, and it must run first because callServer builds
 * every URL from the stored server. Every server call goes through callServer, which adds the
 * session's appId, clientId and user id and posts with Http, so every listener and callback here
 * is answered on Http's worker thread. pay and payDiamond share order, which gets an order, keeps
 * its reply by order id and hands it to the channel. spend, requestDiamondList and
 * oneKeyMobileBind read a code from the reply's result object, where 0 means success.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamecenter.android.third.SmsDanJiPay;
import com.alritra.gamecenter.android.third.WeakChinaMobile;
import com.alritra.gamesdk.util.AlriTraResponse;
import com.alritra.gamesdk.util.CAlritraLogSystem;
import com.alritra.gamesdk.util.Http;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AlriTra SDK's facade for the game: start, purchases through the platform server and the
 * configured pay channel, logins, and the SDK's events.
 */
public class AlriTra {

	private static final String TAG = "AlriTra";

	/**
	 * Paths appended to the server setting; PATH_ORDER_STATUS, PATH_ORDER_CANCEL and PATH_LOGIN
	 * are wider than private because QueryOrder, ActionRecord and SnsLogin post to them.
	 */
	private static final String PATH_ORDER = "/pay/order";
	public static final String PATH_ORDER_STATUS = "/pay/status";
	public static final String PATH_ORDER_CANCEL = "/pay/cancel";
	private static final String PATH_DIAMOND_LIST = "/diamond/list";
	private static final String PATH_COIN_SPEND = "/coin/spend";
	static final String PATH_LOGIN = "/user/login";
	private static final String PATH_BIND_MOBILE = "/user/bindMobile";

	public interface PurchaseListener {
		void onSuccess(String message);

		void onFail(String message);

		void onComplete(int code, String message);

		void onCancel(String message);

		void onPayInitiated(String message);

		void onPayInProcess(String message);
	}

	public interface DiamondCallback {
		void onFailure(int resultCode, String result);

		void onSuccess(int code, String result);
	}

	public interface DanjiPurchaseListener {
		void onSuccess(String prodId);

		void onFail(String prodId);

		void onCancel(String prodId);
	}

	public interface UserActionCallback {
		void onClickExit();

		void onOpenServiceView();

		void onEnterThirdAPK();

		void onExitThirdAPK();

		void onWeiXinCallback(int errCode);

		void bindMobileSuccess();
	}

	public interface LoginListener {
		void onBack();

		void onSuccess(String message);

		void onFail(String message);
	}

	/**
	 * Set by the purchase paths: order sets isNewPay and clears isDanjiPay and isshowPayView,
	 * buyDanJiProds does the opposite for the first two, and danjiProId keeps the last stand-alone
	 * product id.
	 */
	public static boolean isNewPay = false;
	public static boolean isshowPayView = false;
	public static boolean isDanjiPay = false;
	public static String danjiProId = "";
	/**
	 * init clears this and adds the game's activity, so index 0, which getAct returns, is that
	 * activity; toasts and phone queries use it.
	 */
	public static List<Activity> stackList = new ArrayList<Activity>();

	private static int appId = 0;
	private static String clientId = null;
	private static String server = null;
	/**
	 * Written by SnsLogin after a successful login on an Http worker thread and read by callServer
	 * on the caller's thread, hence volatile; it stays 0 until a login succeeds.
	 */
	static volatile int uid = 0;
	/**
	 * Reset by init and set only after the server accepts a bind, so oneKeyMobileBind posts again
	 * on each call until one succeeds.
	 */
	private static volatile boolean mobileBound = false;
	/**
	 * The listener of the latest order; QueryOrder reads it through getPurchaseListener, so a new
	 * order changes which listener later status queries report to.
	 */
	private static PurchaseListener purchaseListener = null;
	private static DanjiPurchaseListener danjiPurchaseListener = null;
	private static UserActionCallback userActionCallback = null;
	/**
	 * Order replies keyed by result.orderPlatformId; a concurrent map because Http callbacks put
	 * into it from worker threads.
	 */
	private static final Map<String, String> orderReplies = new ConcurrentHashMap<String, String>();

	/**
	 * Starts the SDK: keeps the game's activity, reads appId, clientId and the platform server URL
	 * from the settings, and starts the pay channel they name. The session's phone bind starts anew.
	 */
	public static void init(Activity act, Properties settings, LoginListener listener) {
		stackList.clear();
		stackList.add(act);
		// appId defaults to "0" when absent; a value that is not a whole number makes parseInt
		// throw NumberFormatException before the channel starts.
		appId = Integer.parseInt(settings.getProperty("appId", "0"));
		clientId = settings.getProperty("clientId");
		server = settings.getProperty("server");
		mobileBound = false;
		SDKLog.d(TAG, "init appId " + appId + " clientId " + clientId + " server " + server);
		// The channel starts last; if its name is unknown, the exception comes after the fields
		// above are already set.
		ThirdSDKConfig.init(act, settings, listener);
	}

	public static Activity getAct() {
		// null before init has added the activity.
		return stackList.isEmpty() ? null : stackList.get(0);
	}

	public static int getAppId() {
		return appId;
	}

	public static String getClientId() {
		return clientId;
	}

	public static int getUid() {
		return uid;
	}

	public static PurchaseListener getPurchaseListener() {
		return purchaseListener;
	}

	public static DanjiPurchaseListener getDanjiPurchaseListener() {
		return danjiPurchaseListener;
	}

	public static void setUserActionCallback(UserActionCallback callback) {
		userActionCallback = callback;
	}

	public static UserActionCallback getUserActionCallback() {
		return userActionCallback;
	}

	public static void setAlritraLogSystemOb(CAlritraLogSystem.IAlritraLogSystemOb ob) {
		CAlritraLogSystem.setObserver(ob);
	}

	public static void writeClientLog(String line) {
		CAlritraLogSystem.writeClientLog(line);
	}

	public static void reportRealLog(String server, Bundle params) {
		CAlritraLogSystem.reportRealLog(server, params);
	}

	/**
	 * The server's reply to an order of this session, or null.
	 */
	public static String getOrderReply(String orderId) {
		return orderReplies.get(orderId);
	}

	/**
	 * Posts params, with the game's appId, clientId and the user id, to a path of the platform server.
	 */
	public static void callServer(String path, Map<String, String> params, Http.Callback callback) {
		// Defaults go in first and the caller's params after, so a caller key overrides one of
		// them: spend's clientId replaces the session's. Http.post then drops null values, so with
		// no clientId setting that key is left out of the body.
		Map<String, String> all = new HashMap<String, String>();
		all.put("appId", String.valueOf(appId));
		all.put("clientId", clientId);
		all.put("userId", String.valueOf(uid));
		all.putAll(params);
		Http.post(server + path, all, callback);
	}

	public static void pay(String buttonId, String orderName, String extralInfo, PurchaseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("buttonId", buttonId);
		params.put("orderName", orderName);
		params.put("extralInfo", extralInfo);
		order(params, listener);
	}

	public static void payDiamond(String diamondId, String diamondCount, String diamondName, String diamondPrice,
			String appInfo, boolean shouldNotifyCallerDefault, PurchaseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("diamondId", diamondId);
		params.put("diamondCount", diamondCount);
		params.put("diamondName", diamondName);
		params.put("diamondPrice", diamondPrice);
		params.put("appInfo", appInfo);
		params.put("shouldNotifyCallerDefault", String.valueOf(shouldNotifyCallerDefault));
		order(params, listener);
	}

	/**
	 * Asks the platform server for an order and hands its reply to the pay channel.
	 */
	private static void order(Map<String, String> params, final PurchaseListener listener) {
		// The flags and listener are set before the request goes out, so they describe this order
		// while its reply is pending.
		purchaseListener = listener;
		isshowPayView = false;
		isNewPay = true;
		isDanjiPay = false;
		// The channel name comes from the thirdSDK setting; when none is set the value is null and
		// Http leaves the channel key out.
		params.put("channel", ThirdSDKConfig.getStringData("thirdSDK"));
		callServer(PATH_ORDER, params, new Http.Callback() {
			@Override
			public void onReply(String reply) {
				SDKLog.d(TAG, "order: " + reply);
				try {
					// The reply is stored before the channel sees it, so Util.getOrderInfo can
					// return it by orderPlatformId once the channel runs; a reply without that id
					// is only logged and still goes to the channel.
					orderReplies.put(Http.parseJson(reply).getJSONObject("result").getString("orderPlatformId"), reply);
				} catch (JSONException e) {
					SDKLog.d(TAG, "order reply without an order id: " + e);
				}
				// With no channel the listener gets onComplete(-2, ...) even though the server has
				// already answered the order.
				if (ThirdSDKConfig.thirdSDK == null) {
					listener.onComplete(-2, "no pay channel is configured");
				} else {
					ThirdSDKConfig.thirdSDK.pay(new AlriTraResponse(reply));
				}
			}

			@Override
			public void onError(String reason) {
				listener.onComplete(-2, reason);
			}
		});
	}

	public static void consumeDiamond(String prodId, String prodName, String prodCount, String prodPrice,
			String clientId, PurchaseListener listener) {
		spend("consumeDiamond", prodId, prodName, prodCount, prodPrice, clientId, listener);
	}

	public static void buyCoinDirect(String prodId, String prodName, String prodCount, String prodPrice,
			String clientId, PurchaseListener listener) {
		spend("buyCoinDirect", prodId, prodName, prodCount, prodPrice, clientId, listener);
	}

	/**
	 * Spends the player's platform balance: onComplete(0, reply) when it was spent, else the
	 * server's code and reason.
	 */
	private static void spend(String kind, String prodId, String prodName, String prodCount, String prodPrice,
			String clientId, final PurchaseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("kind", kind);
		params.put("prodId", prodId);
		params.put("prodName", prodName);
		params.put("prodCount", prodCount);
		params.put("prodPrice", prodPrice);
		params.put("clientId", clientId);
		callServer(PATH_COIN_SPEND, params, new Http.Callback() {
			@Override
			public void onReply(String reply) {
				try {
					JSONObject result = Http.parseJson(reply).getJSONObject("result");
					int code = result.getInt("code");
					// Code 0 passes the whole reply; any other code passes the result's info
					// string, or "" when it has none. Example: {"result":{"code":3,"info":"low
					// balance"}} gives onComplete(3, "low balance").
					listener.onComplete(code, code == 0 ? reply : result.optString("info"));
				} catch (JSONException e) {
					// A reply that is not JSON or lacks result.code is reported as -2 with the raw
					// reply, the same code as no reply at all.
					listener.onComplete(-2, reply);
				}
			}

			@Override
			public void onError(String reason) {
				listener.onComplete(-2, reason);
			}
		});
	}

	public static void requestDiamondList(final DiamondCallback callback) {
		// An empty params map still carries appId, clientId and userId from callServer.
		callServer(PATH_DIAMOND_LIST, new HashMap<String, String>(), new Http.Callback() {
			@Override
			public void onReply(String reply) {
				try {
					JSONObject result = Http.parseJson(reply).getJSONObject("result");
					int code = result.getInt("code");
					// Success passes the whole reply and failure only the info string, the same
					// split as spend but over two callbacks.
					if (code == 0) {
						callback.onSuccess(code, reply);
					} else {
						callback.onFailure(code, result.optString("info"));
					}
				} catch (JSONException e) {
					callback.onFailure(-2, reply);
				}
			}

			@Override
			public void onError(String reason) {
				callback.onFailure(-2, reason);
			}
		});
	}

	/**
	 * A stand-alone purchase with a local order id: the MM channel pays with the product id as its
	 * pay code, any other channel by the operator's SMS.
	 */
	public static void buyDanJiProds(String prodId, String prodName, String prodPrice, DanjiPurchaseListener listener) {
		danjiPurchaseListener = listener;
		isDanjiPay = true;
		isNewPay = false;
		danjiProId = prodId;
		// The order id is the current time in milliseconds; this path makes no server order.
		String orderId = String.valueOf(System.currentTimeMillis());
		// Compares the setting string rather than ThirdSDKConfig.thirdSDK, so a missing setting
		// also takes the SMS path.
		if ("WeakChinaMobile".equals(ThirdSDKConfig.getStringData("thirdSDK"))) {
			WeakChinaMobile.pay(prodId, orderId);
		} else {
			SmsDanJiPay.thirdSDKPay(prodName, prodPrice, orderId);
		}
	}

	public static void snsLogin(String type, LoginListener listener) {
		SnsLogin.getIns().snsLogin(type, listener);
	}

	/**
	 * Binds the SIM's phone number to the account on the server; once that is done, does nothing.
	 */
	public static void oneKeyMobileBind() {
		// Once bound, returns before reading the phone or calling the server.
		if (mobileBound) {
			return;
		}
		String phone;
		try {
			// Without phone-state permission getLine1Number throws SecurityException; it is caught
			// and an empty phone is posted, leaving the answer to the server.
			phone = ((TelephonyManager) getAct().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			phone = null;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone == null ? "" : phone);
		callServer(PATH_BIND_MOBILE, params, new Http.Callback() {
			@Override
			public void onReply(String reply) {
				try {
					// Only a code of 0 marks the bind done and tells the game; a refused or
					// unreadable reply is logged and leaves mobileBound false, so the next call
					// tries again.
					if (Http.parseJson(reply).getJSONObject("result").getInt("code") != 0) {
						SDKLog.d(TAG, "mobile bind refused: " + reply);
						return;
					}
				} catch (JSONException e) {
					SDKLog.d(TAG, "mobile bind reply unreadable: " + reply);
					return;
				}
				mobileBound = true;
				// The game's callback is optional; when it is unset the bind is still recorded.
				if (userActionCallback != null) {
					userActionCallback.bindMobileSuccess();
				}
			}

			@Override
			public void onError(String reason) {
				SDKLog.d(TAG, "mobile bind failed: " + reason);
			}
		});
	}

	/**
	 * The SIM's operator: "chinaMobile", "chinaUnicom", "chinaTelecom", "other", or "" with no SIM.
	 */
	public static String getPhoneType() {
		String operator = ((TelephonyManager) getAct().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// A null or empty operator string, as with no SIM, gives "".
		if (operator == null || operator.length() == 0) {
			return "";
		}
		// Exact string matches against fixed lists: "46001" misses this list and returns
		// "chinaUnicom" below, and a string in no list returns "other".
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46008")) {
			return "chinaMobile";
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "chinaUnicom";
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "chinaTelecom";
		}
		return "other";
	}
}
