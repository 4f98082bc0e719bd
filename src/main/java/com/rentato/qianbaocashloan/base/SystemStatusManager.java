/*
 * Paints a colored block behind a translucent status bar. The constructor reads the window flags
 * once. Only on KitKat or later with FLAG_TRANSLUCENT_STATUS set does it create a tint view, sized
 * by SystemBarConfig and added hidden to the DecorView; otherwise both setters do nothing. The
 * flag must be set before construction, because later changes are not seen.
 */
package com.rentato.qianbaocashloan.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口设置了 FLAG_TRANSLUCENT_STATUS 时，在 DecorView 顶部放一块状态栏高度的着色 View
 */
public class SystemStatusManager {

    private final SystemBarConfig mConfig;
    /**
     * Defaults to false and stays false below API 19, because the flag check is skipped there.
     * mStatusBarTintView is non-null exactly when this is true.
     */
    private boolean mStatusBarAvailable;
    private View mStatusBarTintView;

    public SystemStatusManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = win.getAttributes().flags;
            mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        // The config is built on every API level, so getConfig always returns a height even when
        // no tint view exists.
        mConfig = new SystemBarConfig(activity);
        if (mStatusBarAvailable) {
            mStatusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            // DecorView is a FrameLayout, so these params with Gravity.TOP pin the view over the
            // status bar area.
            params.gravity = Gravity.TOP;
            mStatusBarTintView.setLayoutParams(params);
            // The view starts hidden until setStatusBarTintEnabled(true) is called.
            mStatusBarTintView.setVisibility(View.GONE);
            decorViewGroup.addView(mStatusBarTintView);
        }
    }

    /**
     * 显示/隐藏状态栏着色
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 状态栏着色资源，0 表示无背景
     */
    public void setStatusBarTintResource(int res) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    /**
     * 系统栏尺寸
     */
    public static class SystemBarConfig {

        private final int mStatusBarHeight;

        private SystemBarConfig(Activity activity) {
            Resources res = activity.getResources();
            // Looks up the framework dimen status_bar_height by name. A missing id (0) gives a
            // height of 0, and the tint view then takes no space.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            mStatusBarHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }
}
