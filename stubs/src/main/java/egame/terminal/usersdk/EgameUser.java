package egame.terminal.usersdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the EGame user SDK; no EGame account service is here. start signs in and answers a
 * new authorisation code on the main looper, unless a test asked for a failure.
 */
public class EgameUser {

	/** Only a test sets this: the next start fails with this code. */
	public static int failNextCode = 0;
	public static int lastAppId = 0;

	public static void start(Activity act, int appId, final CallBackListener listener) {
		lastAppId = appId;
		final int fail = failNextCode;
		failNextCode = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (fail != 0) {
					listener.onFailed(fail);
				} else {
					listener.onSuccess(UUID.randomUUID().toString().replace("-", ""));
				}
			}
		});
	}
}
