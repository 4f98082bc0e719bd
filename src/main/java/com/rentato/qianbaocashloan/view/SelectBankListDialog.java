/*
 * Lets the user pick a bank from a list titled for choosing the account bank, with the
 * add-new-card row hidden. The caller's list is shown through SelectCardListAdapter, and a tapped
 * entry is reported through OnDialogCancel. Item clicks do not cancel the dialog and outside
 * touches are disabled, so the caller must dismiss it after a choice, or the user closes it with
 * iv_close.
 */
package com.rentato.qianbaocashloan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.adapter.SelectCardListAdapter;
import com.rentato.qianbaocashloan.domain.BankInfo;
import com.rentato.qianbaocashloan.tools.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectBankListDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	/**
	 * Replaced by the caller's list in the two-argument constructor; that list is shared, not
	 * copied.
	 */
	private List<BankInfo> mList = new ArrayList<BankInfo>();
	private Context ctx;
	private SelectCardListAdapter adapter;

	private OnDialogCancel onDialogCancel;

	public SelectBankListDialog(Context context, List<BankInfo> list) {
		super(context);
		mList = list;
		ctx = context;
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	public SelectBankListDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_card);
		init();
	}

	/**
	 * Does nothing before the dialog is shown, because the adapter is created in onCreate.
	 */
	public void setCurrentPos(int pos) {
		if (adapter != null) {
			adapter.setCurrentPos(pos);
		}
	}

	private void init() {

		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		LinearLayout ll_add_newcard = (LinearLayout) this
				.findViewById(R.id.ll_add_newcard);
		tv_title.setText("选择开户行");
		ll_add_newcard.setVisibility(View.GONE);

		ListView lv_card = (ListView) this.findViewById(R.id.listview);
		adapter = new SelectCardListAdapter(ctx, mList);
		lv_card.setAdapter(adapter);

		lv_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is used directly as an index into mList.
				BankInfo bankInfo = mList.get(position);

				if (onDialogCancel != null) {
					onDialogCancel.onCancel(bankInfo);
				}
			}
		});

		setCanceledOnTouchOutside(false);
		// Caps the list height at three rows. For example, 2 banks give a height for 2 rows, while
		// 7 banks give a height for 3 and the rest scroll. An empty list keeps the layout's own
		// height.
		if (mList.size() > 0 && mList.size() <= 3) {
			CommUtils.setListViewHeightBasedOnChildren(lv_card, mList.size());
		} else if (mList.size() > 3) {
			CommUtils.setListViewHeightBasedOnChildren(lv_card, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			SelectBankListDialog.this.cancel();
			break;
		}
	}

	public void setOnDialogCancel(OnDialogCancel onDialogCancel) {
		this.onDialogCancel = onDialogCancel;
	}

	public interface OnDialogCancel {
		void onCancel(BankInfo info);
	}
}
