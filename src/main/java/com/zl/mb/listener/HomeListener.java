/*
 * Detects Home and recent-apps presses by listening for the system broadcast that closes system
 * dialogs and reading its "reason" extra: "homekey" calls onHomePressed, "recentapps" calls
 * onHomeLongPressed, and other reasons are ignored. setOnHomePressedListener must be called before
 * startWatch, because it creates the receiver and startWatch does nothing without one. mWatching
 * makes repeated start or stop calls harmless and keeps unregisterReceiver paired with a
 * registration.
 */
package com.zl.mb.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Home键监听：单击Home、长按Home（最近任务）
 */
public class HomeListener {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;
    /**
     * True only between a startWatch that registered and the matching stopWatch.
     */
    private boolean mWatching = false;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeListener(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new InnerReceiver();
    }

    /**
     * 开始监听
     */
    public void startWatch() {
        if (mReceiver != null && !mWatching) {
            // RECEIVER_EXPORTED exists only from API 33, so older versions use the two-argument
            // overload.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, mFilter);
            }
            mWatching = true;
        }
    }

    /**
     * 停止监听
     */
    public void stopWatch() {
        if (mReceiver != null && mWatching) {
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason, or one arriving before a listener is set, is ignored.
            if (reason != null && mListener != null) {
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        }
    }
}
