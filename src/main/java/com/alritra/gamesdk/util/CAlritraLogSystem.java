package com.alritra.gamesdk.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's log system: hands SDK log lines and instant-log reports to the game's observer.
 */
public class CAlritraLogSystem {

	public interface IAlritraLogSystemOb {
		void onReportErr(String message);

		void onReportSucc(String response);

		void onWriteLog(String strLog);
	}

	private static IAlritraLogSystemOb observer = null;

	public static void setObserver(IAlritraLogSystemOb ob) {
		observer = ob;
	}

	public static void writeClientLog(String line) {
		if (observer != null) {
			observer.onWriteLog(line);
		}
	}

	/**
	 * Posts the bundle's values to server; the observer gets the reply or the reason there was none.
	 */
	public static void reportRealLog(String server, Bundle params) {
		Map<String, String> values = new HashMap<String, String>();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			values.put(key, value == null ? null : String.valueOf(value));
		}
		Http.post(server, values, new Http.Callback() {
			@Override
			public void onReply(String reply) {
				if (observer != null) {
					observer.onReportSucc(reply);
				}
			}

			@Override
			public void onError(String reason) {
				if (observer != null) {
					observer.onReportErr(reason);
				}
			}
		});
	}
}
