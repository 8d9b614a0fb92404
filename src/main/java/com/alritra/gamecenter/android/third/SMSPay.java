/*
 * Runs a carrier SMS payment from a server order response. thirdSDKPay parses the order and shows
 * a confirmation dialog on the UI thread. Confirming reports status 1 through smsPayCallBack and
 * then calls pay, which sends the SMS and handles the SMSSend result codes: 1 success, 0 failure,
 * 2 timeout. Failures report status 2 or 3 and offer a resend, and cancelling records the
 * cancellation through ActionRecord. The static fields _orderId, _paytype, isquery and builder
 * carry state from thirdSDKPay into the dialog and SMS callbacks, so they reflect the most recent
 * order.
 */
package com.alritra.gamecenter.android.third;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SMSSend;
import com.alritra.gamesdk.util.SMSSend.OnSMSEventListener;
import com.alritra.gamesdk.util.AlriTraResponse;
import com.alritra.gamesdk.util.Util;
import com.alritra.gamesdk.util.Util.AlertTwoButtonsListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSPay {

	private static ProgressDialog progressDialog;
	/**
	 * Starts as "smspay" but is overwritten by the response's payType, which optString turns into
	 * "" when absent.
	 */
	private static String _paytype = "smspay";
	/**
	 * Order id of the latest thirdSDKPay call, read by the dialog and SMS callbacks when they
	 * report status.
	 */
	private static String _orderId = "";
	/**
	 * Gates the order-status query on SMS success: thirdSDKPay resets it to false and pay sets it
	 * to true for the recognised message types.
	 */
	private static boolean isquery = false;
	/**
	 * Keeps the first confirmation dialog so the "返回" button of the follow-up dialog can show it
	 * again.
	 */
	private static Dialog builder = null;
	public static void thirdSDKPay(AlriTraResponse tyr) {
		String result = tyr.getResult();
		isquery = false;
		JSONObject jo;
		try {
			// Missing "result" or "smsPayinfo" objects throw JSONException; the catch only prints
			// it, so no dialog appears and no listener is called.
			jo = new JSONObject(result).getJSONObject("result");
			JSONObject smsPayinfo = jo.getJSONObject("smsPayinfo");
			_paytype = jo.optString("payType");
			final String smsMsg = smsPayinfo.optString("smsMsg");
			final String smsSecondMsg = smsPayinfo.optString("smsSecondMsg");
			final String smstype = smsPayinfo.optString("type");
			final String smsPort = smsPayinfo.optString("smsPort");
			final String smsVerifyPort = smsPayinfo.optString("smsVerifyPort");
			final String paymsg = smsPayinfo.optString("payMsg");
			final String price = jo.optString("charge");
			final String goodsName = jo.optString("goodsName");
			final String orderPlatformId = jo.optString("orderPlatformId");
			_orderId = orderPlatformId;
			// The dialogs are created inside runOnUiThread because thirdSDKPay may be called off
			// the UI thread.
			AlriTra.getAct().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
				// Default prompt built from goods name and price, used only when the server sends
				// no non-empty payMsg.
				String paycontent = "立即获得"+goodsName+"，您值得拥有！\n"
							+ "该商品价值"+price+"元，通过短信代收，是否确认购买？\n"
							+ "客服电话：400-0123-456";
					if (paymsg!=null&&paymsg.length()!=0) {
						paycontent = paymsg;
					}
					builder = Util.showCustomDialogTwoButtons(AlriTra.getAct(), paycontent, "确认", "取消", false, Color.BLACK, new AlertTwoButtonsListener() {

						@Override
						public void onConfirm() {
							// The flag blocks a repeated confirm: the first tap sets it, and later
							// taps do nothing unless other code clears it.
							if (!AlriTra.isshowPayView) {
								AlriTra.isshowPayView = true;
								// Status 1 goes to onPayInitiated before the SMS is sent, so the
								// game hears of the attempt even if sending fails later.
								smsPayCallBack(1, _orderId,_paytype);
								pay(orderPlatformId,smstype, smsMsg,smsSecondMsg,smsPort, smsVerifyPort);
							}
						}

						@Override
						public void onCancel() {
							// The button roles are swapped here: "返回" fires onConfirm and re-shows
							// the purchase dialog, while "确认" fires onCancel and cancels the
							// order.
							Util.showCustomDialogTwoButtons(AlriTra.getAct(), "若不进行付费，您将无法获得更多的游戏体验，是否确认？", "返回", "确认", false, Color.rgb(235, 172, 90), new AlertTwoButtonsListener() {

								@Override
								public void onConfirm() {
									builder.show();
								}

								@Override
								public void onCancel() {
									// Cancelling records the order as cancelled with code 1 and
									// tells the purchase listener with an empty string.
									AlriTra.isshowPayView = true;
									ActionRecord.CanelOrder(orderPlatformId, _paytype,"smspay confirm cancel",1);
									AlriTra.oneKeyMobileBind();
									AlriTra.getPurchaseListener().onCancel("");
								}
							});
						}
					});
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds one listener for all sends of this attempt; every resend calls pay again with the
	 * same arguments.
	 */
	private static void pay(final String orderPlatformId,final String smstype, final String smsMsg,final String smsSecondMsg,final String smsPort, final String smsVerifyPort) {

		OnSMSEventListener mSmsEventListener = new OnSMSEventListener() {
			@Override
			public void onResult(int result) {
				if(result==1){
					// On success the status query runs only when AlriTra.isNewPay is on and
					// isquery was already true when the callback arrived.
					if (AlriTra.isNewPay&&isquery) {
						QueryOrder queryorder = new QueryOrder();
						queryorder.queryOrderStatus(orderPlatformId, _paytype);
					}
					AlriTra.oneKeyMobileBind();
				} else if (result==0) {
					// Failure reports status 2 through onFail; "重发" reports status 1 again and
					// calls pay again, and "取消" records cancel code 2.
					smsPayCallBack(2,_orderId,_paytype);
					Util.showCustomDialogTwoButtons(AlriTra.getAct(), "短信发送失败，请检查手机和该应用能否发送短信，是否重新发送短信支付？","重发", "取消", false, Color.BLACK, new AlertTwoButtonsListener() {
						@Override
						public void onConfirm() {
							AlriTra.isshowPayView = true;
							smsPayCallBack(1, _orderId,_paytype);
							pay(orderPlatformId,smstype, smsMsg,smsSecondMsg,smsPort, smsVerifyPort);
						}
						@Override
						public void onCancel() {
							AlriTra.isshowPayView = true;
							ActionRecord.CanelOrder(orderPlatformId, _paytype,"send sms failed cancel",2);
							AlriTra.getPurchaseListener().onCancel("");
						}
					});
				}else if (result == 2) {
					// Timeout works like failure but reports status 3 and records cancel code 3.
					smsPayCallBack(3,_orderId,_paytype);
					Util.showCustomDialogTwoButtons(AlriTra.getAct(), "短信发送超时，请检查手机和该应用能否发送短信，是否重新发送短信支付？","重发", "取消", false, Color.BLACK, new AlertTwoButtonsListener() {
						
						@Override
						public void onConfirm() {
							AlriTra.isshowPayView = true;
							smsPayCallBack(1,_orderId,_paytype);
							pay(orderPlatformId,smstype, smsMsg,smsSecondMsg,smsPort, smsVerifyPort);
						}
						@Override
						public void onCancel() {
							AlriTra.isshowPayView = true;
							ActionRecord.CanelOrder(orderPlatformId, _paytype,"send sms time out cancel",3);
							AlriTra.getPurchaseListener().onCancel("");
						}
					});
				}
			}
		};
		// Type "1" sends smsMsg once; types "2" to "5" send it twice, 5 s apart. Any other value
		// sends nothing and leaves isquery false.
		if (smstype.equals("1")) {//单条
			isquery = true;
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
		} else if (smstype.equals("2")) {//双条
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			try {
				// Blocks the calling thread for 5000 ms between the two sends.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			isquery = true;
		} else if (smstype.equals("3")) {
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			isquery = true;
		} else if(smstype.equals("4")){
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			isquery = true;
		} else if(smstype.equals("5")){
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
			isquery = true;
		}
	}
	
	/**
	 * Builds the status JSON for the purchase listener. Status 1 goes to onPayInitiated and every
	 * other value to onFail, with status 2 and 3 given their own texts.
	 */
	public static void smsPayCallBack(int status,String orderid,String paytype){
		String response = "";
		String info = "支付请求已提交，系统正在处理中…";
		String contents ="话费不足、网络故障、卡类限制、号段区域限制、话费支付超过日限额或月限额等可能会导致充值失败";
		if (status==2) {
			info = "很抱歉，支付失败了……";
			contents ="短信未发送成功，请检查手机和该应用能否发送短信。\n请您放心我们还未扣取您任何费用!";
		} else if (status==3) {
			info = "很抱歉，支付失败了……";
			contents ="短信发送超时，请检查手机和该应用能否发送短信。\n请您放心我们还未扣取您任何费用!";
		}
		// The extra product fields come from the cached order info for orderid, which is expected
		// to be a JSON object holding "result".
		String content = Util.getOrderInfo(orderid);
		// Local time as, for example, "2024-01-05 09:30:00".
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		String time = formatter.format(new Date());		
		try {
			JSONObject orderresultjson = new JSONObject(content).optJSONObject("result");
			JSONObject json = new JSONObject();
			JSONObject resultjson = new JSONObject();
			JSONObject consumojson = new JSONObject();
			consumojson.put("orderId", orderid);
			consumojson.put("leftCoin", orderresultjson.optString("leftCoin"));
			consumojson.put("appInfo", orderresultjson.optString("appInfo"));
			consumojson.put("appId", "" + AlriTra.getAppId());
			consumojson.put("userId", "" + AlriTra.getUid());
			consumojson.put("prodCount", orderresultjson.optString("diamondCount"));
			consumojson.put("clientId", AlriTra.getClientId());
			consumojson.put("prodPrice", orderresultjson.optString("diamondPrice"));
			consumojson.put("prodId", orderresultjson.optString("diamondId"));
			consumojson.put("prodName", orderresultjson.optString("diamondName"));
			consumojson.put("consumeCoin", orderresultjson.optString("consumeCoin"));
			consumojson.put("payType", paytype);
			consumojson.put("time", time);
			resultjson.put("consumemo", consumojson);
			resultjson.put("status", status);
			resultjson.put("info", info);
			resultjson.put("content", contents);
			resultjson.put("tips", "如有问题，请拨打客服电话：4000-123-456");
			// The final shape is {"cmd":"status","result":{consumemo,status,info,content,tips}}.
			// If a JSONException occurs, response stays "" and the listener still receives it.
			json.put("result", resultjson);
			json.put("cmd", "status");
			response = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (status==1)
			AlriTra.getPurchaseListener().onPayInitiated(response);
		else
			AlriTra.getPurchaseListener().onFail(response);
	}
	
}
