/*
 * Asks for a trade password in a grid input and verifies it with the server as soon as the grid
 * reports the input finished. The grid's finish listener calls verifyPayPassword, which posts the
 * password tagged with this class's name. onDismiss cancels all requests with that tag, so closing
 * the dialog drops a pending check. Result code "00000000" closes the dialog and notifies
 * OnDialogCancel. The logout code triggers reLogin, and any other code clears the grid and shows
 * the server's message.
 */
package com.rentato.qianbaocashloan.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.activity.ForgetTradePWDActivity;
import com.rentato.qianbaocashloan.activity.HomeActivity;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.squareup.okhttp.Request;
import com.zl.mb.application.MyApp;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Set only by the single-argument constructor and used for inflation, toasts, preferences and
	 * activity navigation.
	 */
	private Context ctx;
	private PasswordGridPasswordView edit;
	/**
	 * Despite its name, this is invoked only after the server returns "00000000", not when the
	 * user closes the dialog.
	 */
	private OnDialogCancel onDialogCancel;

	public PayPasswordDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PayPasswordDialog(Context context) {
		super(context, R.style.myStyle);
		ctx = context;
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVerify();

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Uses the same tag that verifyPayPassword passes, so a verification still in
				// flight is dropped when the dialog goes away.
				OkHttpClientManager.cancelAll(PayPasswordDialog.this.getClass().getName());
			}
		});
	}

	private void initVerify() {

		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_zhifupsw_v,
				null);
		setContentView(view);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("请输入交易密码");

		TextView tv_forgetpsw = (TextView) view.findViewById(R.id.tv_forgetpsw);
		tv_forgetpsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityJumpManager.gotoActivity(ctx,
						ForgetTradePWDActivity.class, false, null,
						R.anim.right_in, R.anim.right_out);
			}
		});

		edit = (PasswordGridPasswordView) view.findViewById(R.id.et_psw);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		// The back key cannot close the dialog. Only iv_close or an accepted password dismisses
		// it.
		setCancelable(false);

		edit.setOnFinishInputListener(new PasswordGridPasswordView.OnFinishInputListener() {

			@Override
			public void onFinish(String psw) {
				// The psw argument is not read; the password is fetched from the view again.
				verifyPayPassword(edit.getPassWord());
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PayPasswordDialog.this.cancel();
			}
		});

		// Forces the soft keyboard visible whenever the grid's input view gains focus.
		edit.getInputView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			PayPasswordDialog.this.cancel();
			break;
		}
	}

	public void setOnDialogCancel(OnDialogCancel onDialogCancel) {
		this.onDialogCancel = onDialogCancel;
	}

	public interface OnDialogCancel {
		void onCancel();
	}

	private void verifyPayPassword(String payPassword) {

		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();

		// The password is sent as form field bussinessPassword to URL014.
		params.add(new OkHttpClientManager.Param("bussinessPassword", payPassword));

		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL014,
				new OkHttpClientManager.ResultCallback<BaseResponse>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						AssistTool.ToastManager.showNDebug(ctx, "网络不给力");
					}

					@Override
					public void onResponse(BaseResponse resp) {

						// A null response is handled like a network error and leaves the entered
						// digits in place.
						if (resp == null) {
							AssistTool.ToastManager.showNDebug(ctx, "网络不给力");
						} else {
							if (!TextUtils.equals(resp.getResultCode(), "00000000")) {

								// A logout code both logs out and falls through to clear the grid
								// and show the message.
								if (resp.getResultCode().equals(
										UIApplication.LOGOUT_TAG)) {
									reLogin();
								}
								edit.clearPassword();
								CustomToastManager.showNDebug(ctx,
										resp.getResultMessage());
							} else {
								// Dismissal fires onDismiss, which cancels requests under this tag
								// after this one has already delivered its result.
								PayPasswordDialog.this.cancel();
								if (onDialogCancel != null) {
									onDialogCancel.onCancel();
								}
							}
						}
					}

					@Override
					public void onFinish(ProgressDialog pro) {
						// Closes the progress dialog; onStart supplies a LoadingDialog for this
						// request.
						pro.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						return new LoadingDialog(ctx);
					}

				}, params, this.getClass().getName());

	}

	// 重新登录
	public void reLogin() {
		// Runs only while the app is marked logged in, so repeated logout codes navigate home
		// once. It clears the user state in memory, persists the logged-out flag, wipes cookies
		// and the HTTP session, then returns to HomeActivity with CLEAR_TOP.
		if (UIApplication.isLogin) {
			UIApplication.isLogin = false;
			UIApplication.userInfo = null;
			AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(ctx, SPComm.LOGIN);
			pm.savePreferenceBoolean(SPComm.LOGIN_INFO_ISLOGIN,
					UIApplication.isLogin);
			removeCookie();
			ActivityJumpManager.gotoActivity(ctx, HomeActivity.class, false,
					null, Intent.FLAG_ACTIVITY_CLEAR_TOP, R.anim.right_in,
					R.anim.right_out);
		}
	}

	/**
	 * Usable on its own: it repeats the logged-out flag write that reLogin does, empties MyApp's
	 * cookie string, ends the OkHttp session, and removes and syncs WebView cookies.
	 */
	public void removeCookie() {
		UIApplication.isLogin = false;
		AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(ctx, SPComm.LOGIN);
		pm.savePreferenceBoolean(SPComm.LOGIN_INFO_ISLOGIN, UIApplication.isLogin);
		MyApp.getInstance().cookie = "";
		OkHttpClientManager.destroySession();
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

}
