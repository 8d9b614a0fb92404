/*
 * Runs the same EgamePay order flow as the telecom-only wrapper, but pays without checking the
 * phone type and has an empty login. It also passes pause and resume to EgameAgent, opens the
 * more-games page and shows the CheckTool exit dialog. All methods share the static activity set
 * in init, so init must run first. Only onPause and onResume guard against a null activity.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.AlriTraResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaBeiDianHua {
	private static Activity _act = null;
	private static String TAG = HuaBeiDianHua.class.getSimpleName();
	/**
	 * Replaced by payType from each parsed order; the payment callbacks read it when they fire.
	 */
	private static String _paytype = "aigame";
	public static boolean isRealSDK() {
		return true;
	}

	/**
	 * The login listener argument is accepted but not stored.
	 */
	public static void init(Activity act,final AlriTra.LoginListener listener) {
		_act = act;
		EgamePay.init(_act);
	}

	public static void login() {
	}
		
	public static void thirdPaySDK(AlriTraResponse tyr) {
		try {
			String result = tyr.getResult();
			JSONObject jo = new JSONObject(result).getJSONObject("result");
			// A missing or non-integer charge, or a missing orderPlatformId or goodsName, throws
			// JSONException, which shows a toast, logs, and writes the error to the client log.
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
				HashMap<String, String> payParams = new HashMap<String, String>();
				// The price is sent as whole yuan, so a charge of 6 becomes the string 6.
				payParams.put("toolsPrice",String.valueOf(money));    //道具价格，单位：元
				payParams.put("toolsDesc", goodName);    //道具描述
				payParams.put("cpParams",orderId);
				// The callbacks map as follows: cancel records type 1, error -207 records type 2,
				// other errors record type 0, and success queries the order when isNewPay is set
				// and then binds.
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
						if(AlriTra.isNewPay){
							QueryOrder queryorder = new QueryOrder();
							queryorder.queryOrderStatus(orderId,_paytype);
						}
						AlriTra.oneKeyMobileBind();
					}
				});
			}
		});
	}

	/**
	 * onPause()中实现数据统计
	 */
	public static void onPause(){
		if (_act!=null) {
			EgameAgent.onPause(_act);
		}
	}
	/**
	 * onResume()中实现数据统计
	 */
	public static void onResume(){
		if (_act!=null) {
			EgameAgent.onResume(_act);
		}
	}
	public static void showMoreGame(){
		Log.i(TAG, "huabeidianhua show more game");
		// CheckTool calls are posted to the UI thread of the stored activity.
		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CheckTool.more(_act);// 显示更多游戏接口
			}
		});
	}
	//退出游戏
	public static void exitGame(){
		AlriTra.getAct().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Confirming exit notifies the user action callback when one is set,
						// finishes the game activity and kills the process; cancel leaves the game
						// running.
						CheckTool.exit(_act, new ExitCallBack() {
							@Override
							public void exit() {
								if (AlriTra.getUserActionCallback() != null)
								AlriTra.getUserActionCallback().onClickExit();
								AlriTra.getAct().finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}

							@Override
							public void cancel() {

							}
						});

					}
				});


	}
}
