/*
 * Second step of resetting a trade password: it shows the mobile number passed in, lets the user
 * request an SMS code and submit it, and on acceptance opens ForgetTradeNewPWDActivity. onCreate
 * takes the number from the intent or from saved state, then initView wires the clicks and starts
 * the code button's countdown. onClick sends the back icon to finish, the submit button to
 * getCheckMessageCode and the code button to getMobileMessage. Both requests read accountNo from
 * the launching intent and post asynchronously through OkHttpClientManager with a loading dialog.
 * The static UIApplication.sourceOrganizationNo goes with code requests and is kept across
 * recreation through the instance state bundle.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.GetCodeButton;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.core.OkHttpClientManager.Param;
import com.zl.mb.tools.core.OkHttpClientManager.ResultCallback;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

public class ForgetTradeCodePWDActivity extends BaseCommActivity implements OnClickListener {

    /**
     * Self reference for the anonymous callbacks, where this would mean the callback object.
     */
    private ForgetTradeCodePWDActivity ctx;
    private Button bt_traders;
    private GetCodeButton bt_traders_auth_code;
    private EditText et_traders_msg_code;
    private ImageView iv_back;
    private TextView tv_title, tv_edit, tv_traders_mobile;
    /**
     * mobile is only displayed; accountNo and messageCode are refilled from the intent and the
     * code field on every request, so the stored values are just the last ones sent.
     */
    private String mobile, accountNo, messageCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_traders_password_forget_code);

        // A fresh launch reads the number from the intent. A recreation reads it from the bundle
        // written by onSaveInstanceState, together with the static sourceOrganizationNo, which a
        // new process would not otherwise hold.
        if (savedInstanceState == null) {
            mobile = getIntent().getStringExtra("mobile");
        } else {
            mobile = savedInstanceState.getString("mobile");
            UIApplication.sourceOrganizationNo = savedInstanceState.getString("sourceOrganizationNo");
            LogTool.print("onCreate():mobile=" + savedInstanceState.getString("mobile"));
            LogTool.print("onCreate():sourceOrganizationNo=" + savedInstanceState.getString("sourceOrganizationNo"));
        }

        // initView must run after setContentView, because it looks up views, and after mobile is
        // set, because it displays the number.
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the same two keys that onCreate reads back; the static value is saved too because
        // statics do not survive the process being killed.
        savedInstanceState.putString("mobile", mobile);
        savedInstanceState.putString("sourceOrganizationNo", UIApplication.sourceOrganizationNo);
        LogTool.print("onSaveInstanceState:sourceOrganizationNo");
        super.onSaveInstanceState(savedInstanceState);
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设置交易密码");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        bt_traders = (Button) findViewById(R.id.bt_traders);
        bt_traders.setOnClickListener(this);
        et_traders_msg_code = (EditText) findViewById(R.id.et_traders_msg_code);
        bt_traders_auth_code = (GetCodeButton) findViewById(R.id.bt_traders_auth_code);
        bt_traders_auth_code.setOnClickListener(this);
        // The countdown starts as soon as the screen opens, with no request made from here; later
        // taps go to getMobileMessage, which restarts it only when the server accepts.
        bt_traders_auth_code.startCountDown();

        tv_traders_mobile = (TextView) findViewById(R.id.tv_traders_mobile);
        tv_traders_mobile.setText(mobile);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx);
                break;

            case R.id.bt_traders:
                getCheckMessageCode();
                break;
            case R.id.bt_traders_auth_code:
                getMobileMessage();
                break;
        }
    }

    /**
     * Asks the server to send a code for the intent's account, including sourceOrganizationNo. A
     * matching result code restarts the countdown. Any other code shows the server message,
     * calling reLogin first when it equals the logout tag. A null response or a transport error
     * shows a fixed toast instead.
     */
    private void getMobileMessage() {
        accountNo = getIntent().getStringExtra("accountNo");
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("accountNo", accountNo));
        params.add(new Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL010_01,
                new ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    }

                    @Override
                    public void onResponse(BaseResponse resp) {
                        if (resp == null) {
                            AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                        } else if (TextUtils.equals(resp.getResultCode(), "00000000")) {
                            bt_traders_auth_code.startCountDown();
                        } else {
                            if(resp.getResultCode().equals(UIApplication.LOGOUT_TAG)){
                                reLogin();
                            }
                            CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                        }
                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        pro.cancel();
                    }

                    @Override
                    public ProgressDialog onStart() {
                        // No loading dialog is made once the activity is finishing; the dialog
                        // returned here is the one onFinish cancels.
                        return ctx.isFinishing() ? null : new LoadingDialog(ctx);
                    }
                }, params, getCN());
    }

    /**
     * Submits the typed code as entered, with no local empty or length check, together with
     * accountNo; sourceOrganizationNo is not sent on this request.
     */
    private void getCheckMessageCode() {
        accountNo = getIntent().getStringExtra("accountNo");
        messageCode = et_traders_msg_code.getText().toString();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("accountNo", accountNo));
        params.add(new Param("messageCode", messageCode));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL010_1,
                new ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    }

                    @Override
                    public void onResponse(BaseResponse resp) {
                        if (resp == null) {
                            AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                        } else if (TextUtils.equals(resp.getResultCode(), "00000000")) {
                            // Result code CLOSE is set before leaving, so the screen that started
                            // this one receives CLOSE when this one finishes.
                            ctx.setResult(ForgetTradePWDActivity.CLOSE);
                            // Opens the new-password screen with slide animations and request code
                            // 1, after the result above is set.
                            ActivityJumpManager.gotoActivityForResult(ctx, ForgetTradeNewPWDActivity.class, true, null, R.anim.right_in, R.anim.right_out, 1);
                        } else {
                            // The logout check runs before the toast, so a logged-out user gets
                            // reLogin and still sees the server's message.
                            if(resp.getResultCode().equals(UIApplication.LOGOUT_TAG)){
                                reLogin();
                            }
                            CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                        }
                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        pro.cancel();
                    }

                    @Override
                    public ProgressDialog onStart() {
                        return ctx.isFinishing() ? null : new LoadingDialog(ctx);
                    }
                }, params, getCN());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
