/*
 * Runs an SMS-billed purchase: thirdSDKPay reads the order from the server response and shows a
 * confirm dialog on the UI thread. On confirmation, pay composes the message text and sends it
 * through SMSSend. The send result drives the rest: success may start an order status query, while
 * failure or timeout offers a resend that calls pay again with the same arguments. State lives in
 * static fields shared by both methods, so init must run before pay, and payType holds the value
 * from the latest thirdSDKPay call.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;

import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SMSSend;
import com.alritra.gamesdk.util.AlriTraResponse;
import com.alritra.gamesdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class EFT {

	/**
	 * Set by init and used by pay as the context for sending the message; it stays null until init
	 * is called.
	 */
	private static Activity _act = null;
	private static String TAG = EFT.class.getSimpleName();
	/**
	 * Keeps the confirm dialog so that the back button of the second cancel dialog can show it
	 * again.
	 */
	private static Dialog builder = null;
	/**
	 * Written by each thirdSDKPay and read later by the SMS result listener, so overlapping orders
	 * share one value.
	 */
	private static String payType = null ;
	public static boolean isRealSDK() {
		return true;
	}
	
	public static void init(final Activity act) {
		_act = act;
	}

	public static void thirdSDKPay(AlriTraResponse tyr) {
		try {
			String result = tyr.getResult();
			// Reads msgOrderCode and orderPhone from result.payData and orderPlatformId from
			// result; if any of these is missing, JSONException is thrown, while payType,
			// goodsName and charge fall back to empty strings.
			final JSONObject jo = new JSONObject(result).getJSONObject("result");
			JSONObject payData = jo.getJSONObject("payData");

			final String payCode = payData.getString("msgOrderCode");
			final String phoneNum = payData.getString("orderPhone");
			final String orderPlatformId = jo.getString("orderPlatformId");
			payType = jo.optString("payType");
			final String goodsName = jo.optString("goodsName");
			final String price = jo.optString("charge");
			AlriTra.getAct().runOnUiThread(new Runnable() {
				public void run() {
					String paycontent = "立即获得" + goodsName
							+ "，您值得拥有！\n该商品价值" + price
							+ "元，通过短信代收，是否确认购买？"
							+"\n客服电话：400-0000-000"
							;
					builder = Util.showCustomDialogTwoButtons(AlriTra.getAct(),
							paycontent,
							"确认",
							"取消",false,Color.BLACK,
							new Util.AlertTwoButtonsListener() {

								// Reports status 1 for the order before the message is sent.
								@Override
								public void onConfirm() {
									SMSPay.smsPayCallBack(1,orderPlatformId,payType);
									pay(payCode, phoneNum, orderPlatformId);
								}

								// Cancel does not end the order at once; it shows a second dialog
								// whose back button reopens the first one.
								@Override
								public void onCancel() {
									Util.showCustomDialogTwoButtons(
											AlriTra.getAct(),
											"若不进行付费，您将无法获得更多的游戏体验，是否确认？",
											"返回",
											"确认",
											false,Color.rgb(235, 172, 90),
											new Util.AlertTwoButtonsListener() {

												@Override
												public void onConfirm() {
													// 返回到购买确认对话框
													builder.show();
												}

												// Only this path records the cancellation, with
												// reason code 1, then calls oneKeyMobileBind and
												// tells the purchase listener.
												@Override
												public void onCancel() {
													ActionRecord.CanelOrder(
															orderPlatformId,
															payType,
															"smspay confirm cancel",
															1);
													AlriTra.oneKeyMobileBind();
													AlriTra.getPurchaseListener()
															.onCancel("");
												}
											});
								}
							});
				}
			});
			
			
		} catch (JSONException e) {
			// A malformed response shows a toast and writes a log line, and no dialog is shown.
			ThirdSDKConfig.toastShow();
			Log.i("EFTJSON", "EFTJSON");
		}
	}

	public static void pay(String payCode,final String phoneNum,final String orderID) {

        // For app id 6 the separator ZT is inserted: payCode A1 and order 99 give A1ZT99, and
        // otherwise A199.
        String sm;
        if(AlriTra.getAppId() == 6){
            sm = payCode + "ZT" + orderID;
        }else {
            sm= payCode + orderID;
        }
		Log.d("EFT pay", sm +" " + phoneNum);

		SMSSend.OnSMSEventListener mSmsEventListener = new SMSSend.OnSMSEventListener() {
			public void onResult(int result)
			{
				// Result 1 means success, 0 failure and 2 timeout; any other value is ignored.
				if(result == 1)//success
				{
					// The order status query runs only when isNewPay is set; oneKeyMobileBind runs
					// in either case.
					if (AlriTra.isNewPay) {
						QueryOrder queryorder = new QueryOrder();
						queryorder.queryOrderStatus(orderID, payType);
					}
					AlriTra.oneKeyMobileBind();
				}
				else if (result == 0)//failed
				{
					// Failure reports status 2 and timeout reports status 3, each before the
					// resend dialog is shown.
					SMSPay.smsPayCallBack(2,orderID,payType);
					Util.showCustomDialogTwoButtons(AlriTra.getAct(),
							"短信发送失败，请检查手机和该应用能否发送短信，是否重新发送短信支付？",
							"重发",
							"取消",false,Color.BLACK,
							new Util.AlertTwoButtonsListener() {
								@Override
								public void onConfirm() {
									SMSPay.smsPayCallBack(1, orderID, payType);
									// Resending rebuilds the same message and installs a fresh
									// listener, so the user can retry any number of times.
									pay(payCode, phoneNum, orderID);
								}
								@Override
								public void onCancel() {
									// Cancel codes 2 and 3 tell failure apart from timeout in the
									// recorded cancellation.
									ActionRecord.CanelOrder(orderID, payType, "send sms failed cancel", 2);
									AlriTra.getPurchaseListener().onCancel("");
								}
							});
				}
				else if(result == 2)//time out
				{
					SMSPay.smsPayCallBack(3,orderID,payType);
					Util.showCustomDialogTwoButtons(AlriTra.getAct(),
							"短信发送超时，请检查手机和该应用能否发送短信，是否重新发送短信支付？",
							"重发",
							"取消",false,Color.BLACK,
							new Util.AlertTwoButtonsListener() {
								@Override
								public void onConfirm() {
									SMSPay.smsPayCallBack(1, orderID, payType);
									pay(payCode, phoneNum, orderID);
								}
								@Override
								public void onCancel() {
									ActionRecord.CanelOrder(orderID, payType, "send sms time out cancel", 3);
									AlriTra.getPurchaseListener().onCancel("");
								}
							});
				}
			}
		};
		SMSSend.sendSMS(_act, phoneNum, sm, mSmsEventListener);

	}
}
