package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the China Telecom EGame pay SDK; no operator billing is here. pay answers on the main
 * looper: unpaid (payFailed with failCode), and paid only when a test asked for it.
 */
public class EgamePay {

	/** Only a test sets these, for the next pay. */
	public static boolean payNextPaid = false;
	public static int failCode = -1;

	public static Activity initActivity = null;
	public static Map<String, String> lastParams = null;

	public static void init(Activity act) {
		initActivity = act;
	}

	public static void pay(Activity act, final Map<String, String> params, final EgamePayListener listener) {
		lastParams = params;
		final boolean paid = payNextPaid;
		final int code = failCode;
		payNextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					listener.paySuccess(params);
				} else {
					listener.payFailed(params, code);
				}
			}
		});
	}
}
