/*
 * Splash screen that starts analytics, asks for the phone-state permission, then runs an optional
 * update check before routing to the next screen. Whether the permission is granted or denied,
 * control reaches checkUpdate; every update outcome except a forced-update cancel ends in
 * gotoMain. gotoMain waits one second, then branches on the stored login flag. A logged-in user
 * has cookies restored and user info fetched before HomeActivity opens. Otherwise it opens the
 * guide on first launch or HomeActivity after that. State is shared through UIApplication's static
 * fields: needUpdate, cookieList, isLogin and userInfo.
 */
package com.rentato.qianbaocashloan.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.CollectDeviceInfo;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.permission.Permission;
import com.rentato.qianbaocashloan.permission.PermissionListener;
import com.rentato.qianbaocashloan.permission.PermissionOptions;
import com.rentato.qianbaocashloan.tools.ChannelUtil;
import com.rentato.qianbaocashloan.tools.UpdateManager;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面activity
 */
public class LoadingActivity extends BaseCommActivity {

    private final static String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Holds this activity so the anonymous listeners and runnables below can pass it as the
     * context for jumps and dialogs.
     */
    private LoadingActivity ctx;
    /**
     * Shared by every delayed post in gotoMain, so one removeCallbacksAndMessages(null) in
     * onDestroy clears them all.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so the UpdateManager and the listener attached to it stay referenced while
     * the check runs.
     */
    private UpdateManager manager;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ctx = this;

