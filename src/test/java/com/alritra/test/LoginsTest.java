/*
 * Drives the RenRen, QQ and Tencent Weibo logins. SdkHost is also the login listener, so every
 * outcome is recorded in host.logins as "back", "success:…" or "fail:…". Each test steers the
 * sign-in class through a static flag before the call, then checks the listener, the platform
 * server's users and the client's session state. assertLoggedInAs ties the uid that AlriTra
 * reports to the one the server stored for that login type.
 */
package com.alritra.test;

import static com.alritra.test.SdkHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.view.thirdLogin.RenRenLogin;
import com.alritra.gamesdk.view.thirdLogin.TencentQQLogin;
import com.alritra.gamesdk.view.thirdLogin.TencentWeiboLogin;
import com.renn.rennsdk.RennClient;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The third-party logins, through their sign-in stand-ins and SnsLogin to the platform server. */
@RunWith(RobolectricTestRunner.class)
public class LoginsTest {
	private SdkHost host;

	@After
	public void stop() {
		host.server.stop();
	}

	/**
	 * Waits for the first listener entry, which must be a success, then compares AlriTra.getUid
	 * with the uid the server stored under the login type. The unboxing throws if the server holds
	 * no such user.
	 */
	private void assertLoggedInAs(String type) throws Exception {
		until(() -> !host.logins.isEmpty());
		assertTrue(host.logins.get(0).startsWith("success:"));
		assertEquals((int) host.server.users.get(type), AlriTra.getUid());
	}

	@Test
	public void renrenLogsInOnThePlatform() throws Exception {
		// A null channel leaves "thirdSDK" unset in the settings.
		host = SdkHost.start(null);
		// Logs out first so the login below starts with no RenRen session.
		RenRenLogin.thirdLogout();
		RennClient.cancelNextLogin = true;
		RenRenLogin.thridLogin(host.act, host);
		// Running the looper for a while lets a late callback show; a cancelled login must leave
		// only the toast and no listener entry.
		SdkHost.settle();
		assertEquals("renren login canceled", ShadowToast.getTextOfLatestToast());
		assertTrue(host.logins.isEmpty());

		// The cancel flag is cleared by the previous call, so this login succeeds.
		RenRenLogin.thridLogin(host.act, host);
		assertLoggedInAs("renren");
		RennClient client = RennClient.getInstance(host.act);
		assertEquals("YOUR_RENREN_APP_ID", client.appId);
		assertEquals("bearer", client.tokenType);
		assertTrue(client.isLogin());
		RenRenLogin.thirdLogout();
		assertFalse(client.isLogin());
	}

	@Test
	public void qqLogsInThroughYingYongBao() throws Exception {
		host = SdkHost.start("YingYongBao", "yingYongBao_qqAppId", "1105");
		// A cancelled login is expected to give "back" and a failure "fail:<reason>", recorded in
		// call order.
		Tencent.cancelNextLogin = true;
		TencentQQLogin.thirdLogin(host.act, null);
		Tencent.failNextLogin = "network";
		TencentQQLogin.thirdLogin(host.act, null);
		until(() -> host.logins.size() == 2);
		assertEquals("back", host.logins.get(0));
		assertEquals("fail:network", host.logins.get(1));

		// Cleared so that assertLoggedInAs reads the new success at index 0.
		host.logins.clear();
		TencentQQLogin.thirdLogin(host.act, null);
		assertLoggedInAs("qq");
		// The test expects createInstance with the same app id to return the instance that holds
		// the login's session.
		Tencent qq = Tencent.createInstance("1105", host.act);
		assertTrue(qq.isSessionValid());
		TencentQQLogin.thirdLogout();
		assertFalse(qq.isSessionValid());
	}

	@Test
	public void weiboKeepsItsTokenUntilLogout() throws Exception {
		host = SdkHost.start(null);
		TencentWeiboLogin.thirdLogout();
		SharedPreferences stored = host.act.getSharedPreferences(Util.PREFS, 0);
		// In seconds, because AUTHORIZETIME is compared as seconds below.
		long before = System.currentTimeMillis() / 1000;
		TencentWeiboLogin.thirdLogin(host.act, host);
		SdkHost.idle();
		assertEquals(String.valueOf(AuthHelper.EXPIRES_IN), stored.getString("EXPIRES_IN", null));
		// The access token and open id are expected to be 36 characters long and the refresh token
		// empty.
		assertEquals(36, stored.getString("ACCESS_TOKEN", "").length());
		assertEquals(36, stored.getString("OPEN_ID", "").length());
		assertEquals("", stored.getString("REFRESH_TOKEN", null));
		assertEquals(Util.APP_KEY, stored.getString("CLIENT_ID", null));
		assertTrue(Long.parseLong(stored.getString("AUTHORIZETIME", "0")) >= before);
		// AuthHelper is expected to be unregistered once a login ends, whatever its outcome.
		assertFalse(AuthHelper.isRegistered());
		assertLoggedInAs("tencentweibo");

		host.logins.clear();
		// Logout is expected to empty the stored preferences and show a toast.
		TencentWeiboLogin.thirdLogout();
		assertTrue(stored.getAll().isEmpty());
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());

		// With no client installed, login is expected to fall back to starting the Authorize
		// activity.
		AuthHelper.nextAnswer = AuthHelper.NOT_INSTALLED;
		TencentWeiboLogin.thirdLogin(host.act, host);
		SdkHost.idle();
		assertFalse(AuthHelper.isRegistered());
		assertEquals(Authorize.class.getName(), shadowOf(host.act).getNextStartedActivity().getComponent().getClassName());

		// A failed answer is expected to show "result : -1", report "fail:auth failed" as the only
		// listener entry, and store nothing.
		AuthHelper.nextAnswer = AuthHelper.FAILED;
		TencentWeiboLogin.thirdLogin(host.act, host);
		SdkHost.idle();
		assertFalse(AuthHelper.isRegistered());
		assertEquals("result : -1", ShadowToast.getTextOfLatestToast());
		until(() -> !host.logins.isEmpty());
		assertEquals("[fail:auth failed]", host.logins.toString());
		assertTrue(stored.getAll().isEmpty());
	}
}
