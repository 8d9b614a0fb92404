/*
 * Runs each pay channel from start to finish under Robolectric. Each test starts a fresh SdkHost
 * with a channel name and settings, calls PayCallWrapper.pay, then drives dialogs, SMS reports or
 * static flags on the channel SDK classes. It checks what reached the native side, the server's
 * orders and cancels, or the latest toast. Flags such as EgamePay.failCode or
 * Purchase.nextBillingCode are static, so each one is set before the pay call it should steer.
 */
package com.alritra.test;

import static com.alritra.test.SdkHost.await;
import static com.alritra.test.SdkHost.click;
import static com.alritra.test.SdkHost.settle;
import static com.alritra.test.SdkHost.sms;
import static com.alritra.test.SdkHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alritra.gamecenter.android.third.HuaBeiDianHua;
import com.alritra.gamecenter.android.third.WeakChinaMobile;
import com.alritra.gamesdk.util.SMSSend;
import com.alritra.libs.game.SNS.SDKActionWrapper;
import com.alritra.libs.game.pay.PayCallWrapper;
import com.chinaMobile.MobileAgent;
import com.umpay.huafubao.HFQWPay;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import egame.terminal.usersdk.EgameUser;
import mm.purchasesdk.Purchase;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each pay channel, started by ThirdSDKConfig and paid through PayCallWrapper.pay. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
	/**
	 * Assigned at the start of every test; stop() uses it to shut down the server that test
	 * started.
	 */
	private SdkHost host;

	@After
	public void stop() {
		host.server.stop();
	}

	/**
	 * Reduces the server's order ids to the last one, which is the newest only if the orders map
	 * keeps insertion order; get() throws if no order exists yet.
	 */
	private String lastOrderId() {
		return host.server.orders.keySet().stream().reduce((a, b) -> b).get();
	}

	/**
	 * The "appId" pair overrides the default "5" that SdkHost.start sets, so this channel runs
	 * with "6", and its SMS text puts "ZT" between the product code and the order id.
	 */
	@Test
	public void eftSendsTheOrderCodeBySms() throws Exception {
		host = SdkHost.start("EFT", "appId", "6");
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		click(AlertDialog.BUTTON_POSITIVE);
		String orderId = await("pay_processing_ret").getString("orderId");
		assertEquals("10660000", sms().getDestinationAddress());
		assertEquals("3000241001ZT" + orderId, sms().getText());
		// No markPaid is made, so after the SMS is reported sent the test expects
		// pay_process_timeout rather than buy_success_ret.
		host.reportSms(Activity.RESULT_OK);
		await("pay_process_timeout");

		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		click(AlertDialog.BUTTON_POSITIVE);
		// Nothing reports this second SMS, so idling the main looper for SMSSend.TIMEOUT_MS lets
		// the send time out. That is expected to give status 3, then a dialog whose negative
		// button gives buy_back_ret and a cancel with code "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SMSSend.TIMEOUT_MS));
		assertEquals(3, await("buy_failed_ret").getInt("status"));
		click(AlertDialog.BUTTON_NEGATIVE);
		await("buy_back_ret");
		until(() -> host.server.cancels.size() == 1);
		assertEquals("3", host.server.cancels.get(0).get("code"));

		// An unknown product id is expected to stop at the order step with only a toast.
		PayCallWrapper.getInstance().pay("no-such-product", "", "");
		until(() -> "订单数据错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * With no SIM operator set, pay is expected to stop at a toast before EgamePay is called,
	 * which is why lastParams is still null.
	 */
	@Test
	public void egamePaysOnTelecomSimsOnly() throws Exception {
		host = SdkHost.start("EGame", "aigame_appId", "321");
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		until(() -> "非电信手机".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(EgamePay.lastParams);

		// With operator "46003" the pay reaches EgamePay. The forced -207 is recorded as reason
		// "errCode=-207" with code "2", and the order id travels as cpParams.
		host.sim("46003");
		EgamePay.failCode = -207;
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		until(() -> host.server.cancels.size() == 1);
		Map<String, String> cancel = host.server.cancels.get(0);
		assertEquals("errCode=-207", cancel.get("reason"));
		assertEquals("2", cancel.get("code"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("6", EgamePay.lastParams.get("toolsPrice"));
		assertEquals("金币礼包", EgamePay.lastParams.get("toolsDesc"));
		assertEquals(lastOrderId(), EgamePay.lastParams.get("cpParams"));

		// A failCode of -1 is recorded with code "0", unlike the "2" for -207 above.
		EgamePay.failCode = -1;
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		until(() -> host.server.cancels.size() == 2);
		assertEquals("0", host.server.cancels.get(1).get("code"));

		// A paid answer is not reported as success directly; the test expects a query for the
		// newest order that ends in pay_process_timeout.
		EgamePay.payNextPaid = true;
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		String queried = await("pay_process_timeout").getString("orderId");
		assertEquals(lastOrderId(), queried);
	}

	@Test
	public void egameLoginGivesItsCodeToThePlatform() throws Exception {
		host = SdkHost.start("EGame", "aigame_appId", "321");
		com.alritra.gamecenter.android.third.EGame.login();
		until(() -> host.logins.size() == 1);
		// The "aigame_appId" setting "321" is expected to reach EgameUser as the int 321.
		assertEquals(321, EgameUser.lastAppId);
		assertTrue(host.logins.get(0).startsWith("success:"));
		assertTrue(host.server.users.keySet().iterator().next().startsWith("aigamecode:"));

		// A failed login code is expected to reach the listener as "back", not as "fail:".
		EgameUser.failNextCode = 7;
		com.alritra.gamecenter.android.third.EGame.login();
		until(() -> host.logins.size() == 2);
		assertEquals("back", host.logins.get(1));
	}

	@Test
	public void huaBeiDianHuaPaysWithoutSimCheckAndReportsLifecycle() throws Exception {
		// No SIM operator is set, yet EgamePay is still called, unlike the EGame channel.
		host = SdkHost.start("HuaBeiDianHua");
		EgamePay.failCode = -1;
		PayCallWrapper.getInstance().pay("1002", "超值礼包", "");
		until(() -> host.server.cancels.size() == 1);
		assertEquals("10", EgamePay.lastParams.get("toolsPrice"));
		assertEquals(lastOrderId(), EgamePay.lastParams.get("cpParams"));

		HuaBeiDianHua.onPause();
		assertEquals("pause", EgameAgent.lastEvent);
		HuaBeiDianHua.onResume();
		assertEquals("resume", EgameAgent.lastEvent);
		// moreShown is static and may carry counts from earlier tests, so the check is made
		// against the value read just before.
		int more = CheckTool.moreShown;
		HuaBeiDianHua.showMoreGame();
		// Runs any work showMoreGame posted to the main looper before the count is read.
		SdkHost.idle();
		assertEquals(more + 1, CheckTool.moreShown);
	}

	@Test
	public void huaFuBaoRequestsInFenAndBindsTheMobileWhenUnpaid() throws Exception {
		host = SdkHost.start("HuaFuBao");
		// getInstance registers the wrapper, so the bind_mobile_success command awaited below can
		// reach the native side.
		SDKActionWrapper.getInstance();
		shadowOf(host.act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(host.act.getSystemService(TelephonyManager.class)).setLine1Number("13900139000");
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		await("bind_mobile_success");
		Map<String, String> request = HFQWPay.lastRequest;
		assertEquals("YOUR_MER_ID", request.get("merId"));
		assertEquals("3000241001", request.get("goodsId"));
		assertEquals("金币礼包", request.get("goodsName"));
		// The product price "6" is expected as "600", that is 6 × 100, in the test's fen unit.
		assertEquals("600", request.get("amount"));
		assertEquals(lastOrderId(), request.get("merPriv"));

		PayCallWrapper.getInstance().pay("no-such-product", "", "");
		until(() -> "订单数据错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The same request object shows that an unknown product never reaches HFQWPay.
		assertSame(request, HFQWPay.lastRequest);
	}

	@Test
	public void weakChinaMobileOrdersAfterInitAndRecordsItsCodes() throws Exception {
		// Settings are strings; the "skin" value "3" is expected to reach Purchase as the int 3.
		host = SdkHost.start("WeakChinaMobile", "weakChinaMobile_appID", "300001", "weakChinaMobile_appKey", "KEY",
				"weakChinaMobile_skin", "3");
		Purchase mm = Purchase.getInstance();
		assertEquals("300001", mm.appId);
		assertEquals("KEY", mm.appKey);
		assertEquals(3, mm.skin);

		// Resets the init flag and starts init again so that the pay below is made right after an
		// unfinished init.
		WeakChinaMobile.isinit = false;
		WeakChinaMobile.init(host.act, "300001", "KEY");
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		// Waits up to 100 × 20 ms for the order to exist, then 300 ms more; by then Purchase is
		// still expected not to hold the new order id.
		for (int i = 0; i < 100 && host.server.orders.isEmpty(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		assertNotEquals(lastOrderId(), mm.lastOrderId);
		SdkHost.idle();

		// The billing codes 1201, 1213, 1214 and 999 are expected to be recorded as cancel codes
		// "1", "2", "3" and "0", in that order, each with the product's pay code and the newest
		// order id.
		int[] codes = {1201, 1213, 1214, 999};
		for (int i = 0; i < codes.length; i++) {
			Purchase.nextBillingCode = codes[i];
			PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
			// An effectively final copy of the expected cancel count, because the lambda cannot
			// capture the loop variable.
			final int recorded = i + 1;
			until(() -> host.server.cancels.size() == recorded);
			assertEquals(String.valueOf(new int[] {1, 2, 3, 0}[i]), host.server.cancels.get(i).get("code"));
			assertEquals("3000241001", mm.lastPayCode);
			assertEquals(lastOrderId(), mm.lastOrderId);
		}
		// Code 104 is expected to lead to an order query ending in pay_process_timeout, not to a
		// cancel.
		Purchase.nextBillingCode = 104;
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		String queried = await("pay_process_timeout").getString("orderId");
		assertEquals(lastOrderId(), queried);

		WeakChinaMobile.onPause();
		assertEquals("pause", MobileAgent.lastEvent);
		WeakChinaMobile.onResume();
		assertEquals("resume", MobileAgent.lastEvent);
	}

	@Test
	public void smsPayTwoMessageTypeAndItsOwnText() throws Exception {
		host = SdkHost.start("SMSPay");
		// Changes the server's product so that its SMS type is "2" and its own text replaces the
		// confirm dialog's text.
		host.server.products.get("1001").smsType = "2";
		host.server.products.get("1001").payMsg = "买一送一，确认购买？";
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		assertEquals("买一送一，确认购买？", SdkHost.dialogText());
		click(AlertDialog.BUTTON_POSITIVE);
		// Receivers are counted by simple class name; SMS type "2" is expected to register two
		// SentWatcher receivers, yet reporting only the last SMS is enough for
		// pay_process_timeout.
		long watchers = shadowOf(host.act.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getSimpleName().equals("SentWatcher")).count();
		assertEquals(2, watchers);
		host.reportSms(Activity.RESULT_OK);
		await("pay_process_timeout");
	}

	@Test
	public void huaWeiIsSelectableAndDoesNothingOnPay() throws Exception {
		host = SdkHost.start("HuaWei");
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		// The order is created on the server, but settle() then shows that nothing reached the
		// native side and no toast was shown.
		until(() -> host.server.orders.size() == 1);
		assertTrue(settle().isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
