package com.alritra.gamesdk.util;

import android.app.Activity;

import com.alritra.gamesdk.api.AlriTra;

/**
 * Short toasts on the SDK's activity; callable from any thread.
 */
public class SDKToast {

	public static void Toast(final String text) {
		final Activity act = AlriTra.getAct();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(act, text, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}
}
