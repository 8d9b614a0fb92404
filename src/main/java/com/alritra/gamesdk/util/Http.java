package com.alritra.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's HTTP client. Requests run on a worker thread, never on the UI thread.
 */
public class Http {

	private static final String TAG = "Http";
	private static final int TIMEOUT_MS = 15000;

	public interface Callback {
		void onReply(String reply);

		/** No reply came: the reason. */
		void onError(String reason);
	}

	public static JSONObject parseJson(String text) throws JSONException {
		return new JSONObject(text);
	}

	/**
	 * Posts the params (those that are not null) form-encoded to url on a worker thread, then hands the reply or the reason
	 * there was none to the callback, on that thread.
	 */
	public static void post(final String url, final Map<String, String> params, final Callback callback) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = send(url, params);
				} catch (IOException e) {
					SDKLog.d(TAG, "post " + url + " failed: " + e);
					callback.onError(e.toString());
					return;
				}
				callback.onReply(reply);
			}
		}, "alritra-http");
		worker.setDaemon(true);
		worker.start();
	}

	private static String send(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
