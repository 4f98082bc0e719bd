/*
 * Shows the result screen after a bank card is bound, and chooses the next step from the
 * business-password flag on the shared UIApplication.userInfo. initView and onClick read that
 * object directly, so onCreate restores it from saved state before building the views, and
 * onSaveInstanceState writes it back under the same key. When the flag is "1" the main button just
 * closes the screen and a forgot-password row is shown. When it is "0" the button opens
 * ForgetTradeNewPWDActivity for a result and the row is hidden.
 */
package com.rentato.qianbaocashloan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.zl.mb.tools.log.LogTool;

public class BoundBankCardFinishActivity extends BaseCommActivity implements View.OnClickListener {

	private ImageView			iv_back;
	private TextView			tv_title;
	private TextView			tv_edit;
	private ImageView			iv_bank_result_logo;
	private TextView			tv_bank_result_logo;
	private Button				bt_bank_result;
	private RelativeLayout		rly_bound_forget;
	private BoundBankCardFinishActivity	ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated, so the static user object is
		// refreshed from what onSaveInstanceState stored before initView reads it.
		if (savedInstanceState != null) {
			UIApplication.userInfo = (UserInfo) savedInstanceState
					.getSerializable("userInfo");
			LogTool.print("onCreate:userInfo");
		}
		ctx = this;
		setContentView(R.layout.act_bound_result);
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The user object is stored as a Serializable under the same "userInfo" key that onCreate
		// reads back.
		savedInstanceState.putSerializable("userInfo", UIApplication.userInfo);
		LogTool.print("onSaveInstanceState:userInfo");
		super.onSaveInstanceState(savedInstanceState);
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("绑定银行卡");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);

		iv_bank_result_logo = (ImageView) findViewById(R.id.iv_bank_result_logo);
		tv_bank_result_logo = (TextView) findViewById(R.id.tv_bank_result_logo);
		bt_bank_result = (Button) findViewById(R.id.bt_bank_result);
		bt_bank_result.setOnClickListener(this);
		rly_bound_forget = (RelativeLayout) findViewById(R.id.rly_bound_forget);
		rly_bound_forget.setOnClickListener(this);

		tv_bank_result_logo.setText("绑定成功");
		// Any flag value other than "1" or "0" leaves the button text and the row's visibility as
		// the layout defines them.
		if (TextUtils.equals(UIApplication.userInfo.getBusinessPwd(), "1")) {
			bt_bank_result.setText("返回");
			rly_bound_forget.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(UIApplication.userInfo.getBusinessPwd(),
				"0")) {
			bt_bank_result.setText("设置交易密码");
			rly_bound_forget.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				ActivityJumpManager.finish(ctx);
				break;
			case R.id.bt_bank_result:
				// The flag is read again at click time, and for any value other than "1" or "0"
				// the click does nothing.
				if (TextUtils.equals(UIApplication.userInfo.getBusinessPwd(),
						"1")) {
					ActivityJumpManager.finish(ctx);
				} else if (TextUtils.equals(
						UIApplication.userInfo.getBusinessPwd(), "0")) {

					// This jump passes true where the forgot-password jump below passes false;
					// both use request code 1 and the same slide animations.
					ActivityJumpManager.gotoActivityForResult(ctx,
							ForgetTradeNewPWDActivity.class, true, null,
							R.anim.right_in, R.anim.right_out, 1);
				}
				break;
			case R.id.rly_bound_forget:
				// 跳转至忘记交易密码界面
				ActivityJumpManager.gotoActivityForResult(ctx,
						ForgetTradePWDActivity.class, false, null,
						R.anim.right_in, R.anim.right_out, 1);
				break;
			default:
				break;
		}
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
