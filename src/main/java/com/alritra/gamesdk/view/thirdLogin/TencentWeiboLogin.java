/*
 * Runs Tencent Weibo authorization and, on success, saves the token fields through Util's shared
 * persistence before calling SnsLogin's "tencentweibo" login. thirdLogin puts the activity and
 * listener in static fields that the auth callbacks read, so a later login replaces them for any
 * callback still pending. When the Weibo app is missing or its version does not match, the
 * callback unregisters and starts the Authorize activity instead. thirdLogout clears the saved
 * values only after some login has stored an activity.
 */
package com.alritra.gamesdk.view.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.SnsLogin;
import com.alritra.gamesdk.util.SDKToast;

public class TencentWeiboLogin {

    private static final long TENCENT_WEIBO_APPID = 0L;
    private static final String TENCENT_WEIBO_SECRET = "YOUR_TENCENT_WEIBO_SECRET";
    /**
     * Read by the anonymous OnAuthListener when a callback fires, not when it is registered; null
     * until thirdLogin runs.
     */
    private static Activity act = null;
    private static AlriTra.LoginListener listener = null;

    public static void thirdLogin(Activity activity, AlriTra.LoginListener loginListener) {
        act = activity;
        listener = loginListener;
        auth(TENCENT_WEIBO_APPID, TENCENT_WEIBO_SECRET);
    }

    public static void thirdLogout() {
        if (act != null) {
            Util.clearSharePersistent(act);
            SDKToast.Toast("注销成功");
        }
    }

    private static void auth(long appid, String appSecret) {
        // Captured once per auth call, so the token writes go to the activity that started this
        // authorization even if act is replaced later.
        final Context context = act;
        AuthHelper.register(act, appid, appSecret, new OnAuthListener() {
            @Override
            public void onWeiBoNotInstalled() {
                SDKToast.Toast("onWeiBoNotInstalled");
                // Each callback branch unregisters before acting, so the next auth call can
                // register a fresh listener.
                AuthHelper.unregister(act);
                Intent i = new Intent(act, Authorize.class);
                act.startActivity(i);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                SDKToast.Toast("onWeiboVersionMisMatch");
                AuthHelper.unregister(act);
                Intent i = new Intent(act, Authorize.class);
                act.startActivity(i);
            }

            @Override
            public void onAuthFail(int result, String err) {
                SDKToast.Toast("result : " + result);
                AuthHelper.unregister(act);
                // Only the error text reaches the listener; the numeric result appears only in the
                // toast.
                listener.onFail(err);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                SDKToast.Toast("passed");
                Util.saveSharePersistent(context, "ACCESS_TOKEN",
                        token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN",
                        String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID",
                        token.openID);
                // The refresh token is stored as an empty string, and CLIENT_ID comes from the
                // APP_KEY property of Util's config.
                Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
                Util.saveSharePersistent(context, "CLIENT_ID",
                        Util.getConfig().getProperty("APP_KEY"));
                // Stored in whole seconds: for example, 5,432 ms divided by 1000L gives 5.
                Util.saveSharePersistent(context, "AUTHORIZETIME",
                        String.valueOf(System.currentTimeMillis() / 1000L));

                AuthHelper.unregister(act);
                SnsLogin.getIns().snsLogin("tencentweibo", listener);
            }
        });
        // Registration comes first so that the callbacks are in place before authorization starts.
        AuthHelper.auth(act, "");
    }

}
