/*
 * Base fragment that gives each page a class-name request tag, empty hooks for clicks and logout,
 * and the session teardown used when login times out. reLogin resets the shared login fields in
 * UIApplication and saves the logged-out flag. It then calls removeCookie, which cancels this
 * page's requests and drops both the HTTP and WebView cookies, and finally returns to HomeActivity
 * with CLEAR_TOP and a slide animation.
 */
package com.rentato.qianbaocashloan.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.activity.HomeActivity;
import com.zl.mb.application.MyApp;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

/**
 * Fragment 基类：点击回调、退出登录回调与登录超时处理（同 BaseCommActivity）
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * 获取类名，作为本页面请求的 tag
     */
    public String getCN() {
        // The runtime class is used, so each subclass gets its own tag; removeCookie passes it to
        // OkHttpClientManager.cancelAll.
        return this.getClass().getName();
    }

    /**
     * 退出登录回调
     *
     * @param islogin
     */
    public void LogoutCallback(boolean islogin) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * support-v4 r7 的 Fragment 没有子 FragmentManager：子页面交给所在 Activity 的
     * FragmentManager，容器 id 在本 Fragment 的 View 中（已挂到 Activity 的 View 树上）。
     */
    public FragmentManager getChildFragmentManager() {
        // Returns the same manager as getFragmentManager(), so fragments added through it are
        // siblings of this one in the Activity's manager.
        return getFragmentManager();
    }

    /**
     * 登录超时：清除登录状态与 Cookie，回到首页
     */
    public void reLogin(Fragment f) {
        LogTool.e("relogin", "登录超时！！！！");
        // The teardown runs only while isLogin is true, so a second timeout after logout does
        // nothing, including no navigation.
        if (UIApplication.isLogin) {
            UIApplication.isLogin = false;
            UIApplication.userInfo = null;
            UIApplication.isLocateSuccess = false;
            AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(f.getActivity(),
                    SPComm.LOGIN);
            pm.savePreferenceBoolean(
                    SPComm.LOGIN_INFO_ISLOGIN, UIApplication.isLogin);
            removeCookie();
            ActivityJumpManager.gotoActivity(f.getActivity(), HomeActivity.class,
                    false, null, Intent.FLAG_ACTIVITY_CLEAR_TOP, R.anim.right_in, R.anim.right_out);
        }
    }

    public void removeCookie() {
        UIApplication.isLogin = false;
        AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(getActivity(),
                SPComm.LOGIN);
        pm.savePreferenceBoolean(
                SPComm.LOGIN_INFO_ISLOGIN, UIApplication.isLogin);
        MyApp.getInstance().cookie = "";
        // Cancels only the requests tagged with this fragment's getCN(), not those of other pages.
        OkHttpClientManager.cancelAll(getCN());
        OkHttpClientManager.destroySession();
        // Clears the WebView cookie store as well; sync then writes the removal through
        // CookieSyncManager.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
