/*
 * Sets up and drives the SDK for the tests. start runs the server, builds an activity and calls
 * AlriTra.init with the host itself as the login listener. The static helpers then poll
 * GameNativeSide.received, the latest alert dialog and the last SMS, running the main looper
 * between polls. The received list and the Robolectric shadows are static and shared by all hosts,
 * which is why start clears them.
 */
package com.alritra.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.nativeIO.GameNativeSide;
import com.alritra.platform.PlatformServer;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The game's side in the tests: the platform server stand-in, an activity, the SDK started on them,
 * and waits that run the main looper while the SDK's network calls answer.
 */
public class SdkHost implements AlriTra.LoginListener {
	public final PlatformServer server = new PlatformServer();
	/**
	 * The listener outcomes, in order. The copy-on-write list lets the test thread iterate while
	 * another thread appends, without ConcurrentModificationException.
	 */
	public final List<String> logins = new CopyOnWriteArrayList<String>();
	public Activity act;
	public String url;

	/** Starts the SDK with the channel and further settings given as key, value pairs. */
	public static SdkHost start(String channel, String... keyValues) throws Exception {
		SdkHost host = new SdkHost();
		// start returns the base URL, used as the "server" setting and by tests that build request
		// paths.
		host.url = host.server.start();
		host.act = Robolectric.buildActivity(Activity.class).setup().get();
		Properties settings = new Properties();
		// The defaults are set before the pairs are read, so a pair with the same key overrides
		// them, for example "appId" set to "6"; an odd number of arguments throws at keyValues[i +
		// 1].
		settings.setProperty("appId", "5");
		settings.setProperty("clientId", "test-client");
		settings.setProperty("server", host.url);
		if (channel != null) {
			settings.setProperty("thirdSDK", channel);
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			settings.setProperty(keyValues[i], keyValues[i + 1]);
		}
		// Clears commands and dismisses dialogs left by an earlier test, since dialog() reads the
		// latest alert dialog and sent() returns the first match.
		GameNativeSide.received.clear();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			shown.dismiss();
		}
		AlriTra.init(host.act, settings, host);
		idle();
		return host;
	}

	public void onBack() {
		logins.add("back");
	}

	public void onSuccess(String message) {
		logins.add("success:" + message);
	}

	public void onFail(String message) {
		logins.add("fail:" + message);
	}

	public void sim(String operator) {
		shadowOf(act.getSystemService(TelephonyManager.class)).setSimOperator(operator);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void until(BooleanSupplier condition) throws Exception {
		// Up to 500 rounds of 20 ms, about 10 seconds, before the test fails with every command
		// received so far.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!condition.getAsBoolean()) {
			fail("timed out; native side got " + GameNativeSide.received);
		}
	}

	/** Waits for the command and returns it. */
	public static JSONObject await(String cmd) throws Exception {
		until(() -> sent(cmd) != null);
		return sent(cmd);
	}

	/**
	 * Matches the compact form "cmd":"name" as JSONObject.toString writes it, and returns the
	 * earliest match, so a repeated command returns the older one until received is cleared.
	 */
	public static JSONObject sent(String cmd) {
		for (String json : GameNativeSide.received) {
			if (json.contains("\"cmd\":\"" + cmd + "\"")) {
				try {
					return new JSONObject(json);
				} catch (org.json.JSONException e) {
					throw new AssertionError(json, e);
				}
			}
		}
		return null;
	}

	/** Runs the main looper for a while so that late answers would show. */
	public static List<String> settle() throws Exception {
		// 15 rounds of 20 ms, about 300 ms; the caller checks the returned list, which is the live
		// shared list, not a copy.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			idle();
		}
		return GameNativeSide.received;
	}

	public static AlertDialog dialog() throws Exception {
		// Waits until the latest alert dialog exists and is showing, so a dialog already dismissed
		// is not clicked.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogText() throws Exception {
		return ((TextView) shadowOf(dialog()).getView()).getText().toString();
	}

	public static void click(int button) throws Exception {
		// Idles after the click so that work the button handler posted has run before the caller
		// checks results.
		dialog().getButton(button).performClick();
		idle();
	}

	public static ShadowSmsManager.TextSmsParams sms() {
		// The params of the last text SMS sent, or null if none was sent.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The phone reports the last SMS through its sent PendingIntent. */
	public void reportSms(int resultCode) throws Exception {
		// Sending the sent PendingIntent with resultCode lets the SDK's receiver read that code as
		// the send result.
		sms().getSentIntent().send(act, resultCode, null);
		idle();
	}
}
