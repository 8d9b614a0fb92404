/*
 * Wraps the mm.purchasesdk Purchase API for mobile billing. init stores the activity and
 * credentials, chooses a skin from ThirdSDKConfig, and registers an IAPListener through setAppInfo
 * and init. thirdSDKPay does nothing while isinit is false; otherwise it reads the pay code and
 * order id from the response and calls pay. pay places the order on the UI thread and, if the SDK
 * throws while AlriTra.isNewPay is on, falls back to an order-status query. onPause and onResume
 * forward lifecycle events to MobileAgent once an activity is stored.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraResponse;

import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弱联网移动MM支付
 */
public class WeakChinaMobile {
	/**
	 * Set by init; pay dereferences it, so init must run before any payment.
	 */
	public static Activity _act = null;
	private static String _appID = null;
	private static String _appKey = null;
	public static Purchase purchase = null;
	public static IAPListener mListener = null;
	private static String _orderID = null;
	private static String _url = null;
	private static String _secretKey = null;
	/**
	 * Starts as "ydmm" and is replaced by each response's payType.
	 */
	public static String _paytype = "ydmm";
	private static String TAG = WeakChinaMobile.class.getSimpleName();
	/**
	 * thirdSDKPay ignores requests while this is false, and init does not set it.
	 */
	public static boolean isinit = false;
	
	public static boolean isRealSDK(){
		return true;
	}
	public static String getOrderID() {
		return _orderID;
	}

	public static Activity getAct() {
		return _act;
	}


	public static String getUrl() {
		return _url;
	}

	public static String getSecretKey() {
		return _secretKey;
	}

	public static void init(Activity act, String appID, String appKey) {
		_act = act;
		_appID = appID;
		_appKey = appKey;
		// Logs the app id in full but only "***" for a non-null key.
		SDKBufDir.writeConfigLog("ydmm config info: {weakChinaMobile_appID:"+_appID+" weakChinaMobile_appKey:"+(_appKey != null ? "***" : null)+"}");
		mListener = new IAPListener();
		purchase = Purchase.getInstance();
		// Skin 1 is the default; a configured "2" or "3" selects that skin, and any other value
		// keeps 1.
		int skin = 1;
		if (ThirdSDKConfig.getStringData("weakChinaMobile_skin")!=null) {
			if (ThirdSDKConfig.getStringData("weakChinaMobile_skin").equals("2")) {
				skin = 2;
			} else if (ThirdSDKConfig.getStringData("weakChinaMobile_skin").equals("3")) {
				skin = 3;
			}
		}
		try {
			purchase.setAppInfo(appID, appKey, skin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uses its own try block so init is still attempted when setAppInfo throws.
		try {
			purchase.init(_act, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void thirdSDKPay(AlriTraResponse tyr) {
		if (isinit) {
			try {
				String result = tyr.getResult();
				JSONObject jo = new JSONObject(result).getJSONObject("result");
				// A missing payData, msgOrderCode or orderPlatformId throws JSONException, which
				// shows the config toast instead of paying.
				String payCode = jo.getJSONObject("payData").getString("msgOrderCode");
				_orderID = jo.getString("orderPlatformId");
				_paytype = jo.optString("payType");
				SDKBufDir.writeConfigLog("ydmm pay info: {msgOrderCode:"+payCode +"}");
			    pay(payCode,_orderID);
			} catch (JSONException e) {
				ThirdSDKConfig.toastShow();
				Log.i("chinaModeJSON", "chinaModeJSON");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void pay(final String payCode,final String orderID) {
		_act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// mListener receives the order outcome; only an exception thrown by this call
					// leads to the query below.
					purchase.order(_act, payCode, 1, orderID, false, mListener);
				} catch (Exception e) {
					e.printStackTrace();
					// The query uses the stored _orderID and _paytype from the latest thirdSDKPay,
					// not the arguments passed to pay.
					if (AlriTra.isNewPay) {
						SDKLog.d("china mobile exception", "start query "+getOrderID());
						QueryOrder queryorder = new QueryOrder();
						queryorder.queryOrderStatus(
								WeakChinaMobile.getOrderID(),
								WeakChinaMobile._paytype);
					}
				}
			}
		});
	}


	public static void onPause() {
		// Skipped until init has stored an activity.
		if (_act != null) {
			MobileAgent.onPause(_act);
		}
	}

	public static void onResume() {
		if (_act != null) {
			MobileAgent.onResume(_act);
		}
	}
}