        // Analytics is configured here, before the permission request, so a session starts even if
        // the user never answers the dialog.
        MobclickAgent.setDebugMode(false);
        MobclickAgent.enableEncrypt(true);
        // The channel string returned here is passed into the analytics configuration below.
        String channelId = ChannelUtil.getChannel(ctx, "test");
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(ctx, "YOUR_UMENG_APPKEY", channelId));

        // All further startup runs from the permission callbacks, so onCreate returns without
        // routing anywhere.
        applyDevicePermission();

    }

    /**
     * 申请权限
     */
    private void applyDevicePermission() {

        // Only READ_PHONE_STATE is requested, with no rationale text; the denied message is handed
        // to the permission helper.
        PermissionOptions opt = new PermissionOptions.Builder().setPermissions(Manifest.permission.READ_PHONE_STATE).setSpecial(false).setRationalMessage(null).setDeniedMessage("您已拒绝电话权限申请，此功能将不能正常使用，您可以去设置页面重新授权。").build();
        Permission.getInstance(this).request(opt, new PermissionListener() {
            @Override
            public void onGranted() {
                LogTool.i("Permission", "允许手机设备信息");
                // Device details are collected only in the granted branch, because reading phone
                // state needs this permission.
                CollectDeviceInfo collectDeviceInfo = new CollectDeviceInfo(getApplicationContext());
                collectDeviceInfo.getDeviceInfo();

                checkUpdate();
            }

            @Override
            public void onDenied(List<String> permissions) {
                LogTool.i("Permission", "拒绝手机设备信息");

                // A denial skips device collection but still continues startup, so refusing the
                // permission never blocks the app.
                checkUpdate();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * When UIApplication.needUpdate is false, no update request is made and routing starts at
     * once.
     */
    private void checkUpdate() {
        if (UIApplication.needUpdate) {
            manager = new UpdateManager(ctx);
            manager.checkUpdate();
            manager.setOnCheckUpdateListener(new UpdateManager.OnCheckUpdateListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    gotoMain();
                }

                @Override
                public void onCancel(boolean isForce) {
                    // A non-forced cancel lets the user continue. Cancelling a forced update
                    // finishes the splash without opening any other screen.
                    if (!isForce) {
                        gotoMain();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onError(String errorCode, String msg) {
                    // An update-check error is not shown here; startup continues as if no update
                    // were needed.
                    gotoMain();
                }
            });

        } else {
            gotoMain();
        }
    }

    private void gotoMain() {
        // The one-second delay keeps the splash screen visible before routing. The runnable is
        // posted to this activity's handler, which was created on the main thread; onDestroy
        // removes it, so a splash closed meanwhile opens nothing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(LoadingActivity.this, SPComm.LOGIN);
                // Reads the persisted login flag; true sends the user through getUserInfo, and
                // false falls through to the guide or home branch.
                boolean bIsLogin = pm.getPreferenceBoolean(SPComm.LOGIN_INFO_ISLOGIN);
                if (bIsLogin) {
                    String cookieString = pm.getPreferenceString(SPComm.LOGIN_COOKIE);
                    if (!TextUtils.isEmpty(cookieString)) {
                        // Cookies were stored as a JSON list of HttpCookie; an empty string leaves
                        // UIApplication.cookieList unchanged.
                        UIApplication.cookieList = new Gson().fromJson(cookieString, new TypeToken<List<HttpCookie>>() {
                        }.getType());
                    }

                    // Marked logged in before the server answers; getUserInfo turns this back to
                    // false if the server returns LOGOUT_TAG.
                    UIApplication.isLogin = true;
                    getUserInfo();
                    return;
                }

                AssistTool.PreferenceManager preferenceManager = new AssistTool.PreferenceManager(LoadingActivity.this, SPComm.LOGIN);
                UIApplication.isLogin = false;
                // The guide opens only while LOGIN_INFO_FIRST reads false. Saving true afterwards
                // means every later launch goes straight to HomeActivity.
                if (!preferenceManager.getPreferenceBoolean(SPComm.LOGIN_INFO_FIRST)) {
                    ActivityJumpManager.gotoActivity(ctx, GuideViewActivity.class, true, R.anim.right_in, R.anim.right_out);
                    preferenceManager.savePreferenceBoolean(SPComm.LOGIN_INFO_FIRST, true);
                } else {
                    // The launching intent's extras are passed on, so HomeActivity receives
                    // whatever was delivered to the splash.
                    Bundle b = getIntent().getExtras();
                    ActivityJumpManager.gotoActivity(ctx, HomeActivity.class, true, b,
                            R.anim.right_in, R.anim.right_out);
                }
            }
        }, 1000);
    }

    /**
     * 获取用户关联信息接口
     */
    private void getUserInfo() {

        // The request carries the single parameter moduleFlag=1.
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("moduleFlag", "1"));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL033, new OkHttpClientManager.ResultCallback<UserInfo>() {

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                Bundle b = getIntent().getExtras();
                ActivityJumpManager.gotoActivity(ctx, HomeActivity.class, true,
                        b, R.anim.right_in, R.anim.right_out);
            }

            @Override
            public void onResponse(UserInfo resp) {
                // Each of the three branches ends by opening HomeActivity; they differ only in
                // whether userInfo is stored or isLogin is cleared.
                if (null == resp) {
                    Bundle b = getIntent().getExtras();
                    ActivityJumpManager.gotoActivity(ctx, HomeActivity.class, true,
                            b, R.anim.right_in, R.anim.right_out);
                } else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    // A LOGOUT_TAG result code means the saved session is no longer accepted, so
                    // the user arrives at home logged out.
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                        UIApplication.isLogin = false;
                    }

                    Bundle b = getIntent().getExtras();
                    ActivityJumpManager.gotoActivity(ctx, HomeActivity.class, true,
                            b, R.anim.right_in, R.anim.right_out);

                } else {
                    // Only a success code, 00000000, stores the response as the shared user info.
                    UIApplication.userInfo = resp;
                    Bundle b = getIntent().getExtras();
                    ActivityJumpManager.gotoActivity(ctx, HomeActivity.class, true,
                            b, R.anim.right_in, R.anim.right_out);
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                // Closes the loading dialog that onStart created for this request.
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                // No dialog is created while the activity is finishing, so no window is attached
                // to an activity that is going away.
                if (!ctx.isFinishing()) {
                    return new LoadingDialog(ctx);
                } else {
                    return null;
                }
            }
        }, params, this.getCN());
    }

    @Override
    public void onDestroy() {
        // Requests tagged with UpdateManager's class name are cancelled before pending routing
        // runnables are removed.
        OkHttpClientManager.cancelAll(UpdateManager.class.getName());
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void LogoutCallback(boolean sign) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getCN() {
        // The class name is the tag given to this activity's requests in postAsyn.
        return this.getClass().getName();
    }

}
