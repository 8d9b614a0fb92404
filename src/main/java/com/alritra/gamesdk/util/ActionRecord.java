/*
 * Posts a cancelled order's id, pay type, reason and code to the platform server's cancel path
 * through AlriTra.callServer, which adds the session ids. The reply or failure is only logged, so
 * callers get no result back.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.AlriTra;

import java.util.HashMap;
import java.util.Map;

/**
 * Records on the platform server what the player did with an order.
 */
public class ActionRecord {

	private static final String TAG = "ActionRecord";

	public static void CanelOrder(String orderId, String payType, String reason, int code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("payType", payType);
		params.put("reason", reason);
		params.put("code", String.valueOf(code));
		AlriTra.callServer(AlriTra.PATH_ORDER_CANCEL, params, new Http.Callback() {
			@Override
			public void onReply(String reply) {
				SDKLog.d(TAG, "cancel recorded: " + reply);
			}

			@Override
			public void onError(String reason) {
				SDKLog.d(TAG, "cancel not recorded: " + reason);
			}
		});
	}
}
