/*
 * On startup, prepares cookie syncing, creates the location helper and sets up image loading. It
 * also fixes the server addresses that HttpUrl reads. The rest of the class is process-wide static
 * state (login, update and location flags, the current user and cookies) shared by every screen.
 */
package com.rentato.qianbaocashloan.base;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.tools.Location;
import com.zl.mb.application.MyApp;

import java.net.HttpCookie;
import java.util.List;

/**
 * UI 应用程序入口
 */
public class UIApplication extends MyApp {

    public static final boolean isDevelop = false;// 测试开关
    public static final boolean is90 = false; // 线下90
    public static final boolean debug_model = false; // debug模式
    public static String applyNo = ""; // 当前借款申请单号
    public static boolean needUpdate = false;// 是否需要更新
    public static boolean isYBDOWN = false;// 巴豆start是否活着
    public static boolean isLogin = false; // 是否登录

    public static boolean isLocateSuccess = false; // 是否定位成功
    /**
     * These are null until onCreate assigns them, so a URL built from them any earlier contains
     * the text null.
     */
    public static String IMAGE_SERVER; // 图片服务器地址
    public static String COMM_SERVER; // 普通请求服务器地址
    public static String DOMAIN; // domain服务器地址
    public static UserInfo userInfo; // 用户信息

    public static List<HttpCookie> cookieList;
    public static String sourceOrganizationNo/* 原始机构号 */
            = "O20160901100000";
    public static Location location;

    public Handler getAppHandler() {
        return appHandler;
    }

    public void setAppHandler(Handler appHandler) {
        this.appHandler = appHandler;
    }

    private Handler appHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // CookieSyncManager.getInstance fails unless createInstance has run first, so this call
        // comes at the start of startup.
        CookieSyncManager.createInstance(this);
        locate(this);
        resetLogoutTag("90000000");
        ImageLoaderUtil.getInstance().initImageLoader(this);

        IMAGE_SERVER = "https://api.lender.example/file/images.do?name=";
        COMM_SERVER = "https://api.lender.example/";
        DOMAIN = "https://api.lender.example";
        // 系统属性 cashloan.server (如 http://127.0.0.1:8080) 指向另一服务器
        String server = System.getProperty("cashloan.server");
        // The property value is used as given, so one ending in a slash yields a double slash in
        // COMM_SERVER and IMAGE_SERVER.
        if (server != null) {
            IMAGE_SERVER = server + "/file/images.do?name=";
            COMM_SERVER = server + "/";
            DOMAIN = server;
        }
        needUpdate = true;
        // Runs after DOMAIN is final because it passes DOMAIN to resetValue.
        initValue();
        ErrorCollection.getInstance().init(this);
    }

    public static void initValue() {
        // With is90 set, the development flag is forced to false; otherwise isDevelop is passed
        // through.
        if (is90) {
            resetValue(false, DOMAIN);
        } else {
            resetValue(isDevelop, DOMAIN);
        }
    }

    @Override
    public void onTerminate() {
        location = null;
        isLocateSuccess = false;
        super.onTerminate();
    }

    /**
     * 定位相关
     *
     * @param context
     */
    private void locate(Context context) {
        location = new Location(context);
    }

    /**
     * 停止定位
     */
    public static void stopLocate() {
        // Requires location to have been created in onCreate and not yet cleared by onTerminate.
        location.stopLocation();
    }

    /**
     * 尚未定位成功时开始定位
     */
    public static void locateOnce() {
        // Skips starting when a fix is already recorded. onTerminate resets the flag to false.
        if (!isLocateSuccess) {
            location.startLocation();
        }
    }

}
