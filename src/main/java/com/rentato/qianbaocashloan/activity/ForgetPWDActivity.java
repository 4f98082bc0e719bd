/*
 * Resets the login password through a flow of phone number, image captcha and SMS code. Once the
 * phone field holds more than 10 characters the SMS button is enabled, and at exactly 13
 * characters the captcha row is shown and loaded. Once the password field holds more than 5
 * characters the submit button is enabled. A successful SMS request starts the button's countdown,
 * and when it ends the captcha is cleared and reloaded. A successful reset returns the typed phone
 * to the caller with result code 999 and closes the screen; both requests also send the static
 * sourceOrganizationNo, which is saved and restored across recreation.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.tools.MatchesTool;
import com.rentato.qianbaocashloan.view.GetCodeButton;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

public class ForgetPWDActivity extends BaseCommActivity implements View.OnClickListener {

	private ImageView			iv_back;
	private TextView			tv_title;
	private TextView			tv_edit;
	
	private RelativeLayout		ll_forget_img_code;
	private EditText			et_forget_img_code;
	private ImageView			iv_forget_img_code;

	private EditText			et_forget_phone;
	private EditText			et_forget_msg_code;
	private EditText			et_forget_newpwd;
	private GetCodeButton		bt_forget_auth_code;
	private Button				bt_forget;
	private ForgetPWDActivity	ctx;

	private String				mobile;
	private String				password;
	/**
	 * Result code given to setResult after a successful reset, together with the phone number as
	 * typed.
	 */
	private static final int	SET_MOBILE	= 999;
	private String				messageCode;
	private String				imageCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Restores the static sourceOrganizationNo after recreation, because both network requests
		// send it.
		if (savedInstanceState != null) {
			UIApplication.sourceOrganizationNo = savedInstanceState
					.getString("sourceOrganizationNo");
			LogTool.print("onCreate():sourceOrganizationNo="
					+ savedInstanceState.getString("sourceOrganizationNo"));
		}
		ctx = this;
		setContentView(R.layout.act_forget_pwd);
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saved under the same key that onCreate reads back.
		savedInstanceState.putString("sourceOrganizationNo",
				UIApplication.sourceOrganizationNo);
		LogTool.print("onSaveInstanceState():sourceOrganizationNo");
		super.onSaveInstanceState(savedInstanceState);
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置新密码");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);

		et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
		et_forget_msg_code = (EditText) findViewById(R.id.et_forget_msg_code);
		ll_forget_img_code = (RelativeLayout) findViewById(R.id.ll_forget_img_code);
		// The captcha row starts hidden; checkEditTextGet shows it once the phone field reaches 13
		// characters.
		ll_forget_img_code.setVisibility(View.GONE);
		et_forget_img_code = (EditText) findViewById(R.id.et_forget_img_code);
		iv_forget_img_code = (ImageView) findViewById(R.id.iv_forget_img_code);
		iv_forget_img_code.setOnClickListener(this);
		et_forget_newpwd = (EditText) findViewById(R.id.et_forget_newpwd);
		bt_forget_auth_code = (GetCodeButton) findViewById(R.id.bt_forget_auth_code);
		bt_forget_auth_code.setOnClickListener(this);
		// Each time the SMS countdown finishes, the old captcha answer is cleared and a fresh
		// image is fetched, so the next SMS request is sent with a new captcha.
		bt_forget_auth_code.setOnTimerListener(new GetCodeButton.TimerListener() {

			@Override
			public void onFinish() {
				et_forget_img_code.setText("");
				getImageCode();
			}
		});
		bt_forget = (Button) findViewById(R.id.bt_forget);
		bt_forget.setOnClickListener(this);
		// 手机号
		et_forget_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Button state and captcha visibility follow the length of the new text, with
				// spaces counted.
				checkEditTextGet(s.toString());
				FormatUtil.formatMobile(s, start, before, et_forget_phone);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// beforeTextChanged passes the text as it was before the edit, so the state
				// briefly follows the old length until onTextChanged runs.
				checkEditTextGet(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 登录密码
		et_forget_newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The submit button's state follows the new password length on every edit.
				checkEditTextLogin(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				checkEditTextLogin(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 更改按钮的状态
	 * 
	 * @param content
	 */
	public void checkEditTextGet(String content) {
		// Example: a 13-character value enables the SMS button and shows the captcha; deleting one
		// character leaves 12, which keeps the button enabled but hides the row and clears its
		// input; at 10 or fewer the button is disabled.
		if (content.length() > 10) {
			bt_forget_auth_code.setEnabled(true);
		} else {
			bt_forget_auth_code.setEnabled(false);
		}
		if (content.length() == 13) {
			ll_forget_img_code.setVisibility(View.VISIBLE);
			getImageCode();
		} else {
			et_forget_img_code.setText("");
			ll_forget_img_code.setVisibility(View.GONE);
		}
	}

	/**
	 * 更改按钮的状态
	 * 
	 * @param content
	 */
	public void checkEditTextLogin(String content) {
		// Only the length is checked here, and six or more characters enable submit; the
		// letter-and-digit rule is enforced on click by isLoginPassword.
		if (content.length() > 5) {
			bt_forget.setEnabled(true);
		} else {
			bt_forget.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				ActivityJumpManager.finish(ctx);
				break;
			case R.id.iv_forget_img_code:
				getImageCode();
				break;
			case R.id.bt_forget_auth_code:
				// Spaces are stripped first, so the formatted field is validated without them.
				if (MatchesTool.isMobile(et_forget_phone.getText().toString()
						.replaceAll(" ", "")) == false) {
					AssistTool.ToastManager.showNDebug(ctx,
							"请输入正确的手机号码");
					return;
				}
				// 获取验证码
				getMobileIsExistMessage();
				break;
			case R.id.bt_forget:
				// The password is checked on the client before the request is built;
				// getForgetLoginPassword reads it from the field again.
				password = et_forget_newpwd.getText().toString();
				// 验证密码规范
				if (MatchesTool.isLoginPassword(password) == false) {
					AssistTool.ToastManager.showNDebug(ctx,
							"密码必须是数字+字母，区分大小写");
					return;
				}
				// 网络加载重置
				getForgetLoginPassword();
				break;
			default:
				break;
		}
	}

	// 获取图片验证码
	private void getImageCode() {
		// The image URL carries the space-free mobile as its query parameter.
		mobile = et_forget_phone.getText().toString().replaceAll(" ", "");
		ImageLoaderUtil
				.getInstance()
				.imageLoader
				.displayImage(
						HttpUrl.getInstance().URL002 + "?mobile=" + mobile,
						iv_forget_img_code);
		// 清除缓存图片
		ImageLoaderUtil.getInstance().imageLoader.clearDiscCache();
		ImageLoaderUtil.getInstance().imageLoader.clearMemoryCache();
	}

	// 忘记登录密码（重置）
	private void getForgetLoginPassword() {
		// All values are read from the fields at send time, so edits made after earlier clicks are
		// included.
		mobile = et_forget_phone.getText().toString().replaceAll(" ", "");
		messageCode = et_forget_msg_code.getText().toString();
		password = et_forget_newpwd.getText().toString();
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new OkHttpClientManager.Param("mobile", mobile));
		params.add(new OkHttpClientManager.Param("messageCode", messageCode));
		params.add(new OkHttpClientManager.Param("password", password));
		params.add(new OkHttpClientManager.Param("sourceOrganizationNo",
				UIApplication.sourceOrganizationNo));
		OkHttpClientManager.ResultCallback<BaseResponse> callback = new OkHttpClientManager.ResultCallback<BaseResponse>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(BaseResponse resp) {
				if (resp == null) {
					AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					return;
				}
				// Any code other than "00000000" is treated as failure: the server message is
				// shown, and if the code equals LOGOUT_TAG, reLogin runs first.
				if (!TextUtils.equals(resp.getResultCode(),
						"00000000")) {
					if (resp.getResultCode()
							.equals(UIApplication.LOGOUT_TAG)) {
						reLogin();// 重新登录
					}
					CustomToastManager.showNDebug(ctx,
							resp.getResultMessage());
					return;
				}
				// The phone is returned as typed, spaces included, unlike the stripped value sent
				// to the server.
				Intent intent = new Intent();
				intent.putExtra("mobile", et_forget_phone.getText().toString());
				setResult(SET_MOBILE, intent);
				ActivityJumpManager.finish(ctx);
				AssistTool.ToastManager.showNDebug(ctx, "重置成功");
			}

			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				// No loading dialog is created once the activity is already finishing.
				return ctx.isFinishing() ? null : new LoadingDialog(ctx);
			}
		};
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL005, callback,
				params, getCN());
	}

	// 获取短信验证码
	private void getMobileIsExistMessage() {
		mobile = et_forget_phone.getText().toString().replaceAll(" ", "");
		imageCode = et_forget_img_code.getText().toString();
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new OkHttpClientManager.Param("mobile", mobile));
		params.add(new OkHttpClientManager.Param("imageCode", imageCode));
		params.add(new OkHttpClientManager.Param("sourceOrganizationNo",
				UIApplication.sourceOrganizationNo));
		OkHttpClientManager.ResultCallback<BaseResponse> callback = new OkHttpClientManager.ResultCallback<BaseResponse>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(BaseResponse resp) {
				if (resp == null) {
					AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					return;
				}
				if (!TextUtils.equals(resp.getResultCode(),
						"00000000")) {
					if (resp.getResultCode()
							.equals(UIApplication.LOGOUT_TAG)) {
						reLogin();// 重新登录
					}
					CustomToastManager.showNDebug(ctx,
							resp.getResultMessage());
					return;
				}
				// The countdown starts only after the server accepts the SMS request; when it
				// ends, the listener set in initView refreshes the captcha.
				bt_forget_auth_code.startCountDown();
			}

			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				return ctx.isFinishing() ? null : new LoadingDialog(ctx);
			}
		};
		// Uses a different endpoint from the reset request, with getCN's class name as the last
		// argument.
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL005_1, callback,
				params, getCN());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getCN() {
		// Returns the fully qualified class name, which both postAsyn calls in this class pass as
		// their last argument.
		return getClass().getName();
	}
}
