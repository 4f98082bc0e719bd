/*
 * Gives the app's fragment-hosting activities the same base as the plain one: each registers with
 * the screen manager, gets a styled action bar when the theme has one, and watches the home key
 * while started. A shared stamp in MyApp.currentTime times the app's absence, set by onStop and
 * home presses, cleared by onPause, and checked by onResume, which calls the logout listener once
 * more than 60,000 ms have passed. Taps coming 300 ms or less after the last accepted tap-down are
 * dropped in dispatchTouchEvent, and taps no view handles hide the keyboard. reLogin and
 * removeCookie reset login state and cookies, and getCN, supplied by subclasses, tags the requests
 * cancelled on destroy.
 */
package com.rentato.qianbaocashloan.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.activity.HomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.zl.mb.application.MyApp;
import com.zl.mb.listener.HomeListener;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener
{
    public static final int LOGOUT_CALLBACK_TAG = 999;
    /**
     * Keyboard service obtained in onCreate; onTouchEvent depends on it, so it is null before
     * onCreate runs.
     */
    private InputMethodManager manager;
    /**
     * Set only by setTranslucentStatus from the tint manager's config; 0 before that call.
     */
    private int statusBarHeight;
    // 记录上次点击时间
    public long lastClickTime = 0;

    /**
     * Lives from onCreate; startWatch in onStart and stopWatch in onStop bound the time home
     * presses are reported.
     */
    private HomeListener homeWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this activity with the package's screen manager on every creation, before the
        // UI setup.
        ActivityManager.getScreenManager().pushActivity(this);
        ActionBar actionbar = getActionBar();
        // Null when the theme has no action bar, in which case colour and up-arrow settings are
        // skipped.
        if (null != actionbar) {
            actionbar.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.color_btn_bg_red)));
            actionbar.setDisplayHomeAsUpEnabled(true); // 设置返回箭头可点击
            actionbar.setHomeButtonEnabled(true);// invalidate(); 让标题显示出来
            actionbar.setDisplayShowHomeEnabled(false);// 不显示home图标
        }
        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        homeWatcher = new HomeListener(getApplicationContext());
        // A short or long home press writes the current time into the shared stamp, the same thing
        // onStop does, so onResume can later judge the time away.
        homeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener()
        {

            @Override
            public void onHomePressed()
            {
                LogTool.d("onHomePressed", "单击HOME键！");
                MyApp.getInstance().currentTime = System.currentTimeMillis();
            }

            @Override
            public void onHomeLongPressed()
            {
                LogTool.d("onHomeLongPressed", "长按Home键！");
                MyApp.getInstance().currentTime = System.currentTimeMillis();

            }

        });

    }

    @SuppressLint("ResourceAsColor") @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus()
    {
        // FLAG_TRANSLUCENT_STATUS is only added on KitKat and later; the tint manager steps run on
        // every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);// 通知栏所需颜色
        // Keeps the status bar height from the tint manager's config.
        statusBarHeight = tintManager.getConfig().getStatusBarHeight();
    }

    /**
     * 当Activity被销毁的时候才执行
     * 如果用户主动按back销毁，则不执行
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        Log.i("HELLO", "HELLO：当Activity被销毁的时候，不是用户主动按back销毁，例如按了home键");
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("username", "initphp");
    }

    /**
     * 执行存储恢复
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        // The system calls onRestoreInstanceState() after onStart() if there is a saved state to restore,
        // you donot need to check whether the bundle is null:
        // if the bundle is null, onRestoreInstanceState() is not called.
        Log.i("HELLO", "HELLO:如果应用进程被系统咔嚓，则再次打开应用的时候会进入");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    protected void onResume()
    {
        MobclickAgent.onResume(this);

        // Non-zero stamp means a stop or home press with no pause after it; a gap over 60,000 ms
        // fires the listener. Example: stamp 500,000, now 575,000 gives 75,000 > 60,000 and
        // onLogout runs; now 540,000 gives 40,000 and the stamp is reset.
        long now = System.currentTimeMillis();
        if (MyApp.getInstance().currentTime != 0
                && now - MyApp.getInstance().currentTime > 1 * 60 * 1000) {

            // With no listener set, a timeout only logs. This branch keeps the stamp, which stays
            // until the next pause sets it to 0.
            if (mListener != null) {
                mListener.onLogout();
            }
            LogTool.d("timeout", "您已有10分钟未进行任何操作，系统判定超时！");

        } else {
            // 0 is the value the check above reads as nothing to time.
            MyApp.getInstance().currentTime = 0;// 给一个固定值
        }

        super.onResume();
    }

    protected void onPause()
    {
        MobclickAgent.onPause(this);
        // Moving to another screen of the app pauses this one first, so clearing here drops a
        // stop stamp taken while the app stayed in use; only time away from the app is timed.
        MyApp.getInstance().currentTime = 0;
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        // 开启监听器
        homeWatcher.startWatch();
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        LogTool.d("onStop", "onStop!");
        // The stamp is set on every stop; it stands only until a screen of the app pauses, so
        // it times the app's stay in the background.
        MyApp.getInstance().currentTime = System.currentTimeMillis();
        homeWatcher.stopWatch();
        super.onStop();
    }

    /**
     * One listener at a time; a later setOnLogoutState call replaces it, and null makes a timeout
     * only log.
     */
    private OnLogoutState mListener;

    /**
     * Called from onResume when the idle gap is over the limit.
     */
    public interface OnLogoutState
    {
        public void onLogout();
    }

    public void setOnLogoutState(OnLogoutState listener)
    {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches no view consumed arrive at the activity's onTouchEvent, so a tap on empty
        // space drops the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Without a focused view holding a window token there is nothing to hide and
            // inputComplete is skipped.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Subclass hook run after the keyboard is asked to hide.
                inputComplete();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 输入完成回调
     */
    public void inputComplete()
    {

    }

    @Override
    public void onDestroy()
    {
        System.gc();
        // Cancels the OkHttp helper's requests filed under this screen's getCN tag before
        // super.onDestroy.
        OkHttpClientManager.cancelAll(getCN());
        super.onDestroy();
    }

    /**
     * 判断是否快速双击操作
     *
     * @return
     */
    public boolean isFastDoubleClick()
    {
        // The gap to the last accepted tap-down decides: 0 to 300 ms is a double click and keeps
        // the old stamp, anything else is accepted and stamps now. Example: accepted at 2,000, a
        // tap at 2,250 is rejected, one at 2,350 is accepted and the stamp becomes 2,350. A
        // negative gap, such as after a clock change, counts as accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= 0 && timeD <= 300) { // 毫秒
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    /**
     * 防止双击
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A rejected down returns true, so it never reaches the views or onTouchEvent; other
        // actions of the gesture are not filtered.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * 获取类名
     *
     * @return
     */
    public abstract String getCN();

    /**
     * Puts each field the bean's own class declares, static and private ones included, into a map
     * under its name; inherited fields are not read. setAccessible allows reading private values,
     * a null bean throws NullPointerException, and HashMap order does not follow the declaration.
     */
    public static Map<String, Object> convertBeanToMap(Object bean) throws IllegalArgumentException,
            IllegalAccessException
    {

        Field[] fields = bean.getClass().getDeclaredFields();
        Map<String, Object> data = new HashMap<String, Object>();

        for (Field field : fields) {
            field.setAccessible(true);
            data.put(field.getName(), field.get(bean));
        }

        return data;
    }

    /**
     * Does nothing unless a login is recorded; otherwise clears the flag, user and location state,
     * saves the flag, runs removeCookie, then starts HomeActivity with CLEAR_TOP so screens above
     * it in the task are closed.
     */
    public void reLogin() {
        LogTool.e("relogin", "登录超时！！！！");
        if (UIApplication.isLogin) {
            UIApplication.isLogin = false;
            UIApplication.userInfo = null;
            UIApplication.isLocateSuccess = false;
            AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(
                    BaseFragmentActivity.this,
                    SPComm.LOGIN);
            pm.savePreferenceBoolean(
                    SPComm.LOGIN_INFO_ISLOGIN, UIApplication.isLogin);
            removeCookie();
            ActivityJumpManager.gotoActivity(this, HomeActivity.class,
                    false, null, Intent.FLAG_ACTIVITY_CLEAR_TOP, R.anim.right_in, R.anim.right_out);
        }
    }

    /**
     * Needs a parent activity declared for this one. A parent in another task gets a rebuilt back
     * stack; otherwise CLEAR_TOP returns to the existing parent and closes the screens above it.
     */
    @SuppressLint("NewApi")
    public void backToMain() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    /**
     * Resets the login flag in memory and in the LOGIN preferences, empties MyApp's cookie string,
     * cancels this screen's requests, destroys the OkHttp helper's session and removes the WebView
     * cookies, which sync then writes out.
     */
    public void removeCookie() {
        UIApplication.isLogin = false;
        AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(BaseFragmentActivity.this,
                SPComm.LOGIN);
        pm.savePreferenceBoolean(
                SPComm.LOGIN_INFO_ISLOGIN, UIApplication.isLogin);
        MyApp.getInstance().cookie = "";
        OkHttpClientManager.cancelAll(getCN());
        OkHttpClientManager.destroySession();
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 退出登录回调
     *
     * @param islogin
     */
    public void LogoutCallback(boolean islogin)
    {
    }

    // 当需要共用同一个监听器而在同一个页面 时，需要重写该方法，区分
    @Override
    public void onClick(View v)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On the back key the activity finishes through ActivityJumpManager with the right-slide
        // animations, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJumpManager.finish(BaseFragmentActivity.this, R.anim.right_in, R.anim.right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

}
