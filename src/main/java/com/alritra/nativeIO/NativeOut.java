package com.alritra.nativeIO;

import com.alritra.libs.log.Log;

import org.json.JSONException;

/**
 * The way out to the game's native side: every command is one JSON string.
 */
public class NativeOut {

	private static final String TAG = "NativeOut";

	public enum nativeOutProtocol {
		buy_success_ret,
		buy_failed_ret,
		buy_back_ret,
		pay_processing_ret,
		pay_process_timeout,
		request_diamond_list_success_ret,
		request_diamond_list_failed_ret,
		pay_diamond_success_ret,
		pay_diamond_failed_ret,
		pay_diamond_back_ret,
		consume_diamond_success_ret,
		consume_diamond_failed_ret,
		buy_danji_product_success_ret,
		buy_danji_product_failed_ret,
		buy_danji_product_cancel_ret,
		buy_coin_direct_success_ret,
		buy_coin_direct_failed_ret,
		user_click_exit_in_sdk,
		user_click_service_view_in_sdk,
		user_enter_third_apk,
		user_exit_third_apk,
		weixin_share_success_ret,
		weixin_share_failed_ret,
		bind_mobile_success,
		report_client_instant_log
	}

	/**
	 * Hands the command to the game's native side.
	 */
	public static void onCallNativeFunction(String json) {
		Log.d(TAG, "to native: " + json);
		GameNativeSide.onCommand(json);
	}

	/**
	 * Sends cmd with the SDK's failure text under "message".
	 */
	public static void returnFailedInfor(String message, nativeOutProtocol cmd) {
		MapTool mapobj = new MapTool();
		try {
			mapobj.setCmd(cmd);
			mapobj.set("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onCallNativeFunction(mapobj.getJsonstr());
	}
}
