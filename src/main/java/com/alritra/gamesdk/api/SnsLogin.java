package com.alritra.gamesdk.api;

import com.alritra.gamesdk.util.Http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in on the platform server with a third-party sign-in.
 */
public class SnsLogin {

	private static SnsLogin ins = null;

	public static SnsLogin getIns() {
		if (ins == null) {
			ins = new SnsLogin();
		}
		return ins;
	}

	/**
	 * Logs in with the sign-in type; keeps the user id and answers the server's reply, or the reason
	 * the login failed.
	 */
	public void snsLogin(String type, final AlriTra.LoginListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		AlriTra.callServer(AlriTra.PATH_LOGIN, params, new Http.Callback() {
			@Override
			public void onReply(String reply) {
				try {
					JSONObject result = Http.parseJson(reply).getJSONObject("result");
					if (result.getInt("code") != 0) {
						listener.onFail(result.optString("info"));
						return;
					}
					AlriTra.uid = result.getInt("userId");
				} catch (JSONException e) {
					listener.onFail(reply);
					return;
				}
				listener.onSuccess(reply);
			}

			@Override
			public void onError(String reason) {
				listener.onFail(reason);
			}
		});
	}
}
