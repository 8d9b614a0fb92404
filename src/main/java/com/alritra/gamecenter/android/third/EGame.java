/*
 * Wraps EgamePay login and payment for the game SDK. init stores the activity and the login
 * listener and initialises EgamePay. login starts the user SDK with the configured app id and
 * forwards the result to AlriTra.snsLogin. thirdPaySDK parses the order from the server response
 * and hands it to pay, which proceeds only on a chinaTelecom phone type and maps the payment
 * callbacks to order queries or cancellation records.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.AlriTraResponse;

import egame.terminal.usersdk.CallBackListener;
import egame.terminal.usersdk.EgameUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EGame {
	private static Activity _act = null;
	private static String TAG = EGame.class.getSimpleName();
	/**
	 * Starts as aigame and is replaced by payType from each parsed order, becoming empty if the
	 * response lacks that field.
	 */
	private static String _paytype = "aigame";
	private static AlriTra.LoginListener _loginlistener = null ;

	public static boolean isRealSDK() {
		return true;
	}

	public static void init(Activity act,final AlriTra.LoginListener listener) {
		_act = act;
		_loginlistener = listener;
		EgamePay.init(_act);
	}


	/*
	描述：登录
	 */
	public static void login() {
		SDKBufDir.writeConfigLog("aigame usersdk config info: {aigame_appId:" + ThirdSDKConfig.getStringData("aigame_appId") + "}"); //添加一段获取配置信息到日志文件
		// The config value aigame_appId must be a decimal integer string, or Integer.valueOf
		// throws before the user SDK starts.
		EgameUser.start(_act, Integer.valueOf(ThirdSDKConfig.getStringData("aigame_appId")), new CallBackListener() {
			@Override
			public void onSuccess(String info) {
				// The returned info is sent with the aigamecode: prefix, and the stored listener
				// receives the login outcome.
				AlriTra.snsLogin("aigamecode:" + info, _loginlistener);
			}

			@Override
			public void onFailed(int code) {
				// Requires init to have stored a listener; a cancel callback reaches neither
				// listener method.
				_loginlistener.onBack();
			}

			@Override
			public void onCancel() {
			}

		});
	}
	
		
	public static void thirdPaySDK(AlriTraResponse tyr) {
		try {
			String result = tyr.getResult();
			JSONObject jo = new JSONObject(result).getJSONObject("result");
			// charge must be an integer because it is sent to EgamePay as toolsPrice; a missing or
			// non-numeric value ends in the catch block.
			int price = jo.getInt("charge");
			_paytype = jo.optString("payType");
			final String orderId = jo.getString("orderPlatformId");
			final String goodName = jo.getString("goodsName");
			pay(orderId, price, goodName);
		} catch (JSONException e) {
			ThirdSDKConfig.toastShow();
			Log.i("chinaModeJSON", "chinaModeJSON");
			AlriTra.writeClientLog(e.toString());
		}

	}

	public static void pay(final String orderId, final int money, final String goodName) {
		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Other phone types get a toast and no payment request.
				if(AlriTra.getPhoneType().equals("chinaTelecom")){
					HashMap<String, String> payParams = new HashMap<String, String>();
					payParams.put("toolsPrice",String.valueOf(money));    //道具价格，单位：元
					payParams.put("toolsDesc", goodName);    //道具描述
					payParams.put("cpParams",orderId);
					EgamePay.pay(_act, payParams, new EgamePayListener() {
						@Override
						public void payCancel(Map<String, String> params) {
							Log.d(TAG,"EGame支付取消 = "+ params.toString());
							ActionRecord.CanelOrder(orderId, _paytype, "cancel pay", 1);
						}
						
						@Override
						public void payFailed(Map<String, String> params, int errorCode) {
							SDKToast.Toast("支付失败");
							Log.d(TAG,
									"EGame pay failed, errCode - "+errorCode+" and errStr - " +params.toString());
							// Error code -207 is recorded with cancel type 2, all other errors
							// with type 0, and a user cancel with type 1.
							if(errorCode == -207)
							{
								ActionRecord.CanelOrder(orderId, _paytype, "errCode="+errorCode, 2);
							}else {
								ActionRecord.CanelOrder(orderId, _paytype, "errCode="+errorCode, 0);
							}
						}
						
						@Override
						public void paySuccess(Map<String, String> params) {
							SDKToast.Toast("支付成功");
							Log.d(TAG,"EGame Pay Succ = "+ params.toString());
							// On success the server is queried for order status only when isNewPay
							// is set, and then oneKeyMobileBind runs.
							if(AlriTra.isNewPay){
								QueryOrder queryorder = new QueryOrder();
								queryorder.queryOrderStatus(orderId,_paytype);
							}
							AlriTra.oneKeyMobileBind();
						}
					});
				}				
				else {
					SDKToast.Toast("非电信手机");	
				}
			}
		});
	}

}
