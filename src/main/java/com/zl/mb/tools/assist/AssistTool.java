/*
 * Static helpers in nested classes: ToastManager shows short toasts only when given a context,
 * PreferenceManager wraps one private SharedPreferences file with synchronous commits and defaults
 * of false and "" for missing keys, and APKManager reads the installed version name.
 */
package com.zl.mb.tools.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 辅助工具：Toast、SharedPreferences、APK信息
 */
public class AssistTool {

    public static class ToastManager {

        /**
         * 显示Toast（与调试模式无关）；界面已离开（ctx 为 null）时不显示
         */
        public static void showNDebug(Context ctx, String msg) {
            show(ctx, msg);
        }

        public static void show(Context ctx, String msg) {
            if (ctx != null) {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class PreferenceManager {
        private SharedPreferences sp;

        public PreferenceManager(Context ctx, String prefsName) {
            sp = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        public boolean getPreferenceBoolean(String key) {
            return sp.getBoolean(key, false);
        }

        public String getPreferenceString(String key) {
            return sp.getString(key, "");
        }

        public void savePreferenceBoolean(String key, boolean value) {
            // commit writes synchronously on the calling thread and returns only when done.
            sp.edit().putBoolean(key, value).commit();
        }

        public void savePreferenceString(String key, String value) {
            sp.edit().putString(key, value).commit();
        }
    }

    public static class APKManager {

        /**
         * 获取当前安装的版本名
         */
        public static String getVersion(Context ctx) {
            try {
                return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Returns an empty string when the package lookup fails, so callers get "" instead
                // of an exception.
                return "";
            }
        }
    }
}
