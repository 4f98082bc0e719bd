package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.assist.StringTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title		: AuthIdActivity.java</p>
 * <p>Description	: 个人资信-> 实名认证</p>
 */
public class AuthIdActivity extends BaseCommActivity implements View.OnClickListener {
	private AuthIdActivity ctx;
	private TextView tv_title, tv_edit, tv_personName, tv_certNo;
	private ImageView iv_back;
	private EditText et_personName, et_certNo;
	private Button bt_id_auth, bt_id_auth_finish;
	private String personName, certNo;
	private LinearLayout lly_id_auth, lly_id_auth_finish;
	private final static int RESULT_AUTH = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the static user info is restored from the bundle before initView reads it,
		// so this must run before initView.
		if (null != savedInstanceState) {
			UIApplication.userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
			LogTool.print("onCreate() : userInfo");
		}
		ctx = this;
		setContentView(R.layout.act_score_id_auth);
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Same "userInfo" key that onCreate reads back when the activity is recreated.
		outState.putSerializable("userInfo", UIApplication.userInfo);
		LogTool.print("onSaveInstanceState() : userInfo");
		super.onSaveInstanceState(outState);
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("钱包贷");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);

		lly_id_auth = (LinearLayout) findViewById(R.id.lly_id_auth);
		lly_id_auth_finish = (LinearLayout) findViewById(R.id.lly_id_auth_finish);

		tv_personName = (TextView) findViewById(R.id.tv_personName);
		tv_certNo = (TextView) findViewById(R.id.tv_certNo);

		et_personName = (EditText) findViewById(R.id.et_personName);
		et_certNo = (EditText) findViewById(R.id.et_certNo);

		bt_id_auth = (Button) findViewById(R.id.bt_id_auth);
		bt_id_auth.setOnClickListener(this);
		// 常见问题
		TextView tv_problems = (TextView) findViewById(R.id.tv_problems);
		tv_problems.setOnClickListener(this);

		bt_id_auth_finish = (Button) findViewById(R.id.bt_id_auth_finish);
		bt_id_auth_finish.setOnClickListener(this);

		// A non-empty stored name means verification already passed, so the result panel replaces
		// the input form.
		if (!TextUtils.isEmpty(UIApplication.userInfo.getPersonName())) {
			lly_id_auth_finish.setVisibility(View.VISIBLE);
			lly_id_auth.setVisibility(View.GONE);
			// The name goes through coverString(name, 0, 1) and the number through formatCertno
			// before being shown.
			tv_personName.setText(StringTool.coverString(UIApplication.userInfo.getPersonName(), 0, 1));
			tv_certNo.setText(FormatUtil.formatCertno(UIApplication.userInfo.getCertNo()));
		} else {
			lly_id_auth_finish.setVisibility(View.GONE);
			lly_id_auth.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityJumpManager.finish(ctx);
			break;
		case R.id.bt_id_auth:// 认证中心 -> 验证实名信息
			getAuthCertInfo();
			break;
		case R.id.bt_id_auth_finish:// 关闭当前页， 返回上一页面
			ActivityJumpManager.finish(ctx);
			break;
		case R.id.tv_problems:// 常见问题
			Bundle b = new Bundle();
			b.putString("title", "常见问题");
			b.putString("url", HttpUrl.getInstance().PROBLEMS);
			ActivityJumpManager.gotoActivity(ctx, OtherWebActivity.class, false, b, R.anim.right_in, R.anim.right_out);
			break;


		}
	}
	private void getAuthCertInfo() {
		// Inputs are kept in fields so onResponse stores exactly the values that were sent;
		// nothing is checked locally, and empty text is sent as is.
		personName = et_personName.getText().toString();
		certNo = et_certNo.getText().toString();
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new OkHttpClientManager.Param("personName", personName));
		params.add(new OkHttpClientManager.Param("certType", "10"));
		params.add(new OkHttpClientManager.Param("certNo", certNo));
		params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));

		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL017, new OkHttpClientManager.ResultCallback<BaseResponse>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(BaseResponse resp) {
				if (null == resp) {
					AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					return;
				}
				// Any result code other than "00000000" is a failure; the logout code also
				// triggers reLogin, and the server message is shown in both cases.
				if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
					if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) // 重新登录
					{
						reLogin();
					}
					CustomToastManager.showNDebug(ctx, resp.getResultMessage());
				} else {
					// Writing the accepted name and number into the shared user info makes
					// initView show the result panel next time.
					UIApplication.userInfo.setPersonName(personName);
					UIApplication.userInfo.setCertNo(certNo);
					Intent intent = new Intent();
					intent.putExtra("authResult", resp.getResultCode());
					// The caller gets code 101 with the server result code under "authResult".
					setResult(RESULT_AUTH, intent);
					AssistTool.ToastManager.showNDebug(ctx, "认证成功");
					ActivityJumpManager.finish(ctx);
				}

			}

			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				// No loading dialog is created once the activity is finishing.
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
		return getClass().getName();
	}

}
