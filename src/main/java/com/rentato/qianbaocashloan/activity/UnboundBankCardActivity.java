/*
 * Shows one bound bank card and lets the user unbind it. The card's number, type, bank name and
 * logo path come from the launching Intent on a fresh start, or from the saved Bundle after
 * recreation. initView then copies them into the views. Tapping the unbind button checks whether a
 * trade password is set. If it is, a PayPasswordDialog opens, and its OnDialogCancel callback is
 * what calls toUnbind. If not, the user is sent to ForgetTradePWDActivity. toUnbind posts the card
 * number to URL023, closes the screen on result code "00000000", and calls reLogin when the code
 * equals UIApplication.LOGOUT_TAG.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.PayPasswordDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 解绑银行卡页面
 */
public class UnboundBankCardActivity extends BaseCommActivity implements
        View.OnClickListener {

    /**
     * Holds this activity so the anonymous dialog and HTTP callbacks, and the static
     * ActivityJumpManager calls, can all refer to it.
     */
    private UnboundBankCardActivity ctx;
    private ImageView iv_back;
    private TextView tv_edit, tv_title;
    private Button bt_login_pwd;

    private TextView tv_name, tv_type, tv_number;
    /**
     * Screen width in pixels, read from the default display in onCreate.
     */
    private int width;
    private ImageView iv_card_logo;
    private String bankSmallLogo;//银行logo
    private String accountNo;//银行卡卡号
    private String accountType;//银行卡类型
    private String bankName;//开户行名


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The four card fields must be filled before initView runs, because initView writes them
        // straight into the views. The Bundle keys here must stay identical to the ones written in
        // onSaveInstanceState.
        super.onCreate(savedInstanceState);
        ctx = this;
        // 恢复初始数据
        if (savedInstanceState == null) {
            accountNo = getIntent().getStringExtra("accountNo");
            accountType = getIntent().getStringExtra("accountType");
            bankName = getIntent().getStringExtra("bankName");
            bankSmallLogo = getIntent().getStringExtra("bankSmallLogo");

        } else {
            accountNo = savedInstanceState.getString("accountNo");
            accountType = savedInstanceState.getString("accountType");
            bankName = savedInstanceState.getString("bankName");
            bankSmallLogo = savedInstanceState.getString("bankSmallLogo");
            LogTool.print("onCreate():accountNo=" + accountNo);
            LogTool.print("onCreate():accountType=" + accountType);
            LogTool.print("onCreate():bankName=" + bankName);
            LogTool.print("onCreate():bankSmallLogo=" + bankSmallLogo);
        }
        // The layout has to be set before initView, or every findViewById there would return null.
        setContentView(R.layout.act_unbound_bankcard);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();

        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存数据
        outState.putString("accountNo", accountNo);
        // Writes the same four keys that onCreate reads back when the activity is recreated. The
        // log lines print only the key names, not the values.
        outState.putString("accountType", accountType);
        outState.putString("bankName", bankName);
        outState.putString("bankSmallLogo", bankSmallLogo);
        LogTool.print("onSaveInstanceState():accountNo" );
        LogTool.print("onSaveInstanceState():accountType" );
        LogTool.print("onSaveInstanceState():bankName" );
        LogTool.print("onSaveInstanceState():bankSmallLogo" );
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the title bar with only the title text visible, then fills the bank name, type label,
     * card number and logo from the fields set in onCreate.
     */
    private void initView()
    {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("银行卡");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_edit = (TextView) findViewById(R.id.tv_edit);
        //只显示title的文字
        tv_edit.setVisibility(View.GONE);
        ImageView iv_more_arrow = (ImageView) findViewById(R.id.iv_more_arrow);
        iv_more_arrow.setVisibility(View.GONE);

        bt_login_pwd = (Button) findViewById(R.id.bt_login_pwd);
        bt_login_pwd.setOnClickListener(this);
        tv_name  = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(bankName);
        tv_type = (TextView ) findViewById(R.id.tv_type);
        // Only the "DC" type gets a label here, so any other type keeps whatever text the layout
        // defines for tv_type.
        if (accountType.equals("DC")){
            tv_type.setText("借记卡");
        }
        tv_number = (TextView) findViewById(R.id.tv_number);
        //默认格式化卡号
        tv_number.setText(FormatUtil.formatBankno(accountNo));
        iv_card_logo = (ImageView) findViewById(R.id.iv_card_logo);
        // The logo loads only when a path is present. The full URL is UIApplication.IMAGE_SERVER
        // followed directly by bankSmallLogo.
        if (!TextUtils.isEmpty(bankSmallLogo)){
            ImageLoaderUtil.getInstance().imageLoader.displayImage(UIApplication.IMAGE_SERVER+bankSmallLogo, iv_card_logo, ImageLoaderUtil.getInstance().displayImageOptions,
                    ImageLoaderUtil.getInstance().animateFirstListener);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back://返回按钮
                ActivityJumpManager.finish(ctx);
                break;
            case R.id.bt_login_pwd://解绑
                // TextUtils.equals treats null as unequal to "1", so a missing value also takes
                // the "not set" branch.
                if (TextUtils.equals("1", UIApplication.userInfo.getBusinessPwd())) {
                    //1:已设置交易密码
                    PayPasswordDialog dialog = new PayPasswordDialog(ctx);
                    dialog.show();
                    // The listener is attached after show(). The unbind request is sent only from
                    // this callback, never directly from the button.
                    dialog.setOnDialogCancel(new PayPasswordDialog.OnDialogCancel() {
                        @Override
                        public void onCancel() {
                            // Passes the card number captured in onCreate, which is the only
                            // parameter toUnbind sends.
                            toUnbind(accountNo);
                        }
                    });
                }
                else {
                    //未设置
                    CustomToastManager.showNDebug(ctx,"请先设置交易密码");
                    ActivityJumpManager.gotoActivity(ctx, ForgetTradePWDActivity.class, false,
                            R.anim.right_in, R.anim.right_out);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen with the slide animations, and the event is then still
        // handed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void LogoutCallback(boolean islogin) {
        // Closes this screen whenever the callback reports the user as not logged in.
        if (!islogin) {
            ActivityJumpManager.finish(ctx);
        }
    }

    /**
     * 解除绑定
     * @param accountNo 银行卡号
     */
    private void toUnbind(String accountNo) {

        // Builds a single form parameter, accountNo, and posts it asynchronously. The callback
        // order is onStart to create a progress dialog, then onResponse or onError, then onFinish
        // to cancel that dialog.
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("accountNo", accountNo));
        OkHttpClientManager.postAsyn(
                HttpUrl.getInstance().URL023,
                new OkHttpClientManager.ResultCallback<BaseResponse>() {


                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");

                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        // Cancels the progress dialog returned by onStart once the request ends.
                        pro.cancel();
                    }

                    @Override
                    public ProgressDialog onStart() {
                        // No dialog is created while the activity is finishing, so nothing is
                        // shown on a window that is going away.
                        return ctx.isFinishing() ? null : new LoadingDialog(
                                ctx);
                    }

                    @Override
                    public void onResponse(BaseResponse resp) {
                        // A null response is reported with the same timeout message as a network
                        // error.
                        if (resp == null) {
                            AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                            return;
                        }
                        // Only the exact code "00000000" counts as success. On success the screen
                        // closes, with no message shown.
                        if (TextUtils.equals(resp.getResultCode(),
                                "00000000")) {
                           //解绑成功
                            ActivityJumpManager.finish(ctx);
                        }
                        else {
                            //非正常返回结果
                            // 判断是否是session过期
                            if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                                // After reLogin, execution continues, so the server's result
                                // message is still shown as a toast.
                                reLogin();
                            }
                            CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                        }
                    }

                }, params, getCN());

    }

    @Override
    public String getCN() {

        // Returns the fully qualified class name, which toUnbind passes as the last argument of
        // every postAsyn call.
        return getClass().getName();
    }
}
