/*
 * Runs an offline SMS payment without a server order. thirdSDKPay picks a message prefix and
 * destination port by carrier, appends the order id and asks the user to confirm on the UI thread.
 * pay shows a non-cancellable progress dialog, sends the SMS, and removes the dialog when SMSSend
 * reports a result. Success passes AlriTra.danjiProId to the single-player purchase listener,
 * while failure (0) or timeout (2) only offers a resend. Nothing is reported on cancellation.
 */
package com.alritra.gamecenter.android.third;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSSend;
import com.alritra.gamesdk.util.SMSSend.OnSMSEventListener;
import com.alritra.gamesdk.util.Util;
import com.alritra.gamesdk.util.Util.AlertTwoButtonsListener;

/**
 * 单机短信支付
 * 
 */
public class SmsDanJiPay {

	private static ProgressDialog progressDialog;
	private static Dialog builder = null;
	/**
	 * Each pair holds the message prefix at index 0 and the destination port at index 1.
	 */
	private static final String[] dx_2_payinfo = {"qzZT","106605504"};
	private static final String[] lt_2_payinfo = {"wo#pj$ZT","10669202"};

	public static void thirdSDKPay(final String goodsName, final String price,
			String orderid) {
		// This pair is the default for any phone type except "chinaTelecom", "other" or the empty
		// string; the last two show a toast and return.
		String[] payinfo = lt_2_payinfo;
		if (AlriTra.getPhoneType().equals("chinaTelecom")) {
			payinfo = dx_2_payinfo;
		} else if (AlriTra.getPhoneType().equals("other")||AlriTra.getPhoneType().length()==0) {
			SDKToast.Toast("暂不支持支付");
			return;
		}
		// The message is the prefix followed directly by orderid.
		final String smsMsg = payinfo[0] +orderid;
		final String smsPort = payinfo[1];
		AlriTra.getAct().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String paycontent = "立即获得"+goodsName+"，您值得拥有！\n"
							+ "该商品价值"+price+"元，通过短信代收，是否确认购买？\n"
							+ "客服电话：400-0123-456";
				builder = Util.showCustomDialogTwoButtons(AlriTra.getAct(), paycontent, "确认", "取消", false, Color.BLACK, new AlertTwoButtonsListener() {

					@Override
					public void onConfirm() {
						pay(smsMsg, smsPort);
					}

					@Override
					public void onCancel() {
						// "返回" (onConfirm) shows the purchase dialog again; "确认" (onCancel) closes
						// the dialog without notifying any listener.
						Util.showCustomDialogTwoButtons(AlriTra.getAct(), "若不进行付费，您将无法获得更多的游戏体验，是否确认？", "返回", "确认", false, Color.rgb(235, 172, 90), new AlertTwoButtonsListener() {

							@Override
							public void onConfirm() {
								builder.show();
							}

							@Override
							public void onCancel() {
							}
						});
					}
				});
			}
		});
	}

	private static void pay(final String smsMsg, final String smsPort) {
		OnSMSEventListener mSmsEventListener = new OnSMSEventListener() {
			@Override
			public void onResult(int result) {
				// The progress dialog is dismissed first, so each result path starts with it
				// closed.
				SmsDanJiPay.dismissProgressDialog();
				if(result==1){
					// Success is dropped when no single-player listener is registered.
					if (AlriTra.getDanjiPurchaseListener()!=null) {
						AlriTra.getDanjiPurchaseListener().onSuccess(AlriTra.danjiProId);
					}
				} else if (result==0) {
					Util.showCustomDialogTwoButtons(AlriTra.getAct(), "短信发送失败，请检查手机和该应用能否发送短信，是否重新发送短信支付？","重发", "取消", false, Color.BLACK, new AlertTwoButtonsListener() {
						@Override
						public void onConfirm() {
							// Resending calls pay again, which shows a fresh progress dialog.
							pay(smsMsg,smsPort);
						}
						@Override
						public void onCancel() {
						}
					});
				}else if (result == 2) {
					Util.showCustomDialogTwoButtons(AlriTra.getAct(), "短信发送超时，请检查手机和该应用能否发送短信，是否重新发送短信支付？","重发", "取消", false, Color.BLACK, new AlertTwoButtonsListener() {
						
						@Override
						public void onConfirm() {
							pay(smsMsg,smsPort);
						}
						@Override
						public void onCancel() {
						}
					});
				}
			}
		};
		SmsDanJiPay.showProgressDialog();
		SMSSend.sendSMS(AlriTra.getAct(), smsPort, smsMsg, mSmsEventListener);
	}
	
	public static void showProgressDialog(){
		// Uses the first entry of AlriTra.stackList as the context. Each call replaces the stored
		// dialog, and it cannot be cancelled by the user, so it stays until dismissProgressDialog
		// runs.
		SmsDanJiPay.progressDialog = new ProgressDialog(AlriTra.stackList.get(0));
		SmsDanJiPay.progressDialog.setMessage("发送短信支付中，请稍等片刻！");
		SmsDanJiPay.progressDialog.setCancelable(false);
		SmsDanJiPay.progressDialog.setCanceledOnTouchOutside(false);
		SmsDanJiPay.progressDialog.show();
	}
	public static void dismissProgressDialog(){
		// The null and isShowing checks let this run even when no dialog was shown.
		if (SmsDanJiPay.progressDialog!=null&&SmsDanJiPay.progressDialog.isShowing()) {
			SmsDanJiPay.progressDialog.dismiss();
		}
	}

}
