/*
 * Shows the user's bound bank cards in a pull-to-refresh list and leads to the screens that unbind
 * or bind a card. initView looks up the views, wires the handlers and makes the first request.
 * getBankNoList posts to the card endpoint and, on success, refills the shared list and sets a new
 * adapter over it. Tapping a card opens the unbind screen with that card's fields, and the list
 * footer opens the bind screen. Both screens are started with request code 1, so returning from
 * either reloads the cards, as do a pull-down and a successful re-login.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.adapter.BankCardListAdapter;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BankCardInfo;
import com.rentato.qianbaocashloan.response.BankCardResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑定银行卡
 * 
 */
public class BankCardActivity extends BaseCommActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * Refers to this activity and serves as context and listener inside the anonymous callbacks.
	 */
	private BankCardActivity ctx;
	private BankCardListAdapter adapter;
	/**
	 * Holds the cards on screen. The adapter and the item click handler both read it, and
	 * getBankNoList changes it only by clearing it and re-adding in place.
	 */
	private List<BankCardInfo> list = new ArrayList<BankCardInfo>();
	private ListView listview;
	private PullToRefreshListView lv_payall;
	private int width;
	/**
	 * Heading above the list; a success response sets it to the bound-cards label or to the
	 * none-bound message.
	 */
	private TextView textView1;

	/** 布局中的UI */
	private TextView tv_edit;
	private TextView tv_title;
	private ImageView iv_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.act_bankcard);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// initView must run after setContentView, since it looks up views and ends by starting the
		// first request.
		width = wm.getDefaultDisplay().getWidth();
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Reloads the bound cards. The shared list is emptied and refilled only by a success response,
	 * so after an error or a failure code the cards shown stay as they were.
	 */
	private void getBankNoList() {
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		// Sends an empty parameter list, with the class name from getCN as the final argument.
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL022,
				new OkHttpClientManager.ResultCallback<BankCardResp>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
						lv_payall.onRefreshComplete();
					}

					@Override
					public void onResponse(BankCardResp resp) {
						// The refresh indicator stops before any branch, so a pull ends whatever
						// the response holds.
						lv_payall.onRefreshComplete();
						if (resp == null) {
							AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
						} else if (!TextUtils.equals(resp.getResultCode(),
								"00000000")) {
							// A logout result code starts reLogin. The server message is shown for
							// every failure code, the logout code included.
							if (resp.getResultCode().equals(
									UIApplication.LOGOUT_TAG)) {
								reLogin();
							}
							CustomToastManager.showNDebug(ctx,
									resp.getResultMessage());
						} else {
							list.clear();
							List<BankCardInfo> bankCardInfo = resp
									.getAccountList();
							if (bankCardInfo != null && bankCardInfo.size() > 0) {
								textView1.setText("已绑定银行卡：");
								for (int i = 0; i < bankCardInfo.size(); i++) {
									BankCardInfo info = bankCardInfo.get(i);
									list.add(info);
								}
							} else {
								textView1.setText("尚未绑定银行卡");
							}
							// A new adapter over the same list is set each time, rather than
							// notifying the old one.
							adapter = new BankCardListAdapter(ctx, list);
							listview.setAdapter(adapter);
						}
					}

					@Override
					public void onFinish(ProgressDialog pro) {
						pro.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						// No loading dialog is made once the activity is finishing.
						return ctx.isFinishing() ? null : new LoadingDialog(ctx);
					}
				}, params, getCN());
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("银行卡");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(ctx);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);
		textView1 = (TextView) findViewById(R.id.textView1);

		lv_payall = (PullToRefreshListView) findViewById(R.id.lv_payall);
		lv_payall.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_payall.setPullToRefreshOverScrollEnabled(false);
		lv_payall.setOnRefreshListener(this);
		listview = lv_payall.getRefreshableView();
		listview.setDivider(getResources().getDrawable(
				R.drawable.color_background));
		listview.setDividerHeight(20);
		listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Item positions count one header row ahead of the cards, so position 1 is card 0.
				// That card's fields go to the unbind screen in a bundle.
				int i = position - 1;
				Bundle b = new Bundle();
				b.putString("accountNo", list.get(i).getAccountNo());
				b.putString("accountType", list.get(i).getAccountType());
				b.putString("bankName", list.get(i).getBankName());
				b.putString("bankSmallLogo", list.get(i).getBankSmallLogo());
				// Request code 1 makes onActivityResult reload the list when that screen returns.
				ActivityJumpManager.gotoActivityForResult(ctx,
						UnboundBankCardActivity.class, false, b,
						R.anim.right_in, R.anim.right_out, 1);
			}
		});
		// 底部入口：绑定新银行卡
		View footerView = View.inflate(ctx, R.layout.act_bankcard_footer, null);
		// The footer is added before any adapter exists, since the adapter is set only when the
		// request returns. Older ListView versions reject footers added after setAdapter.
		listview.addFooterView(footerView);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				ActivityJumpManager.gotoActivityForResult(ctx,
						BoundBankCardActivity.class, false, b, R.anim.right_in,
						R.anim.right_out, 1);
			}
		});
		// First load of the cards. It runs again from onActivityResult, a pull-down and
		// LogoutCallback.
		getBankNoList();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so backing out of either card screen without a change
		// also reloads.
		if (requestCode == 1) {
			getBankNoList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void LogoutCallback(boolean islogin) {
		// After a successful re-login the cards load again; otherwise the screen closes without an
		// animation.
		if (islogin) {
			getBankNoList();
		} else {
			ActivityJumpManager.finish(ctx);
		}
	}

	@Override
	public String getCN() {
		// Every request from this class gets the same tag, whereas BillActivity appends the time.
		return getClass().getName();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getBankNoList();
	}

	/**
	 * Left empty because the PULL_FROM_START mode set in initView enables only the pull-down
	 * gesture.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
}
