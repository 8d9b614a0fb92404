/*
 * Presents Huawei login and pay entry points but reports itself as not a real SDK. init records
 * the activity, listener and app id, and it sets both plugin flags from check methods that return
 * false, so login and thirdSDKPay find their flags off. startPay builds a pay request map from the
 * payData of the response and logs it. getPayResult logs the result and returns a fixed failure
 * text.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
* 华为sdk实现
*/
public class HuaWei {
    private static Activity activity;
    private static String appId;
    private static AlriTra.LoginListener _listener = null;
    private static boolean isLogin;
    private static boolean isPay;
    private static String HWID_PLUS_NAME = "hwIDOpenSDK";
    public static String HuaweiPayPlugin = "HuaweiPaySDK";
    private static String TAG = "HuaWeiFAKE";
	/**
	 * The message code the handler matches on; handling it only logs the code.
	 */
	public static final int PAY_RESULT = 1000;

	public static boolean isRealSDK() {
		return false;
	}
	public static void init(final Activity act, final String appID, String payId,
                            String appKey, final AlriTra.LoginListener listener) {
	}

	/*
         * 初始化sdk 
         */
	public static void init(Activity act, String appID, final AlriTra.LoginListener listener) {
		SDKLog.d(TAG, "init");
		activity = act;
		_listener = listener;
	    appId = appID;
		isLogin = checkAccountPluginLoad();
        isPay = checkHuaweiPayPluginLoad();
	}

	public static void login(final AlriTra.LoginListener listener) {
		if (listener != null) {
			// A null listener keeps the one stored by init.
			_listener = listener;
		}
		if (isLogin){
		}
	}

	public static void thirdSDKPay(AlriTraResponse tyr) {
        if (isPay){
		}
	}
	
	/**
	 * 处理支付结果
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage = " + msg.what);
			switch (msg.what) {
				case PAY_RESULT:
				break;
			}
		}
	};

	/**
	 * 处理支付结果
	 */
	public static String getPayResult(String payResult) {
		// The returned text is always the failure message, whatever payResult holds.
		String pay = "支付失败！";
		try {
			Log.d(TAG, "GET PAY RESULT = " + payResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pay;
	}

	/**
	 * 华为支付请求参数整合
	 */
	public static void startPay(Activity activity,Handler handler,AlriTraResponse tyr) {
		try {
			// 获取支付请求信息
			String result = tyr.getResult();

			JSONObject json = new JSONObject(result).getJSONObject("result");
			// If payData is missing, jo is null and the next call throws; the catch block prints
			// the trace.
			JSONObject jo = json.optJSONObject("payData");
			// Each field falls back to an empty string when it is absent.
			String userID = jo.optString("userID");
			String appID = jo.optString("applicationID");
			String amount = jo.optString("amount");
			String productName = jo.optString("productName");
			String requestId = jo.optString("requestId");
			String productDesc = jo.optString("productDesc");
			String userName = jo.optString("userName");
			String sign = jo.optString("sign");
			String notifyUrl = jo.optString("notifyUrl");

			// 构建支付请求
			Map<String, Object> payInfo = new HashMap<String, Object>();
			payInfo.put("amount", amount);
			payInfo.put("productName", productName);
			payInfo.put("requestId", requestId);
			payInfo.put("productDesc", productDesc);
			payInfo.put("userName", userName);
			payInfo.put("applicationID", appID);
			payInfo.put("userID", userID);
			payInfo.put("sign", sign);
			payInfo.put("notifyUrl", notifyUrl);
			// accessToken is always empty and showLog is always true; the finished map is only
			// logged.
			payInfo.put("accessToken", "");
			payInfo.put("showLog", true);
			Log.d("startPay", "支付请求参数 : " + payInfo.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void exitGame() {
    }

    private static boolean checkAccountPluginLoad() {
		return false;
	}

	private static boolean checkHuaweiPayPluginLoad() {
		return false;
	}

	public interface PartnerConfig {
	}

	private static class FloatListenerByCpImpl {
	}

	private static class LoginCallBack {
	}
}
