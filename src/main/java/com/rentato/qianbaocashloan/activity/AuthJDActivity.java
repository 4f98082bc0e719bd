package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.CommInfo;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.response.AuthItemListResp;
import com.rentato.qianbaocashloan.tools.CommUtils;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.ValidateCodeDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title		: AuthJDActivity.java</p>
 * <p>Description	: 个人资信-> 运营商认证</p>
 */
public class AuthJDActivity extends BaseCommActivity implements View.OnClickListener {
	private AuthJDActivity ctx;
	private TextView tv_title, tv_edit, tv_jd_name, tv_jd_pwd, tv_jd_forget;
	private ImageView iv_back, iv_jd_logo;
	private Button bt_operator_auth, bt_jd_auth;
	private LinearLayout lly_jd;
	private EditText et_jd_name, et_jd_pwd;
	private String authType, processCode;
	private final static int RESULT_AUTH = 101;
	private ValidateCodeDialog dialog;// 验证码输入框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both static fields are restored here because every request sends sourceOrganizationNo
		// and initView reads authType-dependent user data.
		if (null != savedInstanceState) {
			UIApplication.userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
			UIApplication.sourceOrganizationNo = savedInstanceState.getString("sourceOrganizationNo");
			LogTool.print("onCreate() : userInfo");
			LogTool.print("onCreate() : sourceOrganizationNo=" + savedInstanceState.getString("sourceOrganizationNo"));
		}
		ctx = this;
		setContentView(R.layout.act_score_jd_auth);
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("userInfo", UIApplication.userInfo);
		outState.putString("sourceOrganizationNo", UIApplication.sourceOrganizationNo);
		LogTool.print("onSaveInstanceState() : userInfo");
		LogTool.print("onSaveInstanceState() : sourceOrganizationNo");
		super.onSaveInstanceState(outState);
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);

		// The intent must carry authType, since equals is called on it below. Any value other than
		// "01" or "11" leaves the layout defaults and sends no account fields.
		authType = getIntent().getStringExtra("authType");// 01运营商 11京东

		bt_jd_auth = (Button) findViewById(R.id.bt_jd_auth);
		bt_jd_auth.setOnClickListener(this);
		bt_operator_auth = (Button) findViewById(R.id.bt_operator_auth);
		bt_operator_auth.setOnClickListener(this);

		iv_jd_logo = (ImageView) findViewById(R.id.iv_jd_logo);
		tv_jd_name = (TextView) findViewById(R.id.tv_jd_name);
		tv_jd_pwd = (TextView) findViewById(R.id.tv_jd_pwd);

		tv_jd_forget = (TextView) findViewById(R.id.tv_jd_forget);
		tv_jd_forget.setOnClickListener(this);

		lly_jd = (LinearLayout) findViewById(R.id.lly_jd);
		et_jd_name = (EditText) findViewById(R.id.et_jd_name);
		et_jd_pwd = (EditText) findViewById(R.id.et_jd_pwd);
		// The carrier submit button is enabled only with 6 or more password characters.
		// onTextChanged runs last with the new text, so its result is what stays.
		et_jd_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bt_operator_auth.setEnabled(s.length() > 5 ? true : false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				bt_operator_auth.setEnabled(s.length() > 5 ? true : false);
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		if (authType.equals("01")) {
			tv_title.setText("运营商认证");
			iv_jd_logo.setBackgroundResource(R.drawable.score_operator_logo);
			tv_jd_name.setText("手机号码：");
			et_jd_name.setHint("本人实名认证的手机号");
			et_jd_pwd.setHint("上述手机号的服务密码");
			tv_jd_pwd.setText("服务密码：");
			lly_jd.setVisibility(View.VISIBLE);
			bt_jd_auth.setVisibility(View.GONE);
		} else if (authType.equals("11")) {
			tv_title.setText("京东认证");
			iv_jd_logo.setBackgroundResource(R.drawable.score_jd_auth_logo);
			tv_jd_name.setText("京东账号：");
			tv_jd_pwd.setText("京东密码：");
			et_jd_name.setHint("本人常用");
			et_jd_pwd.setHint("");
			lly_jd.setVisibility(View.GONE);
			bt_jd_auth.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityJumpManager.finish(ctx);
			break;
		case R.id.bt_operator_auth:
			// The first submission carries no code, process code or query password. Later steps
			// call back in with what a dialog collected.
			getAuthentication(null, null, null);
			break;
		case R.id.bt_jd_auth:
			getAuthentication(null, null, null);
			break;
		}
	}

	// 认证中心 -> 运营商认证、京东认证
	private void getAuthentication(final String vCode, final String pCode, final String queryPwd) {
		// The same two inputs go under different parameter names per mode. Mode "11" also sends
		// the mobile from the stored user info.
		final String mobile = et_jd_name.getText().toString();
		String mobilePW = et_jd_pwd.getText().toString();
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		if (authType.equals("01")) {
			params.add(new OkHttpClientManager.Param("mobile", mobile));
			params.add(new OkHttpClientManager.Param("mobilePW", mobilePW));
		} else if (authType.equals("11")) {
			params.add(new OkHttpClientManager.Param("accountNo", mobile));
			params.add(new OkHttpClientManager.Param("accountPW", mobilePW));
			params.add(new OkHttpClientManager.Param("mobile", UIApplication.userInfo.getMobile())); // 京东需要用实名认证手机号发聩
		}

		params.add(new OkHttpClientManager.Param("authType", authType));
		params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
		// Step parameters are added only when non-empty, so a first call carries just the account
		// fields.
		if (!TextUtils.isEmpty(queryPwd)) {
			params.add(new OkHttpClientManager.Param("queryPwd", queryPwd));
		}

		if (!TextUtils.isEmpty(pCode)) {
			params.add(new OkHttpClientManager.Param("processCode", pCode));
		}
		if (!TextUtils.isEmpty(vCode)) {
			params.add(new OkHttpClientManager.Param("validateCode", vCode));
		}
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL011_2, new OkHttpClientManager.ResultCallback<AuthItemListResp>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(AuthItemListResp resp) {
				if (null == resp) {
					AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					return;
				}
				// Kept in a field so each dialog callback re-sends the latest process code the
				// server returned.
				processCode = resp.getProcessCode();
				if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
					if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) // 重新登录
					{
						reLogin();
					} else if (TextUtils.equals(processCode, "0001") || TextUtils.equals(processCode, "0002") || TextUtils.equals(processCode, "0004") || TextUtils.equals(processCode, "0005")) {// 0001,0002,0004,0005
						final ValidateCodeDialog dialog = dialogCode("验证码已发送至您的手机",
								null, "请输入短信验证码");
						dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
						dialog.setOnDialogConnectClickListener(new ValidateCodeDialog.OnDialogConnectClickListener() {
							@Override
							public void onSure(View v, String editValue) {
								getAuthentication(editValue, processCode, null);
							}
						});
					} else if (TextUtils.equals(processCode, "0017") || TextUtils.equals(processCode, "0018")) {// 0017,0018
						// When the typed number equals the stored mobile, the message is prepared
						// through CommUtils.sendSMS. Otherwise the dialog text tells the user to
						// send it themselves.
						if (TextUtils.equals(CommInfo.getInstance().getMOBILE(), mobile)) {//如果用户输入的手机号与实名认证手机号一致
							final ValidateCodeDialog dialog = dialogCode("请输入短信验证码", null, "请输入短信验证码");
							dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
							dialog.setOnDialogConnectClickListener(new ValidateCodeDialog.OnDialogConnectClickListener() {
								@Override
								public void onSure(View v, String editValue) {
									getAuthentication(editValue, processCode, null);
								}
							});
							/** 短信通知*/
							CommUtils.sendSMS(ctx, "10001", "CXXD");

						} else {
							final ValidateCodeDialog dialog = dialogCode("请输入短信验证码", "用认证的手机号发送CXXD至10001，发送成功后，将您收到的短信验证码填写到下方输入框内。", "请输入短信验证码");
							dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
							dialog.setOnDialogConnectClickListener(new ValidateCodeDialog.OnDialogConnectClickListener() {

								@Override
								public void onSure(View v, String editValue) {
									getAuthentication(editValue, processCode, null);
								}
							});
						}
					} else if (TextUtils.equals(processCode, "0022") || TextUtils.equals(processCode, "0023")) {// 0022,0023
						// These codes ask for a query password, sent as queryPwd instead of
						// validateCode.
						final ValidateCodeDialog dialog = dialogCode(
								"请输入查询密码",
								null, "请输入查询密码");
						dialog.setOnDialogConnectClickListener(new ValidateCodeDialog.OnDialogConnectClickListener() {

							@Override
							public void onSure(View v, String editValue) {
								getAuthentication(null, processCode, editValue);
							}
						});
					} else {
						// Any other failing process code only shows the server message and ends
						// the flow.
						CustomToastManager.showNDebug(ctx, resp.getResultMessage());
					}
				} else {
					// A success result finishes the screen only with process code "0008". Any
					// other code leaves it open with no message.
					if (TextUtils.equals(processCode, "0008")) {// 0008
						Intent intent = new Intent();
						intent.putExtra("authResult", resp.getResultCode());
						setResult(RESULT_AUTH, intent);
						CustomToastManager.showNDebug(ctx, "认证成功");
						ActivityJumpManager.finish(ctx);
					}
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

	/**
	 * 发送验证码 输入对话框
	 * @param title 标题
	 * @param sComment 提示
	 * @param tips 编辑框提示
	 */
	public ValidateCodeDialog dialogCode(String title, String sComment, String tips) {
		// Only one input dialog exists at a time, so a still-showing one is cancelled before the
		// next step's dialog replaces it in the field.
		if (null != dialog && dialog.isShowing()) {
			dialog.cancel();
		}
		// Shown immediately; callers attach their listener afterwards, which is fine because it
		// only fires on user input.
		dialog = new ValidateCodeDialog(ctx, R.style.myStyle, title, sComment, tips);
		dialog.show();
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getCN() {
		return getClass().getName();
	}

}
