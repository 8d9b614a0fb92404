/*
 * Posts the order id and pay type to the server's status path once and maps result.status to the
 * purchase listener: 0 to onSuccess, 1 to onPayInProcess, any other number to onFail, each with
 * the whole reply. An unreadable reply or no reply gives onComplete(-2, ...).
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.AlriTra;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Asks the platform server once how an order stands and tells the purchase listener.
 */
public class QueryOrder {

	private static final String TAG = "QueryOrder";
	private static final int STATUS_PAID = 0;
	private static final int STATUS_OPEN = 1;

	public QueryOrder() {
	}

	public void queryOrderStatus(String orderId, String payType) {
		// The listener is read when the query starts, so an order placed while the reply is
		// pending does not receive this answer.
		final AlriTra.PurchaseListener listener = AlriTra.getPurchaseListener();
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("payType", payType);
		AlriTra.callServer(AlriTra.PATH_ORDER_STATUS, params, new Http.Callback() {
			@Override
			public void onReply(String reply) {
				SDKLog.d(TAG, "order status: " + reply);
				int status;
				try {
					status = Http.parseJson(reply).getJSONObject("result").getInt("status");
				} catch (JSONException e) {
					listener.onComplete(-2, reply);
					return;
				}
				if (status == STATUS_PAID) {
					listener.onSuccess(reply);
				} else if (status == STATUS_OPEN) {
					listener.onPayInProcess(reply);
				} else {
					listener.onFail(reply);
				}
			}

			@Override
			public void onError(String reason) {
				listener.onComplete(-2, reason);
			}
		});
	}
}
