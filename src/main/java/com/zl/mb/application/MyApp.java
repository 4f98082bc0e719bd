/*
 * Application subclass holding configuration and session state for the whole process: timeouts,
 * server endpoint URLs, request codes, cookie and token strings, and a PersistentCookieStore
 * created on first use. onCreate stores the instance in a static field so getInstance can reach it
 * from anywhere; before that runs, getInstance returns null. The static debug_model, DOMAIN and
 * LOGOUT_TAG can be replaced at runtime through resetValue and resetLogoutTag.
 */
package com.zl.mb.application;

import android.app.Application;
import android.app.ProgressDialog;

import com.zl.mb.tools.core.PersistentCookieStore;

public class MyApp extends Application {
    private static MyApp instance;
    public static final int SECOND = 1000;
    /**
     * 10 * 1000 = 10000 ms, shared by the connection and socket timeouts.
     */
    public static final int TIMEOUT = (10*SECOND);
    public static final int CONNECTION_TIMEOUT = TIMEOUT;
    public static final int SO_TIMEOUT = TIMEOUT;
    /**
     * This field is static, so resetLogoutTag, though an instance method, changes it for every
     * reader.
     */
    public static String LOGOUT_TAG = "90000000";//退出标记
    public final int DIALOG = 100;
    public final int DIALOG1 = 101;

    public static boolean debug_model = true;
    public static boolean connected = true;
    public static String DOMAIN = "http://172.20.38.104";
    public String cookie = "";
    public String linshicookie = "";
    public String session_customerId = "";
    public String TOKEN = "";
    public long currentTime;
    public ProgressDialog spinnerDialog = null;
    public String DOWLOAD_ZIP_URL = "";
    public String UPDATE_ZIP_VERSION = "";
    public int WEB_VERSION = 0;
    public String DOWNLOAD_ZIPFILE_NAME = "login.zip";
    public String Androi_chanel = "1202";

    // 服务器
    public String COMM_SERVER = "http://172.20.38.104:7001/mobileServer/";

    // 登入
    public String LOGIN_URL = COMM_SERVER + "signIn.do";
    public String LOGIN = "00000100";
    // 登出
    public String LOGOUT_URL = COMM_SERVER + "userSignOff.do";
    public String LOGOUT = "00000200";

    // 获取客户号
    public String CUSTOMID_URL = COMM_SERVER + "getSessionData.do";
    public String CUSTOMID = "00000301";
    public boolean secCheck = true;
    /**
     * Like the other URL fields, these are joined once when the instance is built, so a later
     * change to COMM_SERVER leaves them on the old base.
     */
    public String SENDDID_URL =COMM_SERVER + "mb.do";
    public String GET_IMAGEVERIFY_CODE = COMM_SERVER + "VerifyImage";
    private PersistentCookieStore persistentCookieStore = null;

    public MyApp() {
    }

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so getInstance already returns this object during the
        // rest of startup.
        instance = this;
        super.onCreate();
    }

    public PersistentCookieStore getPersistentCookieStore() {
        // Built on first request and reused after that; it is given the stored application
        // instance, so it needs onCreate to have run.
        if (persistentCookieStore == null) {
            persistentCookieStore = new PersistentCookieStore(getInstance());
        }
        return persistentCookieStore;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void resetLogoutTag(String tag){
        LOGOUT_TAG = tag;
    }
    /**
     * 设置调试模式和域名
     */
    public static void resetValue(boolean key,String value){
        // Writes static fields, so the new values apply everywhere in the process; COMM_SERVER and
        // the URLs built from it are left unchanged.
        MyApp.debug_model = key;
        MyApp.DOMAIN = value;
    }

}
