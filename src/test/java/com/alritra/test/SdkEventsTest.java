/*
 * Checks the jobs SDKActionWrapper takes on once getInstance registers it with AlriTra. User
 * actions become native commands; the tests also cover one-key mobile binding, instant log reports
 * and the settings they return, client log lines, and the exit flow. Each test starts an SdkHost,
 * calls getInstance, calls AlriTra or the wrapper as the SDK would, and then reads
 * GameNativeSide.received or the server.
 */
package com.alritra.test;

import static com.alritra.test.SdkHost.await;
import static com.alritra.test.SdkHost.click;
import static com.alritra.test.SdkHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.libs.game.SNS.SDKActionWrapper;
import com.alritra.main.FrameworkHelper;
import com.alritra.nativeIO.GameNativeSide;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** SDKActionWrapper's jobs, from its registration with AlriTra as the SDK calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkEventsTest {
	private SdkHost host;

	@After
	public void stop() {
		host.server.stop();
	}

	@Test
	public void userActionsReachTheNativeSide() throws Exception {
		host = SdkHost.start(null);
		SDKActionWrapper.getInstance();
		AlriTra.UserActionCallback actions = AlriTra.getUserActionCallback();
		actions.onClickExit();
		actions.onOpenServiceView();
		actions.onEnterThirdAPK();
		actions.onExitThirdAPK();
		actions.onWeiXinCallback(0);
		actions.onWeiXinCallback(-2);
		actions.bindMobileSuccess();
		// The commands are expected in call order; WeiXin result 0 maps to the success command and
		// -2 to the failure command, which carries the code.
		String[] cmds = {"user_click_exit_in_sdk", "user_click_service_view_in_sdk", "user_enter_third_apk",
				"user_exit_third_apk", "weixin_share_success_ret", "weixin_share_failed_ret", "bind_mobile_success"};
		for (int i = 0; i < cmds.length; i++) {
			assertEquals(cmds[i], new JSONObject(GameNativeSide.received.get(i)).getString("cmd"));
		}
		assertEquals(-2, SdkHost.sent("weixin_share_failed_ret").getInt("errCode"));
	}

	@Test
	public void mobileIsBoundOnce() throws Exception {
		host = SdkHost.start(null);
		SDKActionWrapper.getInstance();
		// Without the phone permission and a line number nothing is expected to be sent.
		AlriTra.oneKeyMobileBind();
		assertTrue(settle().isEmpty());

		shadowOf(host.act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(host.act.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
		AlriTra.oneKeyMobileBind();
		await("bind_mobile_success");
		// The number is stored under the uid as a string.
		assertEquals("13800138000", host.server.phones.get(String.valueOf(AlriTra.getUid())));
		// A third bind is expected to add no command, so the one bind_mobile_success stays the
		// only entry.
		AlriTra.oneKeyMobileBind();
		assertEquals(1, settle().size());
	}

	@Test
	public void instantLogIsReportedAndItsSettingsSent() throws Exception {
		host = SdkHost.start(null);
		SDKActionWrapper wrapper = SDKActionWrapper.getInstance();
		// The event id and param 12 reach the server as strings, and the server's answer is
		// expected as report_client_instant_log carrying uploadTime 60 and logLevel 2.
		wrapper.reportInstantLog(host.url + "/log/instant", "test-client", 7, 5, "level_up", 12);
		JSONObject settings = await("report_client_instant_log");
		assertEquals(60, settings.getInt("uploadTime"));
		assertEquals(2, settings.getInt("logLevel"));
		assertEquals("level_up", host.server.instantLogs.get(0).get("eventid"));
		assertEquals("12", host.server.instantLogs.get(0).get("param1"));

		GameNativeSide.received.clear();
		// Of these two further reports only one is expected to reach the server. With uploadTime
		// unset in the answer, no command reaches the native side.
		wrapper.reportInstantLog(host.url + "/log/instant", "test-client", 7, 5, null, 1);
		host.server.uploadTime = null;
		wrapper.reportInstantLog(host.url + "/log/instant", "test-client", 7, 5, "quit", 1);
		SdkHost.until(() -> host.server.instantLogs.size() == 2);
		assertTrue(settle().isEmpty());

		host.server.stop();
		// With the server stopped, the failure is expected only as a log line under the wrapper's
		// tag.
		wrapper.reportInstantLog(host.url + "/log/instant", "test-client", 7, 5, "quit", 1);
		SdkHost.until(() -> ShadowLog.getLogsForTag("SDKActionWrapper").stream()
				.anyMatch(log -> log.msg.startsWith("ClientInstantLog report error")));
	}

	@Test
	public void sdkLogLinesGoToTheClientLog() throws Exception {
		host = SdkHost.start(null);
		SDKActionWrapper.getInstance();
		// Expected to be handed to FrameworkHelper.writeClientLog, which appends to client.log in
		// the activity's files folder.
		AlriTra.writeClientLog("egame pay failed: -207");
		File log = new File(host.act.getFilesDir(), FrameworkHelper.CLIENT_LOG);
		assertTrue(Files.readAllLines(log.toPath()).contains("egame pay failed: -207"));
	}

	@Test
	public void exitAsksTheChannelWhereItHasOne() throws Exception {
		host = SdkHost.start(null);
		SDKActionWrapper.getInstance().SDKExit();
		assertTrue(settle().isEmpty());

		// The field is about to be replaced, so the first server is stopped here; @After only
		// stops the second.
		host.server.stop();
		host = SdkHost.start("HuaBeiDianHua");
		SDKActionWrapper.getInstance().SDKExit();
		// The negative button is expected to keep the game running with nothing sent, and the
		// positive button to send user_click_exit_in_sdk and finish the activity.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(settle().isEmpty());
		assertFalse(host.act.isFinishing());
		SDKActionWrapper.getInstance().SDKExit();
		click(AlertDialog.BUTTON_POSITIVE);
		await("user_click_exit_in_sdk");
		assertTrue(host.act.isFinishing());
	}
}
