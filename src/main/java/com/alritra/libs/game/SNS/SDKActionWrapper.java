/*
 * Constructing the single instance registers it with AlriTra as both user-action callback and log
 * observer, so no events arrive until getInstance has been called once. Each user-action callback
 * builds a MapTool command, with extra fields for the WeChat result, and passes its JSON string to
 * NativeOut.onCallNativeFunction. reportInstantLog sends event fields to AlriTra.reportRealLog,
 * and the reply comes back through onReportSucc or onReportErr. A successful reply that carries an
 * upload time and a log level is forwarded to native code, and onWriteLog sends SDK log text to
 * FrameworkHelper.writeClientLog.
 */
package com.alritra.libs.game.SNS;

import android.os.Bundle;

import com.alritra.gamecenter.android.ThirdSDKConfig;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.CAlritraLogSystem;
import com.alritra.libs.log.Log;
import com.alritra.main.FrameworkHelper;
import com.alritra.nativeIO.MapTool;
import com.alritra.nativeIO.NativeOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge from AlriTra SDK callbacks to the native side. Each event becomes a MapTool
 * command sent through NativeOut.
 */
public class SDKActionWrapper implements AlriTra.UserActionCallback, CAlritraLogSystem.IAlritraLogSystemOb {
    static final String TAG = SDKActionWrapper.class.getSimpleName();

    /**
     * Created by the first getInstance call; every later call returns the same object.
     */
    private static SDKActionWrapper instance = null;

    private SDKActionWrapper() {
        AlriTra.setUserActionCallback(this);
        AlriTra.setAlritraLogSystemOb(this);
    }

    public static SDKActionWrapper getInstance() {
        Log.i("snswrapper","snswrapper, getInstance()");
        if (instance == null) {
            instance = new SDKActionWrapper();
        }

        return instance;
    }

    /**
     * Does nothing when no third-party SDK has been configured.
     */
    public void SDKExit() {
        if (ThirdSDKConfig.thirdSDK != null) {
            ThirdSDKConfig.thirdSDK.exitGame();
        }
    }

    @Override
    public void onClickExit() {
        // The send is inside the try, so if setCmd throws, nothing goes to native code.
        try {
            MapTool mapobj = new MapTool();
            mapobj.setCmd(NativeOut.nativeOutProtocol.user_click_exit_in_sdk);
            NativeOut.onCallNativeFunction(mapobj.getJsonstr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenServiceView() {
        try {
            MapTool mapobj = new MapTool();
            mapobj.setCmd(NativeOut.nativeOutProtocol.user_click_service_view_in_sdk);
            NativeOut.onCallNativeFunction(mapobj.getJsonstr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnterThirdAPK() {
        Log.i(TAG,"snswrapper, onEnterThirdAPK()");

        // Here the send sits outside the try, so the command JSON is sent even if setCmd threw.
        MapTool mapobj = new MapTool();
        try {
            mapobj.setCmd(NativeOut.nativeOutProtocol.user_enter_third_apk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeOut.onCallNativeFunction(mapobj.getJsonstr());
    }

    @Override
    public void onExitThirdAPK() {
        Log.i(TAG,"snswrapper, onExitThirdAPK()");

        MapTool mapobj = new MapTool();
        try {
            mapobj.setCmd(NativeOut.nativeOutProtocol.user_exit_third_apk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeOut.onCallNativeFunction(mapobj.getJsonstr());
    }

    @Override
    public void onWeiXinCallback(int callback) {
        Log.i(TAG,"snswrapper, onWeiXinCallback() callback:" + callback);

        MapTool mapobj = new MapTool();
        try {
            // Only callback 0 selects the success command; any other value, such as 1, selects the
            // failure command, and errCode carries the raw value in both cases.
            if (callback == 0) {
                mapobj.setCmd(NativeOut.nativeOutProtocol.weixin_share_success_ret);
            } else {
                mapobj.setCmd(NativeOut.nativeOutProtocol.weixin_share_failed_ret);
            }
            mapobj.set("errCode", callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeOut.onCallNativeFunction(mapobj.getJsonstr());
    }

    @Override
    public void bindMobileSuccess() {
        Log.i(TAG,"snswrapper, bindMobileSuccess()");
        MapTool mapobj = new MapTool();
        try {
            mapobj.setCmd(NativeOut.nativeOutProtocol.bind_mobile_success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeOut.onCallNativeFunction(mapobj.getJsonstr());
    }

    /**
     * The Bundle keys are the names the report expects; eventValue is sent under "param1".
     */
    public void reportInstantLog(String server, String clientId, int userId, int gameId, String eventName, long eventValue) {
        Bundle params = new Bundle();
        params.putString("clientid", clientId);
        params.putInt("userid", userId);
        params.putInt("gameid", gameId);
        params.putString("eventid", eventName);
        params.putLong("param1", eventValue);
        Log.d(TAG, "logreporturl in SDKActionWrapper sever = " + server + " and params = " + params.toString());
        AlriTra.reportRealLog(server, params);
    }

    @Override
    public void onReportErr(String message) {
        Log.e(TAG, "ClientInstantLog report error: " + message);
    }

    @Override
    public void onReportSucc(String response) {
        Log.d(TAG, "ClientInstantLog report succ: " + response);
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONObject jsonResult = jsonObj.getJSONObject("result");
            // For {"result":{"ok":0,"uploadtime":30,"loglevel":2}}, ok is 0, so native code
            // receives uploadTime 30 and logLevel 2. For {"result":{"ok":1}}, only an error is
            // logged. A reply without "ok" but with both other keys is also forwarded, and a reply
            // with no "result" object throws an exception that is only printed.
            if (jsonResult.has("ok") && jsonResult.getInt("ok") != 0) {
                Log.e(TAG, "Instant Client log answer is not right....");
            } else if (jsonResult.has("uploadtime") && jsonResult.has("loglevel")) {
                int uploadtime = jsonResult.getInt("uploadtime");
                int loglevel = jsonResult.getInt("loglevel");
                MapTool mapobj = new MapTool();
                mapobj.setCmd(NativeOut.nativeOutProtocol.report_client_instant_log);
                mapobj.set("uploadTime", uploadtime);
                mapobj.set("logLevel", loglevel);
                NativeOut.onCallNativeFunction(mapobj.getJsonstr());
                Log.d(TAG, "ClientInstantLog nativeOut content = " + mapobj.getJsonstr());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWriteLog(String strLog) {
        // Passes SDK log lines straight into the client log file without filtering.
        FrameworkHelper.writeClientLog(strLog);
    }
}
