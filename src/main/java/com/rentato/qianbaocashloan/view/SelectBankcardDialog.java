/*
 * Presents the user's bank cards for switching to another card, plus a row for adding a new one. A
 * card tap and the add row both report through OnDialogCancel and then cancel the dialog. The add
 * row passes null and -1 so the caller can tell it apart from a real card. Without a listener
 * neither tap does anything and the dialog stays open; outside touches are disabled, so iv_close
 * also closes it.
 */
package com.rentato.qianbaocashloan.view;

import android.app.Activity;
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
import com.rentato.qianbaocashloan.adapter.SelectCardAdapter;
import com.rentato.qianbaocashloan.domain.BankCardInfo;
import com.rentato.qianbaocashloan.tools.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectBankcardDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	private List<BankCardInfo> mList = new ArrayList<BankCardInfo>();
	/**
	 * Held as an Activity and handed to SelectCardAdapter.
	 */
	private Activity ctx;
	private SelectCardAdapter adapter;
	/**
	 * Set only by the constructor that takes payamt, and otherwise stays 0.
	 */
	private int mPayAmt = 0;

	private OnDialogCancel onDialogCancel;

	public SelectBankcardDialog(Activity activity, List<BankCardInfo> list) {
		super(activity);
		// Kept by reference, so the position reported later indexes the same list the caller
		// holds.
		mList = list;
		ctx = activity;
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	public SelectBankcardDialog(Activity activity, List<BankCardInfo> list, int payamt) {
		super(activity);
		mPayAmt = payamt;
		mList = list;
		ctx = activity;
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	public SelectBankcardDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_card);
		init();
	}

	private void init() {

		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		LinearLayout ll_add_newcard = (LinearLayout) this
				.findViewById(R.id.ll_add_newcard);
		ll_add_newcard.setOnClickListener(this);
		tv_title.setText("更换银行卡");

		ListView lv_card = (ListView) this.findViewById(R.id.listview);
		adapter = new SelectCardAdapter(ctx, mList);
		lv_card.setAdapter(adapter);

		lv_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BankCardInfo bankCardInfo = mList.get(position);

				// The callback runs before cancel, and both happen only when a listener exists.
				if (onDialogCancel != null) {
					onDialogCancel.onCancel(bankCardInfo, position);
					SelectBankcardDialog.this.cancel();
				}
			}
		});

		setCanceledOnTouchOutside(false);
		// Height is sized for at most three rows. With 5 cards the list is sized for 3 and
		// scrolls, and with 1 card it fits that one. An empty list keeps the layout height.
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
			SelectBankcardDialog.this.cancel();
			break;
		case R.id.ll_add_newcard:
			if (onDialogCancel != null) {
				// Position -1 never comes from onItemClick, whose positions start at 0, so it can
				// only mean the add-card row.
				onDialogCancel.onCancel(null, -1);
				SelectBankcardDialog.this.cancel();
			}
			break;
		}
	}

	public void setOnDialogCancel(OnDialogCancel onDialogCancel) {
		this.onDialogCancel = onDialogCancel;
	}

	public interface OnDialogCancel {
		void onCancel(BankCardInfo info, int position);
	}

}
