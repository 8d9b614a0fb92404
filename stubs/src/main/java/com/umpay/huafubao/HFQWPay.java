package com.umpay.huafubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the HuaFuBao pay SDK; no operator billing is here. setRequest answers on the main
 * looper: unpaid, and paid only when a test asked for it.
 */
public class HFQWPay {

	/** Only a test sets this, for the next request. */
	public static boolean payNextPaid = false;
	public static Map<String, String> lastRequest = null;

	private final HFQWPayListener listener;

	public HFQWPay(Activity act, HFQWPayListener listener) {
		this.listener = listener;
	}

	public void setRequest(Map<String, String> request) {
		lastRequest = request;
		final boolean paid = payNextPaid;
		payNextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(paid);
			}
		});
	}
}
