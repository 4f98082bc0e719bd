/*
 * Shows a message dialog in one of two modes, chosen in onCreate. When a CommAlertDialogInfo was
 * given, its text, button labels, button visibility and outside-touch rule drive the layout, and
 * the OK and cancel buttons report to an OnSelectListener. When only a string was given, both
 * buttons are hidden and the dialog is left by touching outside it. Each constructor that takes
 * content also sets the window height to WRAP_CONTENT.
 */
package com.rentato.qianbaocashloan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;

public class CommAlertDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	/**
	 * Read only in plain mode, when info is null.
	 */
	private String mContent;

	private CommAlertDialogInfo info;
	private TextView tv_content;
	/**
	 * Set through setOnSelectListener and may stay null, in which case the buttons only cancel the
	 * dialog.
	 */
	private OnSelectListener listener;

	public CommAlertDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CommAlertDialog(Context context, CommAlertDialogInfo dialogInfo) {
		super(context);
		this.info = dialogInfo;
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	public CommAlertDialog(Context context, String content) {
		super(context);
		this.mContent = content;
		final Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commalert);
		// info takes precedence, so mContent is used only when no info object was supplied.
		if (info != null) {
			init();
		} else {
			init(mContent);
		}
	}

	private void init() {

		tv_content = (TextView) findViewById(R.id.tv_content);
		Button bt_ok = (Button) findViewById(R.id.bt_ok);
		Button bt_cancel = (Button) findViewById(R.id.bt_cancel);

		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		// Values are copied from info once, here, so changing info after onCreate does not update
		// the views.
		setCanceledOnTouchOutside(info.isTouchOutside());
		tv_content.setText(info.getContent());
		bt_ok.setVisibility(info.isBt_submit_visible() ? View.VISIBLE
				: View.GONE);
		bt_cancel.setVisibility(info.isBt_cancel_visible() ? View.VISIBLE
				: View.GONE);
		bt_ok.setText(info.getSubmitText());
		bt_cancel.setText(info.getCancelText());
	}

	private void init(String content) {

		tv_content = (TextView) findViewById(R.id.tv_content);
		Button bt_ok = (Button) findViewById(R.id.bt_ok);
		Button bt_cancel = (Button) findViewById(R.id.bt_cancel);

		// With both buttons gone the listener is never called, so outside touch is enabled to let
		// the user leave.
		bt_ok.setVisibility(View.GONE);
		bt_cancel.setVisibility(View.GONE);
		setCanceledOnTouchOutside(true);
		tv_content.setText(content);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			if (listener != null) {
				// The same info object given to the constructor is handed back. In both branches
				// cancel runs after the callback.
				listener.onSubmit(info);
			}
			this.cancel();
			break;
		case R.id.bt_cancel:
			if (listener != null) {
				listener.onCancel();
			}
			this.cancel();
			break;
		}
	}

	/**
	 * Returns null until onCreate has run, since the view is looked up there.
	 */
	public TextView getTv_content() {
		return tv_content;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.listener = onSelectListener;
	}

	public interface OnSelectListener {
		void onSubmit(CommAlertDialogInfo info);

		void onCancel();
	}

}
