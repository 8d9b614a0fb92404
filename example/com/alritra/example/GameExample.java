package com.alritra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.SmsManager;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.libs.game.SNS.SDKActionWrapper;
import com.alritra.libs.game.pay.PayCallWrapper;
import com.alritra.nativeIO.GameNativeSide;
import com.alritra.platform.PlatformServer;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's part, run under Robolectric as the host: start the SDK against the platform server
 * stand-in, buy a product through the SMSPay channel, then ask for the diamond list. Every command
 * that reaches the native side is printed by the native-side stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Properties settings = new Properties();
		settings.setProperty("appId", "5");
		settings.setProperty("clientId", "example-client");
		settings.setProperty("server", server.start());
		settings.setProperty("thirdSDK", "SMSPay");
		AlriTra.init(act, settings, null);
		SDKActionWrapper.getInstance();

		PayCallWrapper.getInstance().pay("1001", "金币礼包", "level 3");
		while (ShadowAlertDialog.getLatestAlertDialog() == null) {
			step();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step();
		// The phone reports the pay SMS as sent through its sent PendingIntent.
		SmsManager sms = SmsManager.getDefault();
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(act, Activity.RESULT_OK, null);
		waitFor("pay_process_timeout");

		PayCallWrapper.getInstance().requestDiamondList();
		waitFor("request_diamond_list_success_ret");
		server.stop();
	}

	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	private static void waitFor(String cmd) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (String json : GameNativeSide.received) {
				if (json.contains("\"" + cmd + "\"")) {
					return;
				}
			}
			step();
		}
		throw new AssertionError(cmd + " never reached the native side");
	}
}
