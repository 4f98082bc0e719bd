/*
 * Lists the user's loans in a pull-to-refresh list and opens the details of any loan whose status
 * is not CLEAR. initView builds the views, wires the click handler and makes the first load.
 * getBillRecord posts to the record endpoint and either shows the response list or falls back to
 * an empty adapter under an error header. Loads happen on creation, on each new intent, on a
 * pull-down and after a successful re-login.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.adapter.BillRecordListAdapter;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.BillStatus;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BillRecordInfo;
import com.rentato.qianbaocashloan.response.BillRecordResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款记录界面
 * 
 * 
 */
public class BillActivity extends BaseCommActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private BillActivity ctx;

	private BillRecordListAdapter adapter;
	/**
	 * Starts empty, so the size check in the click handler keeps a tap made before any load from
	 * opening anything.
	 */
	private List<BillRecordInfo> list = new ArrayList<BillRecordInfo>();
	private ListView listview;
	private PullToRefreshListView lv_payall;
	/**
	 * Error layout shown as a list header whenever a load fails or returns no bills.
	 */
	private View emptyView;

	/** 布局中的UI */
	private TextView tv_edit;
	private TextView tv_title;
	private ImageView iv_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.act_bill);
		initView();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("借款记录");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(ctx);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);
		lv_payall = (PullToRefreshListView) findViewById(R.id.lv_payall);
		lv_payall.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_payall.setPullToRefreshOverScrollEnabled(false);
		lv_payall.setOnRefreshListener(this);
		listview = lv_payall.getRefreshableView();
		listview.setDivider(getResources().getDrawable(
				R.drawable.color_background));
		listview.setDividerHeight(1);
		listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions count one header row before the bills, so position 1 is list
				// index 0. Bills with CLEAR status, and the error header, open nothing.
				int i = position - 1;
				if (i < list.size() && !TextUtils
						.equals(list.get(i).getStatus(), BillStatus.CLEAR)) {
					Bundle b = new Bundle();
					b.putString("loanNo", list.get(i).getLoanNo());
					// Started without a request code, so no result comes back to this screen.
					ActivityJumpManager.gotoActivity(ctx,
							BillDetailsActivity.class, b,
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		});
		// Inflated once with no parent, so the same view can be removed and added as a header
		// again on each failure.
		emptyView = View.inflate(ctx, R.layout.view_loan_error, null);
		getBillRecord();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Each intent delivered to the running instance reloads the bills before the base handling
		// runs.
		getBillRecord();
		super.onNewIntent(intent);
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getCN() {
		// Appends the current time in milliseconds, so each request gets a different tag. For
		// example, two loads one second apart end in numbers that differ by 1000.
		return getClass().getName() + System.currentTimeMillis();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getBillRecord();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void LogoutCallback(boolean islogin) {
		// On a successful re-login the bills reload; the base handling runs in either case.
		if (islogin) {
			getBillRecord();
		}
		super.LogoutCallback(islogin);
	}

	private void getBillRecord() {
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL027,
				new OkHttpClientManager.ResultCallback<BillRecordResp>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
						// adapter stays null until the first success. After that, the in-place
						// clear empties what the old adapter shows before it is replaced below.
						if (adapter != null) {
							list.clear();
							adapter.notifyDataSetChanged();
						}
						// Removing the header first keeps repeated failures from adding it twice.
						// The adapter is set after the header, so the ListView wraps it with the
						// header included.
						listview.removeHeaderView(emptyView);
						listview.addHeaderView(emptyView);
						listview.setHeaderDividersEnabled(false);
						listview.setAdapter(new BillRecordListAdapter(ctx,
								new ArrayList<BillRecordInfo>()));
						lv_payall.onRefreshComplete();
					}

					@Override
					public void onResponse(BillRecordResp resp) {
						if (resp == null) {
							AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
							lv_payall.onRefreshComplete();
							if (adapter != null) {
								list.clear();
								adapter.notifyDataSetChanged();
							}
							listview.removeHeaderView(emptyView);
							listview.addHeaderView(emptyView);
							listview.setHeaderDividersEnabled(false);
							// Same fallback as onError, except that this branch stops the refresh
							// indicator before the list changes.
							listview.setAdapter(new BillRecordListAdapter(ctx,
									new ArrayList<BillRecordInfo>()));
						} else if (!TextUtils.equals(resp.getResultCode(),
								"00000000")) {
							// Only the logout code triggers reLogin and shows the server message.
							// Any other failure code falls to the error header without a message.
							if (resp.getResultCode().equals(
									UIApplication.LOGOUT_TAG)) {
								reLogin();
								CustomToastManager.showNDebug(ctx,
										resp.getResultMessage());
							}
							if (adapter != null) {
								list.clear();
								adapter.notifyDataSetChanged();
							}
							listview.removeHeaderView(emptyView);
							listview.addHeaderView(emptyView);
							listview.setHeaderDividersEnabled(false);
							listview.setAdapter(new BillRecordListAdapter(ctx,
									new ArrayList<BillRecordInfo>()));
							lv_payall.onRefreshComplete();
						} else {
							// The field now refers to the response's list, which both the new
							// adapter and the click handler read. An error header from an earlier
							// load is removed.
							listview.removeHeaderView(emptyView);
							list = resp.getEffectiveLoanList();
							adapter = new BillRecordListAdapter(ctx, list);
							listview.setAdapter(adapter);
							// An empty response list gets the same error header and an empty
							// adapter, which replaces the one just set. list still refers to that
							// empty response list, so taps open nothing.
							if (list.size() == 0) {
								listview.removeHeaderView(emptyView);
								listview.addHeaderView(emptyView);
								listview.setHeaderDividersEnabled(false);
								listview.setAdapter(new BillRecordListAdapter(
										ctx, new ArrayList<BillRecordInfo>()));
							}
							lv_payall.onRefreshComplete();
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

}
