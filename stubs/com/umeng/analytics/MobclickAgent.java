/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent, 6.x API shape).
 * It records nothing remote: it keeps the configuration it is started with and logs page
 * resumes and pauses locally (in debug mode only).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean debugMode;
    private static boolean encrypt;
    private static UMAnalyticsConfig config;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
        Log.i(TAG, "started locally: appKey=" + configure.appKey + ", channel=" + configure.channelId
                + ", encrypt=" + encrypt);
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d(TAG, "onResume " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "onPause " + context.getClass().getName());
        }
    }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }
}
