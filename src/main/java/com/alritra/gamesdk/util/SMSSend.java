/*
 * Sends one pay SMS through SmsManager and reports exactly one result: 1 when the sent report
 * carries RESULT_OK, 0 for any other report or when sending throws, and 2 when no report arrives
 * within TIMEOUT_MS. Each send registers its own receiver and a main-looper timeout, and whichever
 * answers first unregisters the receiver and cancels the timeout.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

/**
 * Sends one pay SMS and answers once: 1 sent, 0 failed, 2 no answer in time.
 */
public class SMSSend {

	private static final String TAG = "SMSSend";
	private static final String ACTION_SENT = "com.alritra.gamesdk.SMS_SENT.";
	public static final long TIMEOUT_MS = 60000;
	private static int sendCount = 0;

	public interface OnSMSEventListener {
		void onResult(int result);
	}

	public static void sendSMS(Context context, String port, String text, OnSMSEventListener listener) {
		Context app = context.getApplicationContext();
		// The counter makes the action unique per send, so each receiver hears only the report of
		// its own SMS.
		String action = ACTION_SENT + (++sendCount);
		SentWatcher watcher = new SentWatcher(app, listener);
		IntentFilter filter = new IntentFilter(action);
		// Android 13 and up take the not-exported flag, so only this app can deliver the action;
		// older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(watcher, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(watcher, filter);
		}
		PendingIntent sentIntent = PendingIntent.getBroadcast(app, 0,
				new Intent(action).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		// The timeout is posted before sending, so a send that never reports still ends with 2.
		watcher.handler.postDelayed(watcher, TIMEOUT_MS);
		SDKLog.d(TAG, "send sms to " + port + ": " + text);
		try {
			SmsManager.getDefault().sendTextMessage(port, null, text, sentIntent, null);
		} catch (RuntimeException e) {
			SDKLog.d(TAG, "sms not sent: " + e);
			// A send that throws answers 0 at once; answer also removes the timeout and the
			// receiver.
			watcher.answer(0);
		}
	}

	/**
	 * Waits for the sent report of one SMS; the timeout answers if the report never comes.
	 */
	private static class SentWatcher extends BroadcastReceiver implements Runnable {
		private final Context context;
		private final OnSMSEventListener listener;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private boolean answered = false;

		SentWatcher(Context context, OnSMSEventListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onReceive(Context c, Intent intent) {
			answer(getResultCode() == Activity.RESULT_OK ? 1 : 0);
		}

		@Override
		public void run() {
			answer(2);
		}

		void answer(int result) {
			// Only the first answer counts: a report after the timeout, or the timeout after a
			// report, is ignored.
			if (answered) {
				return;
			}
			answered = true;
			handler.removeCallbacks(this);
			context.unregisterReceiver(this);
			listener.onResult(result);
		}
	}
}
