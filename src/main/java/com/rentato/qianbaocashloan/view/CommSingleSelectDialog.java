/*
 * Dialog that lists strings, reports the tapped item's text and index to an optional callback,
 * then cancels itself. The list and title given to the constructor are bound to the layout in
 * onCreate, and the list height is capped at three rows. The close icon cancels without calling
 * the callback, and touching outside does nothing.
 */
package com.rentato.qianbaocashloan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.tools.CommUtils;

import java.util.List;

/**
 * 通用单选对话框：点选一项后回调 (文字, 位置) 并关闭。
 */
public class CommSingleSelectDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	private Context ctx;
	private List<String> mList;
	private String title;

	/**
	 * Called only when an item is chosen. Closing with the icon does not call it.
	 */
	private OnDialogCancel onDialogCancel;

	public CommSingleSelectDialog(Context context, List<String> list, String title) {
		super(context);
		ctx = context;
		mList = list;
		this.title = title;
		// The window height is set to wrap its content as soon as the dialog is constructed.
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comm_select);
		init();
	}

	private void init() {
		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(ctx, R.layout.adapter_comm_select,
				R.id.tv_name, mList));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (onDialogCancel != null) {
					// The callback runs before cancel, and position indexes mList directly.
					onDialogCancel.onCancel(mList.get(position), position);
				}
				CommSingleSelectDialog.this.cancel();
			}
		});

		// 与选卡对话框相同：最多显示三行，多出的滚动
		setCanceledOnTouchOutside(false);
		// For example, two items size the list to two rows, and eight items size it to three rows
		// with the rest scrolling. An empty list keeps the layout's own height.
		if (mList.size() > 0 && mList.size() <= 3) {
			CommUtils.setListViewHeightBasedOnChildren(listview, mList.size());
		} else if (mList.size() > 3) {
			CommUtils.setListViewHeightBasedOnChildren(listview, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			CommSingleSelectDialog.this.cancel();
			break;
		}
	}

	public void setOnDialogCancel(OnDialogCancel onDialogCancel) {
		this.onDialogCancel = onDialogCancel;
	}

	public interface OnDialogCancel {
		void onCancel(String info, int position);
	}
}
