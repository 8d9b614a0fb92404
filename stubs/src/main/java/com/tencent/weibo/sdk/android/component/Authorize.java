package com.tencent.weibo.sdk.android.component;

import android.app.Activity;

/**
 * Stand-in for the Tencent Weibo SDK's web authorisation page; no Weibo service is reachable here.
 */
public class Authorize extends Activity {
}
