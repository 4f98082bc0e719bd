/*
 * Lets the user prove their identity so they can reset a trade password. On creation it posts to
 * URL009 and fills the masked bank card views from the reply, keeping the card number's two ends
 * in fields. On "next" it joins those ends around the digits the user typed, posts the card number
 * and ID number to URL010, and on success opens ForgetTradeCodePWDActivity for a result. A CLOSE
 * result from that screen finishes this one.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.rentato.qianbaocashloan.response.ForgetTraderPWDResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.assist.StringTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回交易密码-验证身份信息
 */
public class ForgetTradePWDActivity extends BaseCommActivity implements
		View.OnClickListener {
	private ForgetTradePWDActivity ctx;
	private Button bt_forget_next;
	private ImageView iv_trader_banklogo;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_edit, tv_trader_username, tv_trader_bankname,tv_left_bankcard_num,tv_right_bankcard_num;
	private EditText et_forget_id,et_bankcard_num;

	/**
	 * These stay null until the URL009 response succeeds. getCheckAccount joins accountLeft and
	 * accountRight around the digits the user types, so it expects them to be set.
	 */
	private String mobile, certNo, accountLeft, accountRight;
	/**
	 * Result code that ForgetTradeCodePWDActivity can return to make this screen finish as well.
	 */
	public static final int CLOSE = 999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.act_traders_password_forget);
		// The request starts before initView assigns the views that its success callback writes
		// to.
		getShowBasicAccount();
		initView();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置交易密码");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);

		bt_forget_next = (Button) findViewById(R.id.bt_forget_next);
		bt_forget_next.setOnClickListener(this);

		et_forget_id = (EditText) findViewById(R.id.et_forget_id);
		et_bankcard_num = (EditText) findViewById(R.id.et_bankcard_num);

		tv_left_bankcard_num = (TextView) findViewById(R.id.tv_left_bankcard_num);
		tv_right_bankcard_num = (TextView) findViewById(R.id.tv_right_bankcard_num);

		tv_trader_username = (TextView) findViewById(R.id.tv_trader_username);
		tv_trader_bankname = (TextView) findViewById(R.id.tv_trader_bankname);
		iv_trader_banklogo = (ImageView) findViewById(R.id.iv_trader_banklogo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
			break;
		case R.id.bt_forget_next:
			getCheckAccount();
			break;
		}
	}

	/**
	 * 获取银行卡基本信息
	 */
	private void getShowBasicAccount() {

		// URL009 is posted with an empty parameter list, so no request fields are sent.
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL009,
				new OkHttpClientManager.ResultCallback<ForgetTraderPWDResp>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					}

					@Override
					public void onResponse(ForgetTraderPWDResp resp) {
						if (resp == null) {
							AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
						} else {
							// Only the exact code "00000000" counts as success; any other code
							// shows the server's message and leaves the card fields null.
							if (resp.getResultCode().equals("00000000")) {
								mobile = resp.getAccountResult().getMobile();
								String accountNoFormat = resp.getAccountResult().getAccountNo();
								tv_trader_username.setText(StringTool.coverString(resp.getAccountResult().getAccountName(), 0, 1));
								tv_trader_bankname.setText(resp.getAccountResult().getBankName());
								
								//将银行卡卡号按逗号拆分为前后两段
								accountLeft = accountNoFormat.substring(0 ,accountNoFormat.indexOf(","));
								// The account number must contain a comma, because indexOf returns
								// -1 otherwise and substring throws. For example, "622202,7890"
								// gives accountLeft "622202" and accountRight "7890".
								accountRight = accountNoFormat.substring(accountNoFormat.indexOf(",")+1,accountNoFormat.length());
								
								// accountLeft must have at least four characters or substring
								// throws; for example, "622202" is shown as "6222 02".
								tv_left_bankcard_num.setText(accountLeft.substring(0, 4)+" "+accountLeft.substring(4, accountLeft.length()));
								tv_right_bankcard_num.setText(accountRight);
								
								//加载银行卡小图标
								String imgurl = UIApplication.IMAGE_SERVER+ resp.getAccountResult().getBankSmallLogo();
								// The logo URL is the image server prefix followed by the logo
								// path from the response.
								ImageLoaderUtil.getInstance().imageLoader.displayImage(imgurl, iv_trader_banklogo, ImageLoaderUtil.getInstance().displayImageOptions, ImageLoaderUtil.getInstance().animateFirstListener);
							} else {
								AssistTool.ToastManager.showNDebug(ctx, resp.getResultMessage());
							}
						}
					}

					@Override
					public void onFinish(ProgressDialog pro) {
						pro.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						ProgressDialog progressDialog = null;
						// No dialog is created once the activity is finishing, so no dialog is
						// attached to a closing window.
						if (!ctx.isFinishing()) {
							progressDialog = new LoadingDialog(ctx);
						}
						return progressDialog;
					}
				}, params, getCN());
	}

	/**
	 * 找回交易密码-检验用户身份
	 */
	private void getCheckAccount() {
		certNo = et_forget_id.getText().toString();
		// The typed digits fill the gap between the two known ends; for example, "622202" +
		// "123456" + "7890" gives "6222021234567890".
		final String accountNo = accountLeft+et_bankcard_num.getText().toString()+accountRight;

		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new OkHttpClientManager.Param("accountNo", accountNo));
		params.add(new OkHttpClientManager.Param("certNo", certNo));
		params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));

		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL010,
				new OkHttpClientManager.ResultCallback<ForgetTraderPWDResp>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					}

					@Override
					public void onResponse(ForgetTraderPWDResp resp) {
						if (resp == null) {
							AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
						} else {
							// TextUtils.equals compares by value and also accepts a null code,
							// which is treated as a failure.
							if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
								if (resp.getResultCode().equals(
										UIApplication.LOGOUT_TAG)) {
									// On the logout code the user is sent to log in again, and the
									// server message is still shown afterwards.
									reLogin();
								}
								CustomToastManager.showNDebug(ctx,
										resp.getResultMessage());
							} else {
								Bundle b = new Bundle();
								b.putString("mobile", mobile);
								b.putString("accountNo", accountNo);
								// Request code 1 is the code that onActivityResult checks together
								// with CLOSE.
								ActivityJumpManager.gotoActivityForResult(ctx, ForgetTradeCodePWDActivity.class,
												false, b,R.anim.right_in,R.anim.right_out,1);
							}
						}
					}

					@Override
					public void onFinish(ProgressDialog pro) {
						pro.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						ProgressDialog progressDialog = null;
						if (!ctx.isFinishing()) {
							progressDialog = new LoadingDialog(ctx);
						}
						return progressDialog;
					}
				}, params, getCN());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getCN() {
		// The class name is passed as the last argument of each postAsyn call.
		return this.getClass().getName();
	}

	@Override
	public void LogoutCallback(boolean autologin) {
		super.LogoutCallback(autologin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This screen closes only when child request 1 returns CLOSE; other results just go on to
		// the super call.
		if (requestCode == 1 && resultCode == CLOSE) {
			ActivityJumpManager.finish(ctx);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
