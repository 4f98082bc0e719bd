/*
 * Installs itself as the default uncaught-exception handler and logs each crash with the package
 * name, thread name and full stack trace. It then hands the exception to whichever handler was the
 * default before init. A repeated init keeps the handler saved the first time.
 */
package com.rentato.qianbaocashloan.base;

import android.content.Context;

import com.zl.mb.tools.log.LogTool;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃收集：记录未捕获异常，再交给原来的处理器
 */
public class ErrorCollection implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ErrorCollection";
    private static ErrorCollection instance;

    /**
     * Handler that was the default before init. If there was none, the crash is only logged.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mPackageName;

    private ErrorCollection() {
    }

    public static synchronized ErrorCollection getInstance() {
        if (instance == null) {
            instance = new ErrorCollection();
        }
        return instance;
    }

    public void init(Context context) {
        mPackageName = context.getPackageName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复 init 时不把自己当作原处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        // printStackTrace into a StringWriter keeps the causes as text in the single log entry.
        ex.printStackTrace(new PrintWriter(sw));
        LogTool.e(TAG, mPackageName + " 崩溃，线程 " + thread.getName() + "\n" + sw.toString());
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
