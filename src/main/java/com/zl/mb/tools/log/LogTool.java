/*
 * Wraps android.util.Log so that nothing is written unless MyApp.debug_model is true. print logs
 * at info level under a fixed tag, and the other methods take the caller's tag.
 */
package com.zl.mb.tools.log;

import android.util.Log;

import com.zl.mb.application.MyApp;

/**
 * 日志工具，仅在调试模式下输出
 */
public class LogTool {
    private static final String TAG = "LogTool";

    public static void print(String msg) {
        if (MyApp.debug_model) {
            // String.valueOf turns a null message into the text "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (MyApp.debug_model) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (MyApp.debug_model) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (MyApp.debug_model) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
