/*
 * Indeterminate progress dialog that shows itself from the constructor with a fixed loading
 * message.
 */
package com.rentato.qianbaocashloan.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框。构造时即显示，调用方只负责 cancel()。
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage("加载中...");
		setIndeterminate(true);
		show();
	}
}
