/*
 * Second step of card binding: the user enters a six-digit code, which is posted to URL021.
 * accountno and mobile come from intent extras on a fresh start, or from saved state (along with
 * userInfo) after recreation. The resend button's countdown starts when the view is built, and
 * tapping the button posts to URL020 and restarts the countdown on success. After a successful
 * bind the screen updates the shared userInfo, sets CLOSE as its result so BoundBankCardActivity
 * closes, and opens the finish screen.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.response.BankCardResultResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.GetCodeButton;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.assist.StringTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

public class BoundBankCardAuthActivity extends BaseCommActivity implements View.OnClickListener
{
    private BoundBankCardAuthActivity ctx;
    private TextView tv_title, tv_edit, tv_bound_auth_phone;
    private ImageView iv_back;
    private EditText et_bound_auth;
    private GetCodeButton bt_bound_auth;
    private Button bt_bound_sure;
    private ProgressDialog pro;
    /**
     * Both values are kept across recreation by onSaveInstanceState and onCreate. mobile is shown
     * on screen and in the resend toast.
     */
    private String accountno, mobile;

    private String bindtype;

    /**
     * Extras are read only when there is no saved bundle. After recreation the values come from
     * the keys written by onSaveInstanceState. This must happen before initView, which displays
     * mobile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        //以防内存溢出时 基本信息被系统回收
        //onCreate 时被恢复
        if (savedInstanceState == null)
        {

            accountno = getIntent().getStringExtra("accountno");
            mobile = getIntent().getStringExtra("mobile");

        } else
        {
            accountno = savedInstanceState.getString("accountno");
            mobile = savedInstanceState.getString("mobile");
            UIApplication.userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
            LogTool.print("onCreate:accountno=" + accountno);
            LogTool.print("onCreate:mobile=" + mobile);
            LogTool.print("onCreate:userInfo");
        }


        ctx = this;
        setContentView(R.layout.act_bound_auth_bankcard);
        initView();
    }

    /**
     * Key names here must match those read in onCreate's recreation branch.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        //在内存溢出时 保存基本信息
        savedInstanceState.putString("accountno", accountno);
        savedInstanceState.putString("mobile", mobile);
        savedInstanceState.putSerializable("userInfo", UIApplication.userInfo);
        LogTool.print("onSaveInstanceState:accountno");
        LogTool.print("onSaveInstanceState:mobile");
        LogTool.print("onSaveInstanceState:userInfo");

        super.onSaveInstanceState(savedInstanceState);
    }

    public void initView()
    {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("\u7ed1\u5b9a\u94f6\u884c\u5361");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);
        et_bound_auth = (EditText) findViewById(R.id.et_bound_auth);

        // Both callbacks call checkEditTextGet. beforeTextChanged sees the old text and
        // onTextChanged, which runs after it, sees the new text, so the new length decides. For
        // example, typing the sixth digit is first checked against 5 characters (disable), then 6
        // (enable).
        et_bound_auth.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                checkEditTextGet(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                checkEditTextGet(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        bt_bound_auth = (GetCodeButton) findViewById(R.id.bt_bound_auth);
        bt_bound_auth.setOnClickListener(this);
        // The countdown starts as soon as the screen opens, before any tap on this button.
        bt_bound_auth.startCountDown();

        bt_bound_sure = (Button) findViewById(R.id.bt_bound_sure);
        bt_bound_sure.setOnClickListener(this);

        tv_bound_auth_phone = (TextView) findViewById(R.id.tv_bound_auth_phone);
        // Shows the full mobile number, while the resend toast masks it with
        // StringTool.coverPhoneNumber.
        tv_bound_auth_phone.setText("\u5df2\u53d1\u9001\u81f3\uff1a" + mobile);
    }

    /**
     * Enables confirm only for a length of exactly 6: "12345" disables it, "123456" enables it,
     * and 7 characters would disable it again. Before the first text change the button keeps
     * whatever state the layout gives it.
     */
    public void checkEditTextGet(String content)
    {
        if (content.length() == 6)
        {
            bt_bound_sure.setEnabled(true);
        } else
        {
            bt_bound_sure.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_bound_auth:
                getMobileCodeForBindAgain();
                break;
            case R.id.bt_bound_sure:
                // The untrimmed text is passed on, and toBind does not check the length again, so
                // the button's enabled state is the only gate.
                String code = et_bound_auth.getText().toString();
                toBind(code);
                break;
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx);
                break;
        }
    }

    /**
     * Posts an empty parameter list to URL020. Success restarts the countdown and shows the masked
     * number. Failure shows the server message, after reLogin for LOGOUT_TAG.
     */
    private void getMobileCodeForBindAgain()
    {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL020, new OkHttpClientManager.ResultCallback<BaseResponse>()
        {

            @Override
            public void onError(Request request, Exception e)
            {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");

            }

            @Override
            public void onResponse(BaseResponse resp)
            {
                if (resp == null)
                {
                    AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                } else if (!TextUtils.equals(resp.getResultCode(), "00000000"))
                {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG))
                    {
                        reLogin();
                    }
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                } else
                {

                    bt_bound_auth.startCountDown();
                    AssistTool.ToastManager.showNDebug(ctx,
                            "\u6b63\u5728\u5411" + StringTool.coverPhoneNumber(mobile) + "\u53d1\u9001\u9a8c\u8bc1\u7801\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\u3002");

                }
            }

            @Override
            public void onFinish(ProgressDialog pro)
            {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart()
            {
                if (!ctx.isFinishing())
                    return new LoadingDialog(ctx);
                return null;
            }
        }, params, getCN());


    }

    /**
     * Only the code is posted. On success userInfo gets accountTotal "1" and the response's
     * businessPwdStatus.
     */
    private void toBind(String mobileCode)
    {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("mobileCode", mobileCode));//mobileCode: 6位验证码
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL021, new OkHttpClientManager.ResultCallback<BankCardResultResp>()
        {

            @Override
            public void onError(Request request, Exception e)
            {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");

            }

            @Override
            public void onResponse(BankCardResultResp resp)
            {
                if (resp == null)
                {
                    AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                } else if (!TextUtils.equals(resp.getResultCode(), "00000000"))
                {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG))
                    {
                        reLogin();
                    }
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                } else
                {

                    UIApplication.userInfo.setAccountTotal("1");
                    String businessPwdStatus = resp.getBusinessPwdStatus();
                    UIApplication.userInfo.setBusinessPwd(businessPwdStatus);


                    // The result is set before the finish screen is launched, so
                    // BoundBankCardActivity receives CLOSE for request code 1 whenever this
                    // activity finishes.
                    setResult(BoundBankCardActivity.CLOSE);
                    ActivityJumpManager.gotoActivityForResult(ctx, BoundBankCardFinishActivity.class, true, null, R.anim.right_in, R.anim.right_out, 1);


                }
            }

            @Override
            public void onFinish(ProgressDialog pro)
            {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart()
            {
                if (!ctx.isFinishing())
                    return new LoadingDialog(ctx);
                return null;
            }
        }, params, getCN());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void LogoutCallback(boolean islogin)
    {
        super.LogoutCallback(islogin);
    }

    /**
     * Returns the fully qualified class name, which both postAsyn calls here pass as their final
     * argument.
     */
    @Override
    public String getCN()
    {
        return getClass().getName();
    }

}
