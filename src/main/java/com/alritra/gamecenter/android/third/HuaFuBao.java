/*
 * Sends an order to HFQWPay: init creates the payment object with a listener, and thirdSDKPay
 * turns the server response into a request map and submits it. init must run before thirdSDKPay
 * because the request goes through the stored object.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;

import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.AlriTraResponse;
import com.umpay.huafubao.HFQWPay;
import com.umpay.huafubao.HFQWPayListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 华夫宝
 */
public class HuaFuBao {
	private static Activity _act;
	private static HFQWPay hfb;
	public static boolean isRealSDK() {
		return true;
	}	
	public static void init(Activity act) {
        _act = act;
        // The listener calls oneKeyMobileBind whether or not paid is true.
        HFQWPayListener hfbListener = new HFQWPayListener() {
            @Override
            public void onResult(boolean paid) {
                AlriTra.oneKeyMobileBind();
            }
        };
        hfb = new HFQWPay(act, hfbListener);
	}

	public static void thirdSDKPay(AlriTraResponse tyr) {
		String result = tyr.getResult();
		String price = "";
		String msgOrderCode = "";
		String orderPlatformId = "";
		String goodsName = "";
		
		// Any parse problem, including a missing result or payData object, shows a toast and
		// returns without sending a request.
		try {
			JSONObject json = new JSONObject(result).optJSONObject("result");
			price = String.valueOf(json.getInt("charge"));
			orderPlatformId = json.optString("orderPlatformId");
			JSONObject jsonPay= json.optJSONObject("payData");
			msgOrderCode = jsonPay.optString("msgOrderCode");
			goodsName = json.getString("goodsName");
		} catch (Exception e) {
			e.printStackTrace();
			ThirdSDKConfig.toastShow();
			return;
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("merId", "YOUR_MER_ID");
		map.put("goodsId", msgOrderCode);
		map.put("goodsName", goodsName);
		// 元转分
		price = String.valueOf(Integer.parseInt(price) * 100);
		map.put("amount", price);
		// merPriv carries the platform order id, and goodsId carries the message order code.
		map.put("merPriv", orderPlatformId);
		map.put("expand", "alritra");
		map.put("goodsInf", goodsName);
		hfb.setRequest(map);
	}
}
