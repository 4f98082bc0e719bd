/*
 * Runs the login screen, where a user signs in with a phone number plus either a password or an
 * SMS code. Text watchers on the inputs enable the buttons. Once the phone field reaches 13
 * characters they also show an image captcha, which is sent with the SMS-code request. A
 * successful SMS request starts the button's countdown. wayFlag is shared by onClick, getLogin and
 * onActivityResult; it picks which input row is shown and which fields the login post carries. A
 * successful login stores cookies and the login flag, then requests user info, and the screen
 * closes only when that second request succeeds.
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
import android.widget.LinearLayout;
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
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * @todo 登陆页面
 */
public class LoginActivity extends BaseCommActivity {
	/**
	 * Holds this activity so the anonymous listeners and HTTP callbacks can pass it as a Context
	 * and check isFinishing on it.
	 */
	private LoginActivity ctx;
	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Result code that ForgetPWDActivity must return, for request code 1, for onActivityResult to
	 * refill the phone number.
	 */
	private static final int SET_MOBILE=999;
	// 控件信息
	private EditText et_phone, et_msg_code, et_pwd, et_img_code;
	private ImageView iv_img_code;
	private GetCodeButton bt_auth_code;
	private Button bt_login_code, bt_login_pwd;
	private RelativeLayout rly_code, rly_pwd, rly_img_code;
	private LinearLayout lly_login_way;
	private TextView tv_code, tv_pwd, tv_forget_pwd;
	// 页面参数
	private String mobile, msgcode, password, imageCode;
	/**
	 * Login mode: 1 shows the password row and sends login type "01"; 2 shows the SMS-code row and
	 * sends "02". It starts at 1, and only the tv_pwd and tv_code clicks and onActivityResult
	 * change it.
	 */
	private int wayFlag = 1;
	/**
	 * True from a successful SMS request until the countdown ends; while set, phone edits leave
	 * the code button and captcha row alone.
	 */
	private boolean isGettingCode=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.act_login);
		initView();
	}

	// 初始化界面
	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录");
		TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setTextColor(getResources().getColor(R.color.color_text_red));
		tv_edit.setText("注册");
		tv_edit.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_msg_code = (EditText) findViewById(R.id.et_msg_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);

		bt_auth_code = (GetCodeButton) findViewById(R.id.bt_auth_code);
		bt_auth_code.setOnClickListener(this);
		bt_login_code = (Button) findViewById(R.id.bt_login_code);
		bt_login_code.setOnClickListener(this);
		bt_login_pwd = (Button) findViewById(R.id.bt_login_pwd);
		bt_login_pwd.setOnClickListener(this);

		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// beforeTextChanged runs first with the old text, and this call then re-evaluates
				// with the new text, so the new text's state is what remains. formatMobile is then
				// given the edit's position and the field to reformat.
				checkEditTextGet(s.toString());
				FormatUtil.formatMobile(s, start, before, et_phone);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				checkEditTextGet(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkEditTextLoginPWD(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				checkEditTextLoginPWD(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_msg_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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

		lly_login_way = (LinearLayout) findViewById(R.id.lly_login_way);
		rly_code = (RelativeLayout) findViewById(R.id.rly_code);
		rly_pwd = (RelativeLayout) findViewById(R.id.rly_pwd);

		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.setOnClickListener(this);

		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_pwd.setOnClickListener(this);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_code.setOnClickListener(this);

		rly_img_code = (RelativeLayout) findViewById(R.id.rly_img_code);
		rly_img_code.setVisibility(View.GONE);
		et_img_code = (EditText) findViewById(R.id.et_img_code);
		iv_img_code = (ImageView) findViewById(R.id.iv_img_code);
		iv_img_code.setOnClickListener(this);
		
		// When the countdown ends the lock is released, and the old captcha answer is cleared and
		// a new image fetched, so the next SMS request needs a fresh captcha.
		bt_auth_code.setOnTimerListener(new GetCodeButton.TimerListener() {

			@Override
			public void onFinish() {
				isGettingCode = false;
				et_img_code.setText("");
				getImageCode();
			}
		});
	}

	/**
	 * Measures the raw field text, spaces included. For example, 11 characters enables the code
	 * button. Exactly 13 reveals the captcha row and fetches an image; any other length clears and
	 * hides it. The whole method is skipped during a countdown so the running timer's button state
	 * is kept.
	 */
	public void checkEditTextGet(String content) {
		if(!isGettingCode){
			bt_auth_code.setEnabled(content.length() > 10);
			if (content.length() == 13) {
				rly_img_code.setVisibility(View.VISIBLE);
				getImageCode();
			} else {
				et_img_code.setText("");
				rly_img_code.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both login buttons need at least 6 characters, counting the SMS code or password field
	 * respectively.
	 */
	public void checkEditTextLogin(String content) {
		bt_login_code.setEnabled(content.length() > 5);
	}
	public void checkEditTextLoginPWD(String content) {
		bt_login_pwd.setEnabled(content.length() > 5);
	}
	@Override
	public String getCN() {
		// Returned value is passed as the request tag to the code-request and login posts.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityJumpManager.finish(ctx);
			break;
		case R.id.tv_edit:
			ActivityJumpManager.gotoActivity(ctx, RegisterActivity.class, true,
					null, R.anim.right_in, R.anim.right_out);
			break;
		case R.id.tv_pwd:
			// Switching to password mode only acts when code mode is active, so repeated taps do
			// not redo the layout.
			if (wayFlag == 2) {
				rly_code.setVisibility(View.GONE);
				rly_pwd.setVisibility(View.VISIBLE);
				tv_forget_pwd.setVisibility(View.VISIBLE);
				lly_login_way.setBackgroundResource(R.drawable.login_back_pwd);
				tv_code.setTextColor(getResources().getColor(
						R.color.color_text_red));
				tv_pwd.setTextColor(getResources().getColor(R.color.white));
				wayFlag = 1;
			}
			break;
		case R.id.tv_code:
			if (wayFlag == 1) {
				rly_code.setVisibility(View.VISIBLE);
				rly_pwd.setVisibility(View.GONE);
				tv_forget_pwd.setVisibility(View.GONE);
				lly_login_way.setBackgroundResource(R.drawable.login_back_code);
				tv_code.setTextColor(getResources().getColor(R.color.white));
				tv_pwd.setTextColor(getResources().getColor(
						R.color.color_text_red));
				wayFlag = 2;
			}
			break;
		case R.id.bt_auth_code:
			// Spaces are stripped before validation; the field may hold separators while the
			// number check and the server get digits only.
			String ph = et_phone.getText().toString().replaceAll(" ", "");
			if (!MatchesTool.isMobile(ph)) {
				CustomToastManager.showNDebug(ctx, "请输入正确的手机号码");
			} else {
				getMobileMessage();
			}
			break;
		case R.id.bt_login_code:
			// Both buttons share getLogin, which reads wayFlag to choose the credential sent.
			getLogin();
			break;
		case R.id.bt_login_pwd:
			getLogin();
			break;
		case R.id.tv_forget_pwd:
			Intent intent=new Intent(ctx, ForgetPWDActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_img_code:
			getImageCode();
			break;
		}
		// Superclass handling runs after every case, including after finish on the back button.
		super.onClick(v);
	}
	/**
	 * The image URL carries the current spaceless phone number as a query parameter. Both
	 * image-loader caches are cleared afterwards, so a later request for the same URL is not
	 * served a stored image.
	 */
	private void getImageCode() {
		mobile = et_phone.getText().toString().replaceAll(" ", "");
		ImageLoaderUtil.getInstance().imageLoader.displayImage(HttpUrl.getInstance().URL002+"?mobile="+mobile, iv_img_code);
		ImageLoaderUtil.getInstance().imageLoader.clearDiscCache();
		ImageLoaderUtil.getInstance().imageLoader.clearMemoryCache();
	}
	// 获取手机验证码
	private void getMobileMessage() {
		mobile = et_phone.getText().toString().replaceAll(" ", "");
		imageCode = et_img_code.getText().toString();
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new OkHttpClientManager.Param("mobile", mobile));
		params.add(new OkHttpClientManager.Param("imageCode", imageCode));
		params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL003,
				new OkHttpClientManager.ResultCallback<BaseResponse>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					}

					@Override
					public void onResponse(BaseResponse resp) {
						if (resp == null) {
							AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
						} else if (resp.getResultCode().equals("00000000")) {
							bt_auth_code.startCountDown();
							isGettingCode = true;
						} else {
							AssistTool.ToastManager.showNDebug(ctx, resp.getResultMessage());
						}
					}

					@Override
					public void onFinish(ProgressDialog pro) {
						pro.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						// No loading dialog is created once the activity is finishing.
						return !ctx.isFinishing() ? new LoadingDialog(ctx)
								: null;
					}
				}, params, getCN());
	}

	/**
	 * Validates the phone number, then posts credentials to URL001. Nothing is sent if the number
	 * fails MatchesTool.isMobile.
	 */
	private void getLogin() {
		mobile = et_phone.getText().toString().replaceAll(" ", "");
		password = et_pwd.getText().toString();
		msgcode = et_msg_code.getText().toString();
		if (!MatchesTool.isMobile(mobile)) {
									CustomToastManager.showNDebug(ctx, "请输入正确的手机号码");
		} else {
			List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
			// In code mode the SMS code is sent under the "password" key and the login type is
			// "02". Password mode sends the typed password with "01". Both send the same push
			// alias as terminalNo and audience.
			if (wayFlag == 2) {
				params.add(new OkHttpClientManager.Param("mobile", mobile));
				params.add(new OkHttpClientManager.Param("password", msgcode));
				params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
				params.add(new OkHttpClientManager.Param("terminalNo", CommInfo.getInstance().getJPUSH_ALIAS()));
				params.add(new OkHttpClientManager.Param("normal", "02"));
				params.add(new OkHttpClientManager.Param("audience", CommInfo.getInstance().getJPUSH_ALIAS()));
			} else {
				params.add(new OkHttpClientManager.Param("mobile", mobile));
				params.add(new OkHttpClientManager.Param("password", password));
				params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
				params.add(new OkHttpClientManager.Param("terminalNo", CommInfo.getInstance().getJPUSH_ALIAS()));
				params.add(new OkHttpClientManager.Param("normal", "01"));
				params.add(new OkHttpClientManager.Param("audience", CommInfo.getInstance().getJPUSH_ALIAS()));
			}
			OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL001,
					new OkHttpClientManager.ResultCallback<LoginResp>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
						}

						@Override
						public void onResponse(LoginResp resp) {
							if (resp == null) {
								AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
							} else if (resp.getResultCode().equals("00000000")) {
								// On success the session cookies for UIApplication.DOMAIN are
								// copied into the shared list. The list is saved as JSON next to
								// the login flag, and the in-memory login flag is set before user
								// info is requested. The screen stays open until that request
								// succeeds.
								UIApplication.cookieList = OkHttpClientManager
										.getInstance().getHttpCookies(
												URI.create(UIApplication.DOMAIN));
								AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(
										ctx, SPComm.LOGIN);
								pm.savePreferenceBoolean(
										SPComm.LOGIN_INFO_ISLOGIN, true);
								pm.savePreferenceString(SPComm.LOGIN_COOKIE,
										JsonUtil.toJson(UIApplication.cookieList));
								UIApplication.isLogin = true;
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
							return !ctx.isFinishing() ? new LoadingDialog(ctx)
									: null;
						}
					}, params, getCN());
		}
	}
	/**
	 * Requests user info from URL033 with moduleFlag "1". Unlike the other posts, it tags the
	 * request with the class name rather than getCN().
	 */
	private void getUserInfo() {
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new OkHttpClientManager.Param("moduleFlag","1"));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL033,
				new OkHttpClientManager.ResultCallback<UserInfo>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						AssistTool.ToastManager.showNDebug(ctx,
								"请求超时，请稍后再试");
					}

					@Override
					public void onResponse(UserInfo resp) {
						if (resp == null) {
							AssistTool.ToastManager.showNDebug(ctx,
									"请求超时，请稍后再试");
						} else if (TextUtils.equals(resp.getResultCode() ,"00000000")) {
							// Caching the user info and closing the screen happen only here, so a
							// login whose user-info request fails leaves the user on this screen
							// with the login flag already stored.
							UIApplication.userInfo = resp;
							AssistTool.ToastManager.showNDebug(ctx, "登录成功");
							ActivityJumpManager.finish(ctx);
						} else {
							// The server's message is shown in every failure case; reLogin is also
							// called when the code equals UIApplication.LOGOUT_TAG.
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
						return !ctx.isFinishing() ? new LoadingDialog(ctx)
								: null;
					}
				}, params, getClass().getName());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the return from ForgetPWDActivity, started with request code 1. Only result code
		// 999 is processed, and it must carry a "mobile" extra.
		if(requestCode==1&&resultCode==SET_MOBILE){
			mobile=data.getStringExtra("mobile");
			// Setting the text also fires the phone watcher. The captcha row is then forced
			// visible and an image fetched whatever the number's length, and the cursor is placed
			// at the end.
			et_phone.setText(mobile);
			et_phone.setSelection(et_phone.getText().length());
			
			rly_img_code.setVisibility(View.VISIBLE);
			getImageCode();
			
			// Both credential fields are cleared and the screen is put back in password mode,
			// mirroring the tv_pwd click branch.
			et_pwd.setText("");
			et_msg_code.setText("");
			
			if (wayFlag == 2) {
				rly_code.setVisibility(View.GONE);
				rly_pwd.setVisibility(View.VISIBLE);
				tv_forget_pwd.setVisibility(View.VISIBLE);
				lly_login_way.setBackgroundResource(R.drawable.login_back_pwd);
				tv_code.setTextColor(getResources().getColor(
						R.color.color_text_red));
				tv_pwd.setTextColor(getResources().getColor(R.color.white));
				wayFlag = 1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
