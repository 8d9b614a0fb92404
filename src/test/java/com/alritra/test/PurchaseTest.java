/*
 * Follows each PayCallWrapper entry point from the game's call to the JSON command on the native
 * side: pay, payDiamond, consumeDiamond, buyCoinDirect, requestDiamondList and buyDanJiProds. The
 * path runs through dialogs, SMS reports and server state under the SMSPay or WeakChinaMobile
 * channel. Each test starts its own SdkHost. Failures are forced by stopping the server, by an
 * empty balance, by the SIM state or by the Purchase billing code.
 */
package com.alritra.test;

import static com.alritra.test.SdkHost.await;
import static com.alritra.test.SdkHost.click;
import static com.alritra.test.SdkHost.dialogText;
import static com.alritra.test.SdkHost.settle;
import static com.alritra.test.SdkHost.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.SmsManager;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.libs.game.pay.PayCallWrapper;
import com.alritra.nativeIO.GameNativeSide;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each PayCallWrapper call, from the game's call to the command on the native side. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private SdkHost host;

	@After
	public void stop() {
		host.server.stop();
	}

	@Test
	public void payBySmsIsQueriedUntilPaid() throws Exception {
		host = SdkHost.start("SMSPay");
		// The third argument, "level 3", is expected to travel with the order and return as
		// appInfo in buy_success_ret.
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "level 3");
		click(AlertDialog.BUTTON_POSITIVE);
		JSONObject processing = await("pay_processing_ret");
		String orderId = processing.getString("orderId");
		assertEquals("smspay", processing.getString("payType"));
		assertEquals("10660000", sms().getDestinationAddress());
		// For SMSPay the text is the product code followed directly by the order id, with no "ZT"
		// between them as the EFT channel uses.
		assertEquals("3000241001" + orderId, sms().getText());

		host.reportSms(Activity.RESULT_OK);
		// The order is not yet paid on the server, so the report of a sent SMS is expected to end
		// in pay_process_timeout.
		assertEquals(orderId, await("pay_process_timeout").getString("orderId"));
		// Only after markPaid does an explicit order query give buy_success_ret, carrying the
		// product name, the price "6" and appInfo.
		host.server.markPaid(orderId);
		new QueryOrder().queryOrderStatus(orderId, "smspay");
		JSONObject paid = await("buy_success_ret");
		assertEquals(orderId, paid.getString("orderId"));
		assertEquals("金币礼包", paid.getString("prodName"));
		assertEquals("6", paid.getString("prodPrice"));
		assertEquals("level 3", paid.getString("appInfo"));
	}

	@Test
	public void payCancelledFailedOrUnreachable() throws Exception {
		host = SdkHost.start("SMSPay");
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		// Two negative clicks are needed before buy_back_ret: one on the confirm dialog and one on
		// the dialog the test expects after it. The cancel is recorded with code "1".
		click(AlertDialog.BUTTON_NEGATIVE);
		click(AlertDialog.BUTTON_NEGATIVE);
		await("buy_back_ret");
		SdkHost.until(() -> host.server.cancels.size() == 1);
		assertEquals("1", host.server.cancels.get(0).get("code"));

		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		click(AlertDialog.BUTTON_POSITIVE);
		// A generic send failure is expected to give status 2 and a dialog whose text starts with
		// the SMS failure text.
		host.reportSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(2, await("buy_failed_ret").getInt("status"));
		assertTrue(dialogText().startsWith("短信发送失败"));

		host.server.stop();
		// Cleared so that await does not find the earlier buy_failed_ret; with the server stopped,
		// the message is expected to carry the connection error.
		GameNativeSide.received.clear();
		PayCallWrapper.getInstance().pay("1001", "金币礼包", "");
		assertTrue(await("buy_failed_ret").getString("message").contains("Connect"));
	}

	@Test
	public void payDiamondCarriesTheDiamondToTheOrder() throws Exception {
		host = SdkHost.start("SMSPay");
		PayCallWrapper.getInstance().payDiamond("d60", "60", "60钻石", "6", "from shop", true);
		click(AlertDialog.BUTTON_POSITIVE);
		JSONObject processing = await("pay_processing_ret");
		assertEquals("d60", processing.getString("prodId"));
		assertEquals("60", processing.getString("prodCount"));
		assertEquals("60钻石", processing.getString("prodName"));
		assertEquals("6", processing.getString("prodPrice"));
		assertEquals("from shop", processing.getString("appInfo"));

		// Marked paid before the SMS report, so the report is expected to end directly in
		// pay_diamond_success_ret.
		host.server.markPaid(processing.getString("orderId"));
		host.reportSms(Activity.RESULT_OK);
		assertEquals("d60", await("pay_diamond_success_ret").getString("prodId"));

		PayCallWrapper.getInstance().payDiamond("d60", "60", "60钻石", "6", "", true);
		click(AlertDialog.BUTTON_NEGATIVE);
		click(AlertDialog.BUTTON_NEGATIVE);
		await("pay_diamond_back_ret");
	}

	@Test
	public void consumeDiamondSpendsTheBalance() throws Exception {
		host = SdkHost.start("SMSPay");
		PayCallWrapper.getInstance().consumeDiamond("sword", "宝剑", "2", "10", "test-client");
		// No balance is set yet, so the first consume is expected to fail with the balance
		// message.
		assertEquals("余额不足", await("consume_diamond_failed_ret").getString("message"));

		host.server.setBalance(AlriTra.getUid(), 100);
		PayCallWrapper.getInstance().consumeDiamond("sword", "宝剑", "2", "10", "test-client");
		JSONObject spent = await("consume_diamond_success_ret");
		// Count "2" × price "10" consumes 20, leaving 80 of the balance of 100; the numbers come
		// back as ints, not strings.
		assertEquals(80, spent.get("leftCoin"));
		assertEquals(20, spent.get("consumeCoin"));
		assertEquals(2, spent.get("prodCount"));
		assertEquals("sword", spent.get("prodId"));
	}

	@Test
	public void buyCoinDirectSpendsTheBalance() throws Exception {
		host = SdkHost.start("SMSPay");
		PayCallWrapper.getInstance().buyCoinDirect("coin", "金币", "1", "30", "test-client");
		assertEquals("余额不足", await("buy_coin_direct_failed_ret").getString("message"));
		host.server.setBalance(AlriTra.getUid(), 30);
		PayCallWrapper.getInstance().buyCoinDirect("coin", "金币", "1", "30", "test-client");
		// Count 1 × price 30 spends the whole balance of 30, leaving 0.
		assertEquals(0, await("buy_coin_direct_success_ret").get("leftCoin"));
	}

	@Test
	public void diamondListOrItsFailure() throws Exception {
		host = SdkHost.start("SMSPay");
		PayCallWrapper.getInstance().requestDiamondList();
		JSONObject list = await("request_diamond_list_success_ret");
		assertEquals(2, list.getJSONArray("diamonds").length());
		// The server lists two diamond packs, the second with count 300.
		assertEquals(300, list.getJSONArray("diamonds").getJSONObject(1).getInt("count"));

		host.server.stop();
		PayCallWrapper.getInstance().requestDiamondList();
		// received is not cleared here; the failure has its own command name, so await cannot
		// match the earlier success.
		assertTrue(await("request_diamond_list_failed_ret").getString("message").contains("Connect"));
	}

	@Test
	public void danjiBySmsDependsOnTheSim() throws Exception {
		host = SdkHost.start("SMSPay");
		// With no SIM operator the buy is expected to stop at a toast; the same last-SMS params
		// object shows that no SMS was sent.
		Object before = sms();
		PayCallWrapper.getInstance().buyDanJiProds("p7", "复活", "2");
		assertEquals("暂不支持支付", ShadowToast.getTextOfLatestToast());
		assertSame(before, sms());

		host.sim("46003");
		PayCallWrapper.getInstance().buyDanJiProds("p7", "复活", "2");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("106605504", sms().getDestinationAddress());
		// With operator "46003" the SMS is expected to go to its own number, with "qzZT" followed
		// by digits as text.
		assertTrue(sms().getText().matches("qzZT\\d+"));
		host.reportSms(Activity.RESULT_OK);
		assertEquals("p7", await("buy_danji_product_success_ret").getString("prodId"));
	}

	@Test
	public void danjiByMmPaysWithTheProductId() throws Exception {
		host = SdkHost.start("WeakChinaMobile");
		// Billing code 102 is expected to count as paid for a single-player product, with the
		// product id itself as the pay code and exactly one native command.
		Purchase.nextBillingCode = 102;
		PayCallWrapper.getInstance().buyDanJiProds("p8", "宝箱", "4");
		assertEquals("p8", await("buy_danji_product_success_ret").getString("prodId"));
		assertEquals("p8", Purchase.getInstance().lastPayCode);
		assertTrue(settle().size() == 1);
	}
}
