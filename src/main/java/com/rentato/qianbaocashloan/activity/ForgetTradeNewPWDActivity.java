/*
 * Final step of resetting a trade password: the user types a new password twice, and once both
 * match and pass MatchesTool.isPayPassword it is posted to the server. On acceptance the shared
 * UIApplication.userInfo is marked as having a trade password and the screen closes. The submit
 * button starts disabled, and a watcher on the confirmation field enables it only while that field
 * holds at least six characters. UIApplication.userInfo is static state that is saved into and
 * restored from the instance bundle, so it survives recreation.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.MatchesTool;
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

public class ForgetTradeNewPWDActivity extends BaseCommActivity implements OnClickListener {

    /**
     * Self reference for the anonymous listener and callbacks.
     */
    private ForgetTradeNewPWDActivity ctx;
    private Button bt_forget_newpwd;
    private ImageView iv_back;
    private TextView tv_title, tv_edit;
    private EditText et_forget_traders_new_pwd, et_forget_traders_again_pwd;
    /**
     * Both are refilled from the fields on each submit; businessPassword is read again in
     * getSavePassword.
     */
    private String newPwd, businessPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the shared user info before any request can run, since getSavePassword writes
        // to it on acceptance.
        if (savedInstanceState != null) {
            UIApplication.userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
            LogTool.print("onCreate():userInfo");
        }
        ctx = this;
        setContentView(R.layout.act_traders_password_pwd);
        initView();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("userInfo", UIApplication.userInfo);
        LogTool.print("onSaveInstanceState():userInfo");
        super.onSaveInstanceState(savedInstanceState);
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设置交易密码");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        bt_forget_newpwd = (Button) findViewById(R.id.bt_forget_newpwd);
        // Stays disabled until the watcher sees at least six characters in the confirmation field.
        bt_forget_newpwd.setEnabled(false);
        bt_forget_newpwd.setOnClickListener(this);
        et_forget_traders_new_pwd = (EditText) findViewById(R.id.et_forget_traders_new_pwd);
        et_forget_traders_again_pwd = (EditText) findViewById(R.id.et_forget_traders_again_pwd);

        // Only the confirmation field is watched, so the first field's length is not checked until
        // onClick compares the two.
        et_forget_traders_again_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length above 5 means 6 or more characters: typing the sixth character gives
                // length 6 and enables the button.
                bt_forget_newpwd.setEnabled(s.length() > 5);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Here s is the text before the edit, so this sees the old length, and
                // onTextChanged then sets the final state from the new text. For example, deleting
                // from 6 to 5 characters first leaves the button enabled, then disables it.
                bt_forget_newpwd.setEnabled(s.length() > 5);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx);
                break;

            case R.id.bt_forget_newpwd:
                newPwd = et_forget_traders_new_pwd.getText().toString();
                businessPassword = et_forget_traders_again_pwd.getText().toString();
                // Equality is checked first, then the password rule. Either failure clears both
                // fields, and clearing the confirmation field fires the watcher with length 0,
                // which disables the button again.
                if (businessPassword.equals(newPwd)) {
                    if (MatchesTool.isPayPassword(businessPassword)) {
                        getSavePassword();
                    } else {
                        AssistTool.ToastManager.showNDebug(ctx, "密码必须是6位，纯数字，非连续");
                        et_forget_traders_new_pwd.setText("");
                        et_forget_traders_again_pwd.setText("");
                    }
                } else {
                    AssistTool.ToastManager.showNDebug(ctx, "两次密码输入必须一致");
                    et_forget_traders_new_pwd.setText("");
                    et_forget_traders_again_pwd.setText("");
                }
                break;
        }
    }

    /**
     * Re-reads the confirmation field, which onClick just found equal to the first, and posts only
     * that value. A matching result code sets the business password flag on the shared user info
     * to "1" and finishes. Otherwise the server message is shown, with reLogin first when the code
     * equals the logout tag.
     */
    private void getSavePassword() {
        businessPassword = et_forget_traders_again_pwd.getText().toString();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("businessPassword", businessPassword));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL008,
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
                            UIApplication.userInfo.setBusinessPwd("1");
                            ActivityJumpManager.finish(ctx);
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
                        // No loading dialog is made once the activity is finishing; onFinish
                        // cancels the one returned here.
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
