package com.rentato.qianbaocashloan.base;

/**
 * SharedPreferences 文件名与键
 */
public class SPComm {

    /** 登录信息的 SharedPreferences 文件名 */
    public static final String LOGIN = "login";
    /** 是否已登录 (boolean) */
    public static final String LOGIN_INFO_ISLOGIN = "login_info_islogin";
    /** 登录 Cookie，List&lt;HttpCookie&gt; 的 JSON (String) */
    public static final String LOGIN_COOKIE = "login_cookie";
    /** 引导页是否已显示过 (boolean) */
    public static final String LOGIN_INFO_FIRST = "login_info_first";
}
