/*
 * Drives phone-number registration: the user types a number, an image code and a password, asks
 * for an SMS code, then registers. A successful register call chains into a login call with the
 * same number and password, and a successful login chains into a user-info call. Each call is
 * started only from the previous response callback. Login stores the server cookies and a
 * logged-in flag in preferences and on UIApplication, and the user-info step stores the profile
 * there before closing the screen. The fields mobile, imageCode, messageCode and password are
 * rewritten from the inputs just before each request that sends them.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.CommInfo;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.response.LoginResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.tools.JsonUtil;
import com.rentato.qianbaocashloan.tools.MatchesTool;
import com.rentato.qianbaocashloan.view.GetCodeButton;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool.PreferenceManager;
import com.zl.mb.tools.assist.AssistTool.ToastManager;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.core.OkHttpClientManager.Param;
import com.zl.mb.tools.core.OkHttpClientManager.ResultCallback;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseCommActivity implements OnClickListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private static final int SET_MOBILE = 999;
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Holds this activity for use as a Context inside the anonymous listeners and request
     * callbacks.
     */
    private RegisterActivity ctx;

    private EditText et_register_phone;
    private EditText et_register_img_code;
    private ImageView iv_register_img_code;
    private RelativeLayout ll_register_img_code;
    private EditText et_register_msg_code;
    private EditText et_register_pwd;
    private GetCodeButton bt_register_auth_code;
    private Button bt_register;

    private CheckBox cb_register_agree;

    private String mobile;
    private String imageCode;
    private String messageCode;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_register);

        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("注册");
        TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setTextColor(getResources().getColor(R.color.color_text_red));
        tv_edit.setVisibility(View.GONE);

        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_msg_code = (EditText) findViewById(R.id.et_register_msg_code);
        et_register_img_code = (EditText) findViewById(R.id.et_register_img_code);
        iv_register_img_code = (ImageView) findViewById(R.id.iv_register_img_code);
        iv_register_img_code.setOnClickListener(this);
        ll_register_img_code = (RelativeLayout) findViewById(R.id.ll_register_img_code);
        // The image-code row starts hidden, and checkEditTextGet shows it once the phone field
        // reaches 13 characters.
        ll_register_img_code.setVisibility(View.GONE);
        et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
        bt_register_auth_code = (GetCodeButton) findViewById(R.id.bt_register_auth_code);
        bt_register_auth_code.setOnClickListener(this);
        // When the SMS countdown ends, the typed image code is cleared and a new image is fetched,
        // so the next SMS request needs a fresh image code.
        bt_register_auth_code.setOnTimerListener(new GetCodeButton.TimerListener() {

            @Override
            public void onFinish() {
                et_register_img_code.setText("");
                getImageCode();
            }
        });
        bt_register = (Button) findViewById(R.id.bt_register);
        bt_register.setOnClickListener(this);
        TextView tv_register_agree = (TextView) findViewById(R.id.tv_register_agree);
        tv_register_agree.setOnClickListener(this);
        cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
        // Keeps the register button enabled only while the agreement box is checked.
        cb_register_agree.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bt_register.setEnabled(isChecked);
            }
        });
        // The listener is attached first, so this call also enables the register button whenever
        // it changes the box's state.
        cb_register_agree.setChecked(true);

        // checkEditTextGet runs on the old text before each change and again on the new text, so
        // the final button and row state follow the new text. The edit is then passed on to
        // FormatUtil.formatMobile together with the field.
        et_register_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEditTextGet(s.toString());
                FormatUtil.formatMobile(s, start, before, et_register_phone);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                checkEditTextGet(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_register_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 检查手机号是否正确并切启用获取验证码
     */
    public void checkEditTextGet(String content) {
        // The length counts the raw field text including spaces, which the request methods strip
        // before sending. The SMS button is enabled from 11 characters up.
        bt_register_auth_code.setEnabled(content.length() > 10);

        // Exactly 13 characters shows the image-code row and loads a new image; for example, "138
        // 0013 8000" with two spaces has length 13. Any other length clears the typed image code
        // and hides the row, so typing a 14th character hides it again.
        if (content.length() == 13) {
            ll_register_img_code.setVisibility(View.VISIBLE);
            getImageCode();
        } else {
            et_register_img_code.setText("");
            ll_register_img_code.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case handles one of the views given this listener in initView.
        switch (v.getId()) {
        case R.id.iv_register_img_code:
            getImageCode();
            break;
        case R.id.bt_register_auth_code:
            // Spaces are removed before validation. An invalid number is reported and the field is
            // cleared, and through the text watcher this also disables the SMS button and hides
            // the image row.
            if (MatchesTool.isMobile(
                    et_register_phone.getText().toString().replaceAll(" ", ""))) {
                getMobileMessage();
            } else {
                CustomToastManager.showNDebug(ctx, "请输入正确的手机号码", 1000);
                et_register_phone.setText("");
            }
            break;
        case R.id.tv_register_agree:
            Bundle b = new Bundle();
            b.putString("title", "用户注册协议");
            b.putString("url", HttpUrl.getInstance().REGISTRATION_AGREEMENT);
            // Opens the agreement page with request code 1, passing its title and url in the
            // bundle.
            ActivityJumpManager.gotoActivityForResult(ctx, OtherWebActivity.class, false, b,
                    R.anim.right_in, R.anim.right_out, 1);
            break;
        case R.id.bt_register:
            password = et_register_pwd.getText().toString();
            // Only the password format is checked here, and the phone number and SMS code are sent
            // unchecked by getRegisterUser.
            if (MatchesTool.isLoginPassword(password)) {
                getRegisterUser();
            } else {
                CustomToastManager.showNDebug(ctx, "密码必须是数字+字母，区分大小写", 1000);
                et_register_pwd.setText("");
            }
            break;
        case R.id.iv_back:
            ActivityJumpManager.gotoActivity(ctx, LoginActivity.class, true, null, R.anim.right_in,
                    R.anim.right_out);
            break;
        }
        // Runs after the switch, so the base class also receives every click, including the ones
        // handled above.
        super.onClick(v);
    }

    private void getImageCode() {
        // The image URL carries the space-free phone number as a query parameter, so the image
        // requested depends on the number typed.
        mobile = et_register_phone.getText().toString().replaceAll(" ", "");
        ImageLoaderUtil.getInstance().imageLoader.displayImage(
                HttpUrl.getInstance().URL002 + "?mobile=" + mobile, iv_register_img_code);
        // Both caches are cleared after each request, so a later call with the same URL is not
        // answered from cache.
        ImageLoaderUtil.getInstance().imageLoader.clearDiscCache();
        ImageLoaderUtil.getInstance().imageLoader.clearMemoryCache();
    }

    /**
     * 获取短信验证码
     *
     */
    private void getMobileMessage() {
        // Sends the number, the typed image code and the source organization to request an SMS
        // code. A result code of "00000000" counts as success and starts the button countdown. Any
        // other code shows the server message, after first calling reLogin when the code equals
        // UIApplication.LOGOUT_TAG.
        mobile = et_register_phone.getText().toString().replaceAll(" ", "");
        imageCode = et_register_img_code.getText().toString();

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("mobile", mobile));
        params.add(new Param("imageCode", imageCode));
        params.add(new Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));

        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL003,
                new ResultCallback<BaseResponse>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    }

                    @Override
                    public void onResponse(BaseResponse resp) {
                        if (resp == null) {
                            ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                        } else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                            if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                                reLogin();
                            }
                            // 获取验证码失败时刷新图形验证码
                            et_register_img_code.setText("");
                            getImageCode();
                            CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                        } else {
                            bt_register_auth_code.startCountDown();
                        }
                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        pro.cancel();
                    }

                    @Override
                    public ProgressDialog onStart() {
                        // No loading dialog is created when the activity is already finishing.
                        return ctx.isFinishing() ? null : new LoadingDialog(ctx);
                    }
                },
                params, getCN());
    }

    /**
     * 用户登录
     *
     */
    private void getLogin(String mobile, String password) {
        // A malformed number is rejected with a toast, and no request is sent.
        if (!MatchesTool.isMobile(mobile)) {
            CustomToastManager.showNDebug(ctx, "请输入正确的手机号码");
            return;
        }

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("mobile", mobile));
        params.add(new Param("password", password));
        params.add(new Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
        // terminalNo and audience both carry the same push alias from CommInfo.
        params.add(new Param("terminalNo", CommInfo.getInstance().getJPUSH_ALIAS()));// 推送
        params.add(new Param("normal", "01"));// 推送
        params.add(new Param("audience", CommInfo.getInstance().getJPUSH_ALIAS()));// 推送

        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL001,
                new ResultCallback<LoginResp>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    }

                    @Override
                    public void onResponse(LoginResp resp) {
                        if (resp == null) {
                            ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                        } else if (resp.getResultCode().equals("00000000")) {
                            // On success, the cookies for UIApplication.DOMAIN are taken from the
                            // HTTP client and saved as JSON in the LOGIN preferences along with
                            // the logged-in flag. UIApplication.isLogin is also set before the
                            // user-info request starts.
                            UIApplication.cookieList = OkHttpClientManager.getInstance()
                                    .getHttpCookies(URI.create(UIApplication.DOMAIN));
                            PreferenceManager pm = new PreferenceManager(ctx, SPComm.LOGIN);
                            pm.savePreferenceBoolean(SPComm.LOGIN_INFO_ISLOGIN, true);
                            pm.savePreferenceString(SPComm.LOGIN_COOKIE,
                                    JsonUtil.toJson(UIApplication.cookieList)); // 保存Cookie
                            UIApplication.isLogin = true;
                            // 获取用户信息
                            getUserInfo();
                        } else {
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
                },
                params, getCN());
    }

    /**
     * 获取用户信息
     *
     */
    private void getUserInfo() {
        List<Param> params = new ArrayList<Param>();
        // Posts moduleFlag "1". On success, it keeps the response as UIApplication.userInfo and
        // closes this screen. The request tag is the class name, the same value getCN returns.
        params.add(new Param("moduleFlag", "1"));

        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL033, new ResultCallback<UserInfo>() {

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(UserInfo resp) {
                if (resp == null) {
                    ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                } else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    // reLogin runs only when the code matches the logout tag, but the server
                    // message is shown for every failure code.
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                        reLogin();
                    }
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                } else {
                    UIApplication.userInfo = resp;
                    ToastManager.showNDebug(ctx, "已登录");

                    ActivityJumpManager.finish(ctx);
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
        }, params, getClass().getName());
    }

    /**
     * 注册
     *
     */
    private void getRegisterUser() {
        // Reads the inputs again at send time. The password was already read in onClick moments
        // before and is read once more here.
        mobile = et_register_phone.getText().toString().replaceAll(" ", "");
        messageCode = et_register_msg_code.getText().toString();
        password = et_register_pwd.getText().toString();

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("mobile", mobile));
        params.add(new Param("messageCode", messageCode));
        params.add(new Param("password", password));
        params.add(new Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));

        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL004,
                new ResultCallback<BaseResponse>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    }

                    @Override
                    public void onResponse(BaseResponse resp) {
                        if (resp == null) {
                            ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                        } else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                            if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                                reLogin();
                            }
                            CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                        } else {
                            // 注册成功，直接根据手机号和密码登录
                            getLogin(mobile, password);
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
                },
                params, getCN());
    }

    @Override
    public String getCN() {
        // Returns the fully qualified class name, which is used as the tag for the requests
        // started on this screen.
        return getClass().getName();
    }
}
